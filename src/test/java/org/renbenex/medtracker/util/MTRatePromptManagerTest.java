/*
 * Launches the app three times against a config whose rate threshold is 3 and checks that
 * MTAdminControlManager reads the config's values and that the rate prompt shows on the third
 * launch only; after Not now the threshold reads 6.
 */
package org.renbenex.medtracker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTUser;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.heartwell.activity.HWMainActivity;
import org.renbenex.standin.RenbeNexServerStandIn;
import org.robolectric.RobolectricTestRunner;

/** The server's config is kept and read, and the rate prompt comes at its threshold. */
@RunWith(RobolectricTestRunner.class)
public class MTRatePromptManagerTest {
	static RenbeNexServerStandIn SERVER;

	@BeforeClass
	public static void startServer() throws Exception {
		SERVER = HWTestSupport.startServer(null);
		// Set once before the test, so even the first launch reads this config.
		SERVER.setConfig(new JSONObject("{\"prompt_to_rate_count_threshold\":3,\"dont_show_tip_threadhold\":7,"
				+ "\"analytics\":{\"appOpen_engagedCohort_thresholdValue\":2},\"ab_testing\":{\"charts\":40}}"));
	}

	private final HWHost host = new HWHost();

	private boolean prompted() {
		return HWHost.byText(host.root(), "Enjoying Heart Well?") != null;
	}

	@Test
	public void theRatePromptShowsOnTheThirdUseOnlyAndTheConfigIsRead() throws Exception {
		MTPreferenceUtil.setSetupComplete();
		MTAccountManager.getInstance().setAccount(new MTAccount(MTUser.anonymousUser("1"), null));
		host.launchLauncher();
		host.settle();
		assertEquals(false, prompted());
		MTAdminControlManager admin = MTAdminControlManager.getInstance();
		assertEquals(2, admin.getAnalyticsThreshold("appOpen"));
		assertEquals(7, admin.getDontShowTipThreadhold());
		boolean on = admin.isFeatureOn("charts");
		// The A/B bucket is kept under a preference key; charts is on when the bucket is at most
		// 40, the config's value, and a second call must give the same answer without drawing a
		// new bucket.
		int bucket = MTPreferenceUtil.getIntForKey("ab_testing_preference_charts", -1);
		assertEquals(bucket <= 40, on);
		assertEquals(on, admin.isFeatureOn("charts"));
		assertEquals(bucket, MTPreferenceUtil.getIntForKey("ab_testing_preference_charts", -1));

		host.steps("restart");
		assertEquals(false, prompted());
		host.steps("restart");
		assertEquals(HWMainActivity.class, host.current().getClass());
		// On the third launch the prompt is over the main screen with a Rate now button.
		assertNotNull(HWHost.byText(host.root(), "Rate now"));
		host.steps("click:Not now;restart");
		assertEquals(false, prompted());
		assertEquals(6, admin.getRatePromptThreshold());
	}
}
