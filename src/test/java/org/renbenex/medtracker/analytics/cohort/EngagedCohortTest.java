/*
 * Tests that app opens are counted per launch, and that reaching the server's engaged threshold of
 * 3 marks the user engaged only once. One host goes through onboarding and then restarts. After
 * each restart the test reads the open counts from MTLaunchStatManager, the engaged flag from
 * MTEngagedCohortManager and the engagedCohort super property in MixpanelAPI.
 */
package org.renbenex.medtracker.analytics.cohort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Date;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.medtracker.MTLaunchStatManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.robolectric.RobolectricTestRunner;

/** App opens are counted per launch; the server's "appOpen" threshold makes the user engaged, tracked once. */
@RunWith(RobolectricTestRunner.class)
public class EngagedCohortTest {
	@BeforeClass
	public static void startServer() throws Exception {
		// The threshold is set once for the class, before any launch reads the config.
		HWTestSupport.startServer("stubs/server-data")
				.setConfig(new JSONObject("{\"analytics\": {\"appOpen_engagedCohort_thresholdValue\": 3}}"));
	}

	@Test
	public void thirdOpenWithThresholdThreeMakesTheUserEngagedOnce() throws Exception {
		HWHost host = new HWHost();
		MTEngagedCohortManager cohort = MTEngagedCohortManager.getSharedManager();
		MTLaunchStatManager stats = MTLaunchStatManager.getInstance();
		host.launchLauncher();
		host.settle();
		Date installed = MTPreferenceUtil.getInstallationTime();
		// Onboarding sets a birth date and finishes, then one restart follows: two opens so far,
		// one short of the threshold of 3.
		host.steps("click:Get started;clickid:birthday_spinner;date:1980-05-04;click:Done;restart");

		assertEquals(2, stats.getLifeTimeAppOpenCount());
		assertFalse(cohort.getEngagedStatus());
		assertNull(cohort.getEngagedState());
		assertFalse(MixpanelAPI.SUPER_PROPERTIES.has("engagedCohort"));

		// The third open reaches the threshold, so the flag turns true and the property is set.
		host.steps("restart");
		assertTrue(cohort.getEngagedStatus());
		assertEquals("engaged", MixpanelAPI.SUPER_PROPERTIES.getString("engagedCohort"));

		// Removing the property and restarting shows whether it gets set again; it must stay
		// absent because the cohort is tracked once.
		MixpanelAPI.SUPER_PROPERTIES.remove("engagedCohort");
		host.steps("restart");
		assertFalse("tracked once", MixpanelAPI.SUPER_PROPERTIES.has("engagedCohort"));
		// Four opens in all: the first launch and three restarts. The month count equals the
		// lifetime count here.
		assertEquals(4, stats.getLifeTimeAppOpenCount());
		assertEquals(4, stats.getMonthAppOpenCount());
		// Restarts must not rewrite the installation time, while the last launch date must move
		// past it.
		assertEquals(installed, MTPreferenceUtil.getInstallationTime());
		assertTrue(stats.getLastLaunchDate().after(installed));
	}
}
