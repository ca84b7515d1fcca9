/*
 * Takes MTAccountManager through three states: no user, an anonymous user, and a server user with
 * a domain. In each state it checks isLoggedIn, the request headers, the server's answer to a
 * health-data request and which login listener calls happen. It then clears the singleton by
 * reflection to show that the stored account comes back as a new process would see it.
 */
package org.renbenex.auth.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTUser;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.http.MHHttpConnection;
import org.renbenex.heartwell.HWTestSupport;
import org.robolectric.RobolectricTestRunner;

/** The account: who the app acts for, what it sends the server, and that it outlives the process. */
@RunWith(RobolectricTestRunner.class)
public class MTAccountManagerTest {
	@BeforeClass
	public static void startServer() {
		HWTestSupport.startServer("stubs/server-data");
	}

	/** A health-data request with the headers the app sends by default: the server's status_code. */
	private static int healthDataStatus() throws Exception {
		String url = RenbeNex.getServerURL() + "/api/v1/health_data?fields=Gender";
		// The code checked is status_code from the JSON body, not the HTTP status, so 0 means the
		// request was accepted and 401 means it was refused.
		return new JSONObject(new MHHttpConnection().doRequest(url, "GET", null, null, null)).getInt("status_code");
	}

	@Test
	public void loggedOutAnonymousAndServerUser() throws Exception {
		final List<MTAccount> heard = new ArrayList<MTAccount>();
		MTAccountManager.getInstance().addLoginListener(new MTAccountManager.MTAccountLoginListener() {
			@Override
			public void didLoginWithAccount(MTAccount account, boolean signUp) {
				heard.add(account);
			}
		});
		// With nothing stored, the manager starts with an account that has no user.
		assertNull(MTAccountManager.getInstance().getAccount().getUser());
		assertFalse(MTAccountManager.getInstance().isLoggedIn());

		MTAccountManager.getInstance().setAccount(new MTAccount(MTUser.anonymousUser("1"), null));
		// isLoggedIn counts any user, anonymous ones included.
		assertTrue("a user is set", MTAccountManager.getInstance().isLoggedIn());
		// An anonymous user adds no headers, so the server refuses the request below with 401.
		assertTrue(MTAccountManager.getInstance().getRequestHeaders().isEmpty());
		assertEquals(401, healthDataStatus());
		// Setting an anonymous account calls no login listener.
		assertTrue(heard.isEmpty());

		MTAccount demo = new MTAccount(new MTUser("1001", "5fdec0086be934de3a9a", "7", "demo@heartwell.example"),
				new MTDomain("7", "Partner Clinic", ""));
		MTAccountManager.getInstance().setAccount(demo);
		// Setting a server user calls the listener once, and its headers then make the server
		// accept the request.
		assertEquals(1, heard.size());
		assertEquals(0, healthDataStatus());

		// Clearing the private static field makes the next getInstance build a new manager, so the
		// account read below must come from what setAccount stored.
		Field instance = MTAccountManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null); // a new process reads the stored account
		MTAccount stored = MTAccountManager.getInstance().getAccount();
		assertEquals("5fdec0086be934de3a9a", stored.getUser().getSecret());
		// The anonymous flag and the domain survive the round trip as well as the secret.
		assertFalse(stored.getUser().isAnonymous());
		assertNotNull(stored.getDomain());
		assertEquals("Partner Clinic", stored.getDomain().getName());
	}
}
