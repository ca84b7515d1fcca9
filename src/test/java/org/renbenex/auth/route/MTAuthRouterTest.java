/*
 * Launches the app to its splash and fires each MTAuthRouter route from it, reading what the
 * splash asked to start through its Robolectric shadow. Each intent is resolved through the
 * package manager as Android would resolve it. Routes with a manifest target open the expected
 * activity. The education route, deep links, another app's launcher and the download page start
 * nothing, either from the screen or from the application.
 */
package org.renbenex.auth.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.activity.MTAuthBaseActivity;
import org.renbenex.auth.activity.MTLoginActivity;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.heartwell.activity.HWMainActivity;
import org.renbenex.heartwell.activity.HWWelcomeActivity;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.MTPrivacyActivity;
import org.renbenex.medtracker.activity.MTTermsActivity;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Every route from a running screen: the manifest's target, or nothing at all for a route without one. */
@RunWith(RobolectricTestRunner.class)
public class MTAuthRouterTest {
	@BeforeClass
	public static void startServer() {
		HWTestSupport.startServer("stubs/server-data");
	}

	/** The class of the activity the screen started last (resolved as Android would), or null. */
	private static String started(ShadowActivity screen) {
		// getNextStartedActivity removes the intent it returns, so each call consumes one start;
		// the test uses peekNextStartedActivity first when it must inspect an intent without
		// consuming it.
		Intent i = screen.getNextStartedActivity();
		if (i == null) {
			return null;
		}
		// resolveActivity gives the component the package manager would choose, so an intent
		// addressed by action still maps to a class name.
		return i.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName();
	}

	@Test
	public void routesResolveThroughTheManifestOrDoNothing() throws Exception {
		HWHost host = new HWHost();
		host.launchLauncher();
		host.settle();
		MTBaseActivity splash = (MTBaseActivity) host.current();
		ShadowActivity screen = shadowOf(splash);
		// The routes that take a callback get one that ignores results, since the test checks only
		// what gets started.
		MTBaseActivity.ActivityResultCallback ignore = new MTBaseActivity.ActivityResultCallback() {
			@Override
			public void onResult(int resultCode, Intent data) {
			}
		};

		assertTrue(MTAuthRouter.isIntentFilterAvailable("onboard"));
		MTAuthRouter.fireOnboardingIntent(splash, ignore);
		assertEquals(HWWelcomeActivity.class.getName(), started(screen));
		MTAuthRouter.fireAuthenticationIntent(splash, MTAuthBaseActivity.MTAuthenticationTrigger.viaOnboarding, ignore);
		// peek leaves the intent in place, so the following started call still reads it.
		assertEquals("viaOnboarding", screen.peekNextStartedActivity().getStringExtra("trigger"));
		assertEquals(MTLoginActivity.class.getName(), started(screen));
		MTNavigation.navigateToRenbenexLogin(splash);
		assertEquals(MTLoginActivity.class.getName(), started(screen));
		MTAuthRouter.fireHomeIntent(splash);
		assertEquals(HWMainActivity.class.getName(), started(screen));
		MTAuthRouter.onBrandLogoClick(splash);
		// The brand logo returns home by clearing the screens that sit above it.
		assertTrue((screen.peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(HWMainActivity.class.getName(), started(screen));
		MTAuthRouter.firePrivacyIntent(splash);
		assertEquals(MTPrivacyActivity.class.getName(), started(screen));
		MTAuthRouter.fireTermsIntent(splash);
		assertEquals(MTTermsActivity.class.getName(), started(screen));

		// The manifest declares no education filter, so this route has nothing to resolve to.
		assertFalse(MTAuthRouter.isIntentFilterAvailable("education"));
		assertFalse(MTAuthRouter.isDeepLinkIntentSupported("heartwell://meal_entry"));
		MTAuthRouter.fireEducationIntent(splash, ignore);
		MTAuthRouter.fireDeepLinkIntent("heartwell://meal_entry");
		MTAuthRouter.fireLauncherActivity(splash, "sisterapp://open");
		MTAuthRouter.displayApplicationDownloadPage(splash, splash.getPackageName());
		// Both the screen and the application shadow are empty, so none of the four calls above
		// started an activity from either one.
		assertNull(started(screen));
		assertNull(shadowOf(splash.getApplication()).getNextStartedActivity());
	}
}
