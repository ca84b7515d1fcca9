package org.renbenex.medtracker.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTUser;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.medtracker.debug.MTDebugManager;
import org.renbenex.medtracker.debug.MTDebugStepFragment;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.standin.RenbeNexServerStandIn;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 7 of issue 7: plain requests answer the reply text, or throw MHHapiException. */
@RunWith(RobolectricTestRunner.class)
public class MTHttpConnectionTest {
	static RenbeNexServerStandIn SERVER;

	@BeforeClass
	public static void startServer() {
		SERVER = HWTestSupport.startServer("stubs/server-data");
	}

	@Test
	public void theStepDebugPageResetsTheStepNotificationOnTheServer() throws Exception {
		MTPreferenceUtil.setSetupComplete();
		MTAccountManager.getInstance().setAccount(new MTAccount(new MTUser("1001", "5f2c9a7e41d8b3306e1a", "7",
				"demo@heartwell.example"), new MTDomain("7", "Partner Clinic", "")));
		HWHost host = new HWHost();
		host.launchLauncher();
		host.settle();
		MTDebugManager.getInstance().registerDebugFragmentClass("Steps", MTDebugStepFragment.class);
		MTDebugManager.getInstance().showDebugPage("Steps");
		host.settle();

		host.steps("clickid:btn_reset_step_notification");
		assertEquals(1, SERVER.getResetCount("1001"));
		assertEquals("Daily Step Notification Reset Successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedRequestThrowsWithTheReply() {
		try {
			new MTHttpConnection().doRequest(SERVER.getURL() + "/api/v1/nothing", "GET", null, null, null);
			fail();
		} catch (MHHapiException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("404") && e.getMessage().contains("not found"));
		}
	}
}
