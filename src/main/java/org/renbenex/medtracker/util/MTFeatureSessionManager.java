package org.renbenex.medtracker.util;

/**
 * Per-process session state for features; the splash creates it once at start-up. No feature keeps
 * session flags in this app yet.
 */
public class MTFeatureSessionManager {

	private static MTFeatureSessionManager instance;

	public static synchronized MTFeatureSessionManager getInstance() {
		if (instance == null) {
			instance = new MTFeatureSessionManager();
		}
		return instance;
	}
}
