// Stand-in for the Mixpanel Android SDK (outside analytics service): records what it is handed.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Like the real SDK, every tracked event carries the super properties registered so far. TRACKED
 * holds {"event": name, "properties": {...}}; PEOPLE holds {"property": value} per profile update.
 */
public class MixpanelAPI {
	public static final List<JSONObject> TRACKED = Collections.synchronizedList(new ArrayList<JSONObject>());
	public static final List<JSONObject> PEOPLE = Collections.synchronizedList(new ArrayList<JSONObject>());
	public static final JSONObject SUPER_PROPERTIES = new JSONObject();

	private static MixpanelAPI sInstance;
	private final People mPeople = new People();

	public static synchronized MixpanelAPI getInstance(Context context, String token) {
		if (sInstance == null) {
			sInstance = new MixpanelAPI();
		}
		return sInstance;
	}

	public void track(String eventName, JSONObject properties) {
		try {
			JSONObject all = new JSONObject();
			synchronized (SUPER_PROPERTIES) {
				copy(SUPER_PROPERTIES, all);
			}
			if (properties != null) {
				copy(properties, all);
			}
			TRACKED.add(new JSONObject().put("event", eventName).put("properties", all));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void registerSuperProperties(JSONObject properties) {
		synchronized (SUPER_PROPERTIES) {
			copy(properties, SUPER_PROPERTIES);
		}
	}

	public People getPeople() {
		return mPeople;
	}

	public static class People {
		public void set(String property, Object value) {
			try {
				PEOPLE.add(new JSONObject().put(property, value));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static void copy(JSONObject from, JSONObject to) {
		try {
			for (Iterator<String> keys = from.keys(); keys.hasNext();) {
				String key = keys.next();
				to.put(key, from.get(key));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
