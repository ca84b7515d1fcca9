/*
 * Drives the app with HWHost from launch through onboarding to a restart, then checks that
 * MTPreferenceUtil counts two uses, one per launch, and that the MTDebug log holds a timing line
 * for HWWelcomeActivity.
 */
package org.renbenex.medtracker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Each launch is one use, however many screens it passes; screens are timed. */
@RunWith(RobolectricTestRunner.class)
public class AppUsageTest {
	@BeforeClass
	public static void startServer() {
		HWTestSupport.startServer("stubs/server-data");
	}

	@Test
	public void twoLaunchesThroughOnboardingCountTwoUses() throws Exception {
		HWHost host = new HWHost();
		host.launchLauncher();
		host.settle();
		host.steps("click:Get started;clickid:birthday_spinner;date:1980-05-04;click:Done;restart");

		assertEquals(2, MTPreferenceUtil.getUsageCount());
		String log = ShadowLog.getLogsForTag("MTDebug").toString();
		// (?s) lets .* cross the line breaks inside the joined log entries.
		assertTrue(log.matches("(?s).*Performance: HWWelcomeActivity ready in \\d+ ms.*"));
	}
}
