/*
 * Keeps received notifications in memory, restoring them from one preference string on first use
 * and writing the whole list back after each change. The three list methods are synchronized on
 * the single instance and each calls load() first, so the list is never touched before it is
 * restored.
 */
package org.renbenex.medtracker.GCM;

import org.json.JSONArray;
import org.json.JSONException;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The cache of received notifications, newest first, kept across restarts as a JSON array in
 * preferences under "gcm_notification_cache".
 */
public class MTGCMNotificationManager {

	static final String CACHE_KEY = "gcm_notification_cache";

	private static MTGCMNotificationManager sInstance;
	private List<MTGCMNotification> mNotifications;

	public static synchronized MTGCMNotificationManager getInstance() {
		if (sInstance == null) {
			sInstance = new MTGCMNotificationManager();
		}
		return sInstance;
	}

	public synchronized void addNotificationToCache(MTGCMNotification notification) {
		load();
		// Inserting at index 0 keeps the list newest first.
		mNotifications.add(0, notification);
		save();
	}

	/** A copy, newest first. */
	public synchronized List<MTGCMNotification> getNotifications() {
		load();
		return new ArrayList<MTGCMNotification>(mNotifications);
	}

	public synchronized void markAsRead(int notificationId) {
		load();
		// Every entry with this id is marked, since ids are not checked for duplicates. An unknown
		// id changes nothing but still rewrites the stored string.
		for (MTGCMNotification n : mNotifications) {
			if (n.getNotificationId() == notificationId) {
				n.setRead(true);
			}
		}
		save();
	}

	private void load() {
		// Loaded once per process; later calls use the list already in memory.
		if (mNotifications != null) {
			return;
		}
		mNotifications = new ArrayList<MTGCMNotification>();
		String stored = MTPreferenceUtil.getStringForKey(CACHE_KEY);
		if (stored == null) {
			return;
		}
		try {
			JSONArray array = new JSONArray(stored);
			for (int i = 0; i < array.length(); i++) {
				mNotifications.add(MTGCMNotification.fromJSON(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			MTDebug.log("Notification cache unreadable: " + e.getMessage());
		}
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (MTGCMNotification n : mNotifications) {
				array.put(n.toJSON());
			}
		} catch (JSONException e) {
			MTDebug.log("Notification cache not saved: " + e.getMessage());
			// The stored string is left unchanged, while the in-memory list keeps the change.
			return;
		}
		MTPreferenceUtil.setStringForKey(array.toString(), CACHE_KEY);
	}
}
