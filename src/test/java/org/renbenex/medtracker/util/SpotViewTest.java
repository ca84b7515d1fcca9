/*
 * Runs onboarding to the home screen and checks what TNSpotView recorded: exactly one page-view
 * map for Home with the app name and install time, a resumeAutoupdate call, and then a second
 * entry from MTAnalyticsUtil.notifyTNSponsorship whose key joins the sponsor's name, without
 * spaces, to SponsorshipClick and whose value is the place of the click.
 */
package org.renbenex.medtracker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tomorrownetworks.wrapper.TNSpotView;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.sponsor.MTSponsor;
import org.robolectric.RobolectricTestRunner;

/** Page views of home's screens and a sponsorship click reach the TN spot views through the main screen's receiver. */
@RunWith(RobolectricTestRunner.class)
public class SpotViewTest {
	@BeforeClass
	public static void startServer() {
		HWTestSupport.startServer("stubs/server-data");
	}

	@Test
	public void homePageViewAndSponsorshipClickAreSentToTheSpotView() throws Exception {
		HWHost host = new HWHost();
		host.launchLauncher();
		host.settle();
		host.steps("click:Get started;clickid:birthday_spinner;date:1980-05-04;click:Done");

		Map<String, String> pageView = new HashMap<String, String>();
		pageView.put("AppName", "Heart Well");
		// The install time is read back from MTPreferenceUtil so the expected map holds whatever
		// time onboarding stored.
		pageView.put("InstallTime", MTPreferenceUtil.getInstallationTime().toString());
		pageView.put("ViewType", "page view");
		pageView.put("ViewName", "Home");
		assertEquals(1, TNSpotView.STATS.size());
		assertEquals(pageView, TNSpotView.STATS.get(0));
		assertTrue(TNSpotView.CALLS.contains("resumeAutoupdate"));

		MTAnalyticsUtil.notifyTNSponsorship((MTBaseActivity) host.current(), new MTSponsor("Sleep Clinic"), "menu");
		host.settle();
		assertEquals(2, TNSpotView.STATS.size());
		assertEquals("menu", TNSpotView.STATS.get(1).get("SleepClinicSponsorshipClick"));
	}
}
