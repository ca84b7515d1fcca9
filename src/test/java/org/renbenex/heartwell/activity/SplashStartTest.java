/*
 * Launches the app from its launcher intent through a fresh HWHost and checks where the splash
 * leads: a fresh install rests on the splash with working buttons, a stored account with setup
 * done goes home, and a server upgrade rule stops on a prompt. SERVER is kept so a test can set
 * that rule, and the @After method clears it so later tests start unblocked.
 */
package org.renbenex.heartwell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTUser;
import org.renbenex.heartwell.HWApp;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.standin.RenbeNexServerStandIn;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start: HWApp and SplashActivity as the manifest joins them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {
	static RenbeNexServerStandIn SERVER;

	@BeforeClass
	public static void startServer() {
		SERVER = HWTestSupport.startServer("stubs/server-data");
	}

	private final HWHost host = new HWHost();

	@After
	public void noUpgradeRule() {
		// An empty JSON object clears the rule.
		SERVER.setUpgrade(new JSONObject());
	}

	@Test
	public void freshInstallRestsOnTheSplashWithItsButtons() throws Exception {
		host.launchLauncher();
		host.settle();

		assertTrue(RuntimeEnvironment.getApplication() instanceof HWApp);
		assertEquals(SplashActivity.class, host.current().getClass());
		assertTrue(((Button) HWHost.byText(host.root(), "Get started")).hasOnClickListeners());
		assertTrue(((Button) HWHost.byText(host.root(), "Log in")).hasOnClickListeners());
		// Domain "7" is present only if the app loaded domains from the server.
		assertNotNull("domains came from the server", MTAppDomainManager.getSharedManager().getDomain("7"));
	}

	@Test
	public void storedAccountWithSetupDoneGoesStraightHome() throws Exception {
		MTPreferenceUtil.setSetupComplete();
		MTAccountManager.getInstance().setAccount(new MTAccount(MTUser.anonymousUser("1"), null));

		host.launchLauncher();
		host.settle();

		assertEquals(HWMainActivity.class, host.current().getClass());
	}

	@Test
	public void upgradeRuleAboveThisVersionStopsOnTheUpgradePrompt() throws Exception {
		// A minimum_version of "9.0" sits above the app's version, so the splash must stop here
		// instead of moving on.
		SERVER.setUpgrade(new JSONObject("{\"minimum_version\":\"9.0\",\"title\":\"New version\",\"message\":\"Please upgrade\"}"));

		host.launchLauncher();
		host.settle();

		assertEquals(SplashActivity.class, host.current().getClass());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The dialog's message and button are searched for from host.root().
		assertNotNull(HWHost.byText(host.root(), "Please upgrade"));
		assertNotNull(HWHost.byText(host.root(), "Upgrade"));
	}
}
