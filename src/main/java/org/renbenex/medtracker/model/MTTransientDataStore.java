package org.renbenex.medtracker.model;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Hands object references across in-process broadcasts by key, each key once. Objects are held
 * weakly, so a view that is gone no longer resolves and its key gives null.
 */
public class MTTransientDataStore {

	private static final Map<String, WeakReference<Object>> store = new HashMap<String, WeakReference<Object>>();

	public static synchronized String storeData(Object data) {
		Iterator<WeakReference<Object>> it = store.values().iterator();
		while (it.hasNext()) {
			if (it.next().get() == null) {
				it.remove();
			}
		}
		String key = UUID.randomUUID().toString();
		store.put(key, new WeakReference<Object>(data));
		return key;
	}

	/** Once per key (the key is then forgotten); null for a null, unknown, used or released key. */
	public static synchronized Object retrieveData(String key) {
		WeakReference<Object> ref = key == null ? null : store.remove(key);
		return ref == null ? null : ref.get();
	}
}
