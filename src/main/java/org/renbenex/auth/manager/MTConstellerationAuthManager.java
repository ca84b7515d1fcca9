package org.renbenex.auth.manager;

import org.renbenex.auth.constelleration.MTConstellerationUser;
import org.renbenex.auth.model.MTUser;

/** Chooses how sign-in starts when a sister app may have handed over its user. */
public class MTConstellerationAuthManager {

	public interface MTConstellerationAuthEntryResponse {
		/** The incoming user is already the signed-in user. */
		void onConstellerationLoginSuccees();

		/** Another user came in: ask whether to continue as that user. */
		void onPresentConstelleration();

		/** No user came in. */
		void onPresentStandardLogin();
	}

	private static MTConstellerationAuthManager instance;

	public static synchronized MTConstellerationAuthManager getInstance() {
		if (instance == null) {
			instance = new MTConstellerationAuthManager();
		}
		return instance;
	}

	public void determineConstellerationLoginEntry(MTConstellerationUser incomingUser, MTConstellerationAuthEntryResponse response) {
		MTUser current = MTAccountManager.getInstance().getAccount().getUser();
		if (incomingUser == null) {
			response.onPresentStandardLogin();
		} else if (current != null && incomingUser.getId().equals(current.getId())) {
			response.onConstellerationLoginSuccees();
		} else {
			response.onPresentConstelleration();
		}
	}
}
