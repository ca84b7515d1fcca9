/*
 * Checks two parts of client set-up. After a launch, the config request to the local server must
 * appear in Crittercism.NETWORK_REQUESTS as a GET with status 200, and in the MTDebug log as a
 * Performance line. initServerURL is then called directly to see which base URL RenbeNex gets. The
 * domain's host over https wins when the account has one, the debug override applies otherwise,
 * and the server's own URL is used when neither is set.
 */
package org.renbenex.medtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.crittercism.app.Crittercism;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTUser;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.standin.RenbeNexServerStandIn;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The client set-up MTApp runs at start (observers, server URL). */
@RunWith(RobolectricTestRunner.class)
public class MTInitializerTest {
	/**
	 * Kept so tests can build expected URLs from the server's address.
	 */
	static RenbeNexServerStandIn SERVER;

	@BeforeClass
	public static void startServer() {
		SERVER = HWTestSupport.startServer("stubs/server-data");
	}

	@Test
	public void eachRequestOfTheStartGoesToCrittercismAndThePerformanceLog() throws Exception {
		HWHost host = new HWHost();
		host.launchLauncher();
		host.settle();

		String config = SERVER.getURL() + "/api/v1/config?app_id=heartwell";
		Crittercism.NetworkRequest logged = null;
		// Keeps the last request whose URL equals the config URL. If none matches, logged stays
		// null and the next line throws NullPointerException.
		for (Crittercism.NetworkRequest r : Crittercism.NETWORK_REQUESTS) {
			logged = r.url.toString().equals(config) ? r : logged;
		}
		assertEquals("GET", logged.method);
		assertEquals(200, logged.responseCode);
		boolean timed = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MTDebug")) {
			// Any MTDebug log line that starts with the timing prefix for this URL is enough.
			timed |= item.msg.startsWith("Performance: " + config + " took ");
		}
		assertTrue(timed);
	}

	@Test
	public void serverUrlIsTheDomainsHostThenTheDebugOverrideThenTheSetting() {
		MTDebug.setDebugOverrideBaseURL("http://127.0.0.1:9/");
		MTInitializer.initServerURL();
		// The override's trailing slash is dropped.
		assertEquals("http://127.0.0.1:9", RenbeNex.getServerURL());

		MTAccountManager.getInstance().setAccount(new MTAccount(new MTUser("1001", "s", "7", "a@b.c"),
				new MTDomain("7", "Partner Clinic", "clinic.example")));
		MTInitializer.initServerURL();
		// The domain's host, with https added, wins over the debug override, which is still set.
		assertEquals("https://clinic.example", RenbeNex.getServerURL());

		// With both cleared, the URL falls back to the configured server.
		MTAccountManager.getInstance().setAccount(null);
		MTDebug.setDebugOverrideBaseURL(null);
		MTInitializer.initServerURL();
		assertEquals(SERVER.getURL(), RenbeNex.getServerURL());
	}
}
