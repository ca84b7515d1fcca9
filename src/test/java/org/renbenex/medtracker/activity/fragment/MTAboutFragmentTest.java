/*
 * Puts MTAboutFragment into the home activity through MTNavigation and checks its text and title,
 * then checks that its two links open the terms and privacy activities. All steps run in order on
 * one host, so each check depends on the screen the previous step left.
 */
package org.renbenex.medtracker.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.heartwell.HWAtHome;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.MTPrivacyActivity;
import org.renbenex.medtracker.activity.MTTermsActivity;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MTAboutFragmentTest {
	@BeforeClass
	public static void startServer() {
		HWTestSupport.startServer("stubs/server-data");
	}

	@Test
	public void aboutShowsTheAppAndOpensTermsAndPrivacy() throws Exception {
		HWHost host = HWAtHome.open(null);

		// The title passed here is the one asserted on the activity two lines below.
		MTNavigation.navigateToFragment((MTBaseActivity) host.current(), new MTAboutFragment(), "About RenbeNex", null, false);
		host.settle();

		String about = ((TextView) host.byId("about_text")).getText().toString();
		// The about text is the failure message, so a mismatch prints the whole text.
		assertTrue(about, about.startsWith("Heart Well is built by RenbeNex, the largest online health community."));
		assertEquals("About RenbeNex", host.current().getTitle().toString());

		host.steps("click:Terms of Use");
		assertEquals(MTTermsActivity.class, host.current().getClass());
		assertEquals("Terms of Use", host.current().getTitle().toString());

		// back must leave MTTermsActivity first, because the privacy link is on the about screen
		// and not on the terms page.
		host.steps("back;click:Privacy Policy");
		assertEquals(MTPrivacyActivity.class, host.current().getClass());
	}
}
