// Stand-in for Google Analytics (outside analytics service): records what it is handed.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** ACTIVITY_REPORTS holds "start <ActivityClass>" / "stop <ActivityClass>"; hits go to Tracker.HITS. */
public class GoogleAnalytics {
	public static final List<String> ACTIVITY_REPORTS = Collections.synchronizedList(new ArrayList<String>());

	private static GoogleAnalytics sInstance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	public void reportActivityStart(Activity activity) {
		ACTIVITY_REPORTS.add("start " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		ACTIVITY_REPORTS.add("stop " + activity.getClass().getSimpleName());
	}
}
