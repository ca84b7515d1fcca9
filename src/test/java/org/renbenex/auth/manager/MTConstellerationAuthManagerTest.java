/*
 * Checks which of the three callbacks determineConstellerationLoginEntry calls for an incoming
 * user. With no incoming user the answer is the standard login. When nobody, an anonymous user or
 * a different user is signed in, the answer is ask. When the incoming user is the one already
 * signed in, the answer is already.
 */
package org.renbenex.auth.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.constelleration.MTConstellerationUser;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTUser;
import org.robolectric.RobolectricTestRunner;

/** The splash's login entry: which of the three answers each incoming user gets. */
@RunWith(RobolectricTestRunner.class)
public class MTConstellerationAuthManagerTest {
	/**
	 * Each callback appends its name, so an empty result means no callback ran before the method
	 * returned, and two joined names mean two calls; comparing with a single name therefore
	 * demands exactly one synchronous callback.
	 */
	private static String entry(MTConstellerationUser incoming) {
		final StringBuilder answer = new StringBuilder();
		MTConstellerationAuthManager.getInstance().determineConstellerationLoginEntry(incoming,
				new MTConstellerationAuthManager.MTConstellerationAuthEntryResponse() {
					@Override
					public void onConstellerationLoginSuccees() {
						answer.append("already");
					}

					@Override
					public void onPresentConstelleration() {
						answer.append("ask");
					}

					@Override
					public void onPresentStandardLogin() {
						answer.append("standard");
					}
				});
		return answer.toString();
	}

	@Test
	public void noUserSameUserOrAnotherUser() {
		MTConstellerationUser demo = new MTConstellerationUser("1001", "secret", "7", "demo@heartwell.example");
		assertEquals("standard", entry(null));
		assertEquals("logged out", "ask", entry(demo));
		MTAccountManager.getInstance().setAccount(new MTAccount(MTUser.anonymousUser("1"), null));
		assertEquals("anonymous", "ask", entry(demo));

		MTAccountManager.getInstance().setAccount(new MTAccount(new MTUser("1001", "secret", "7", "demo@heartwell.example"), null));
		// The signed-in account now has the same id, 1001, as the incoming user.
		assertEquals("already", entry(demo));
		assertEquals("ask", entry(new MTConstellerationUser("2002", "s", "7", "other@heartwell.example")));
		assertEquals("standard", entry(null));
	}
}
