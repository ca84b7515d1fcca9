/*
 * Checks the upgrade rules the app reads at launch: a blacklisted version shows the rule's message
 * with Upgrade and Ignore, a version below minimum_version offers only Upgrade, which opens the
 * store page and finishes the splash screen, and a user's domain with its own host has the rules
 * asked from that host. Each test first marks setup complete and sets an anonymous account without
 * a domain.
 */
package org.renbenex.medtracker.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.crittercism.app.Crittercism;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTUser;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.heartwell.activity.HWMainActivity;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.standin.RenbeNexServerStandIn;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The forced-upgrade check at start (the prompt for a version below the minimum is in SplashStartTest). */
@RunWith(RobolectricTestRunner.class)
public class MTForcedUpgradeManagerTest {
	static RenbeNexServerStandIn SERVER;

	@BeforeClass
	public static void startServer() {
		SERVER = HWTestSupport.startServer(null);
	}

	private final HWHost host = new HWHost();

	@Before
	public void setUpBefore() {
		MTPreferenceUtil.setSetupComplete();
		MTAccountManager.getInstance().setAccount(new MTAccount(MTUser.anonymousUser("1"), null));
	}

	@Test
	public void aBlacklistedVersionMayBeIgnoredAndTheAppGoesOn() throws Exception {
		// This app is 1.0; "1.0.0" is the same version, and 0.9.9 is below it.
		SERVER.setUpgrade(new JSONObject("{\"minimum_version\":\"0.9.9\",\"blacklist\":[\"1.1\",\"1.0.0\"],"
				+ "\"title\":\"Known problem\",\"message\":\"This version loses readings\"}"));
		host.launchLauncher();
		host.settle();
		// The app is above the minimum, so only the blacklist match brings up the prompt.
		assertNotNull(HWHost.byText(host.root(), "This version loses readings"));
		assertNotNull(HWHost.byText(host.root(), "Upgrade"));

		host.steps("click:Ignore");
		// Ignore lets the launch go on to the main screen.
		assertEquals(HWMainActivity.class, host.current().getClass());
	}

	@Test
	public void belowTheMinimumUpgradeIsTheOnlyWayAndOpensTheStorePage() throws Exception {
		// A phone with the store app installed.
		ResolveInfo storeApp = new ResolveInfo();
		storeApp.activityInfo = new ActivityInfo();
		storeApp.activityInfo.packageName = "com.android.vending";
		// Robolectric's package manager resolves no intent unless told, so the market intent is
		// given an activity from the store package to open it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.renbenex.heartwell")), storeApp);
		// A minimum of 1.0.1 is above the app's 1.0, so the upgrade cannot be skipped.
		SERVER.setUpgrade(new JSONObject("{\"minimum_version\":\"1.0.1\",\"blacklist\":[\"1.0\"],\"message\":\"Please upgrade\"}"));
		host.launchLauncher();
		host.settle();
		Activity splash = host.current();
		assertNull(HWHost.byText(host.root(), "Ignore"));

		HWHost.byText(host.root(), "Upgrade").performClick();
		// Runs tasks queued on the main looper so anything the click posted is done before the
		// started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=org.renbenex.heartwell", store.getDataString());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aUsersDomainWithItsOwnHostIsAskedForTheRules() throws Exception {
		SERVER.setUpgrade(new JSONObject("{\"minimum_version\":\"9.0\",\"message\":\"Please upgrade\"}"));
		MTAccountManager.getInstance().setAccount(new MTAccount(MTUser.anonymousUser("7"), new MTDomain("7", "Partner Clinic", "localhost")));
		host.launchLauncher();
		host.settle();
		MTAccountManager.getInstance().setAccount(null); // the next test's app starts on the default server

		boolean asked = false;
		// Crittercism.NETWORK_REQUESTS holds each request the app logged; the loop looks for the
		// upgrade URL on the domain's host.
		for (Crittercism.NetworkRequest r : Crittercism.NETWORK_REQUESTS) {
			asked |= r.url.toString().equals("https://localhost/api/v1/upgrade?app_id=heartwell");
		}
		assertTrue(asked);
		// The 9.0 minimum was set on SERVER, which is not the domain's host, so it must not stop
		// the launch.
		assertEquals("the default server's rule is not this domain's", HWMainActivity.class, host.current().getClass());
	}
}
