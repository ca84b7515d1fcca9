package org.renbenex.medtracker.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class MTJSONUtil {

	/** The string under the first key equal to key ignoring case; JSONException when there is none. */
	public static String getStringIgnoreCase(JSONObject obj, String key) throws JSONException {
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			if (k.equalsIgnoreCase(key)) {
				return obj.getString(k);
			}
		}
		throw new JSONException("No value for " + key);
	}
}
