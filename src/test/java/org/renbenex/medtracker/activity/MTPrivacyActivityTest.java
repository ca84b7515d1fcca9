/*
 * Checks that firing the privacy route from the home screen opens MTPrivacyActivity, titled
 * "Privacy Policy", and that its web view was given the bundled policy HTML. The server is started
 * once for the class with the stubs/server-data set before the test opens the host.
 */
package org.renbenex.medtracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.heartwell.HWAtHome;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.medtracker.R;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MTPrivacyActivityTest {
	@BeforeClass
	public static void startServer() {
		HWTestSupport.startServer("stubs/server-data");
	}

	@Test
	public void privacyRouteShowsTheBundledPage() throws Exception {
		HWHost host = HWAtHome.open(null);

		MTAuthRouter.firePrivacyIntent(host.current());
		// The started activity only becomes current() after settling, so reading it before this
		// would still return the home screen.
		host.settle();

		Activity privacy = host.current();
		assertEquals(MTPrivacyActivity.class, privacy.getClass());
		assertEquals("Privacy Policy", privacy.getTitle().toString());
		// The shadow returns what the activity passed to loadDataWithBaseURL, so the check covers
		// HTML loaded inline rather than from a URL.
		String page = shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<h1>Heart Well Privacy Policy</h1>"));
	}
}
