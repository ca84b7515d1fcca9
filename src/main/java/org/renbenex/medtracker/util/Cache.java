package org.renbenex.medtracker.util;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory key/value store for the running process.
 */
public class Cache {

	private static final Map<String, String> values = new HashMap<String, String>();

	public static synchronized void setValue(String key, String value) {
		values.put(key, value);
	}
}
