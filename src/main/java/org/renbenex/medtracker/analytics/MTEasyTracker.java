/*
 * Wraps the GoogleAnalytics singleton. Session start and stop go straight to it for each activity,
 * while screen views, events and errors share one lazily created tracker. Events copy the
 * category, action and label from the payload, and errors are sent as non-fatal exceptions
 * described as "source: message".
 */
package org.renbenex.medtracker.analytics;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTValues;

/**
 * Reports activity sessions, screen views, events and handled errors to Google Analytics, on one
 * tracker named by the app id.
 */
public class MTEasyTracker {

	private static Tracker sTracker;

	/**
	 * This is synchronized on the class, so concurrent first calls create only one tracker.
	 */
	private static synchronized Tracker getTracker() {
		if (sTracker == null) {
			sTracker = GoogleAnalytics.getInstance(MTApp.getContext()).newTracker(MTValues.getAppID());
		}
		return sTracker;
	}

	public static void activityStart(Activity activity) {
		GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
	}

	public static void activityStop(Activity activity) {
		GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
	}

	public static synchronized void sendScreenView(String screenName) {
		// The screen name is set and the hit sent under the class lock, so two screen views cannot
		// swap names. The name also stays on the shared tracker for later event and error hits.
		Tracker tracker = getTracker();
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public static void sendEvent(GoogleAnalyticsEvent event) {
		getTracker().send(new HitBuilders.EventBuilder().setCategory(event.getCategory()).setAction(event.getAction())
				.setLabel(event.getLabel()).build());
	}

	public static void sendError(String source, String message) {
		getTracker().send(new HitBuilders.ExceptionBuilder().setDescription(source + ": " + message).setFatal(false).build());
	}
}
