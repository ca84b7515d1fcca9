// Stand-in for Google Analytics (outside analytics service): records what it is handed.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** HITS holds each sent hit with "tid" (tracking id) and, once set, "screen". */
public class Tracker {
	public static final List<Map<String, String>> HITS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final String mTrackingId;
	private String mScreenName;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("tid", mTrackingId);
		if (mScreenName != null) {
			hit.put("screen", mScreenName);
		}
		HITS.add(hit);
	}
}
