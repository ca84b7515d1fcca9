package org.renbenex.medtracker.network;

import org.renbenex.medtracker.debug.MTDebug;

/** Told once per start, after login or onboarding, that the app session has begun. */
public class MTAuthNetworkManager {

	private static MTAuthNetworkManager sInstance;

	public static synchronized MTAuthNetworkManager getInstance() {
		if (sInstance == null) {
			sInstance = new MTAuthNetworkManager();
		}
		return sInstance;
	}

	public void applicationDidStarted() {
		MTDebug.breadCrumb("Application session started");
	}
}
