package org.renbenex.medtracker.analytics;

import java.util.List;

import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.model.analytics.mixpanel.bloodpressure.BPEvent;

/**
 * Dispatches the app's internal events: each payload goes to the tracker its type belongs to,
 * Google Analytics for GoogleAnalyticsEvent and Mixpanel for BPEvent. Callable from any thread.
 */
public class MTInternalEventManager {

	public enum EVENT_NAME {
		GA_BCP_ADD, GA_SECTION_ADD, GA_ADD_INTERCOURSE, GA_WELCOME_VIDEO_HAVE_ACCOUNT, GA_WELCOME_VIDEO_GET_STARTED,
		GA_MOTION_SENSOR, GA_NOTIFICATION, GA_ONBOARDING, GA_ACT_NOTIFICATION_ALERT, DATA_ENTRY_BPENTRY
	}

	private static MTInternalEventManager sInstance;

	public static synchronized MTInternalEventManager getInstance() {
		if (sInstance == null) {
			sInstance = new MTInternalEventManager();
		}
		return sInstance;
	}

	public void sendInternalEvent(EVENT_NAME event, List<Object> data) {
		MTDebug.log("Internal event: " + event);
		for (Object payload : data) {
			if (payload instanceof GoogleAnalyticsEvent) {
				MTEasyTracker.sendEvent((GoogleAnalyticsEvent) payload);
			} else if (payload instanceof BPEvent) {
				BPEvent bpEvent = (BPEvent) payload;
				MTMixPanelManager.getInstance().track(bpEvent.getName(), bpEvent.toJSON());
			}
		}
	}
}
