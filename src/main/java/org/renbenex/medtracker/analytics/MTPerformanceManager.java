package org.renbenex.medtracker.analytics;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import org.renbenex.medtracker.debug.MTDebug;

/**
 * Times each activity from create (or resume) until its resume has finished, and logs the duration
 * of network calls.
 */
public class MTPerformanceManager {

	private static MTPerformanceManager sManager;

	private final Map<String, Long> mStartTimes = new HashMap<String, Long>();

	public static synchronized MTPerformanceManager getSharedManager() {
		if (sManager == null) {
			sManager = new MTPerformanceManager();
		}
		return sManager;
	}

	public synchronized void onActivityCreate(String activityName) {
		mStartTimes.put(activityName, SystemClock.elapsedRealtime());
	}

	/** A resume without a create before it (coming back to the screen) is timed from here. */
	public synchronized void onActivityResume(String activityName) {
		if (!mStartTimes.containsKey(activityName)) {
			mStartTimes.put(activityName, SystemClock.elapsedRealtime());
		}
	}

	public synchronized void onActivityResumeFinished(String activityName) {
		Long start = mStartTimes.remove(activityName);
		if (start != null) {
			MTDebug.log("Performance: " + activityName + " ready in " + (SystemClock.elapsedRealtime() - start) + " ms");
		}
	}

	/** Called from the HTTP client's thread. */
	public void trackNetworkCallDuration(String url, long time) {
		MTDebug.log("Performance: " + url + " took " + time + " ms");
	}
}
