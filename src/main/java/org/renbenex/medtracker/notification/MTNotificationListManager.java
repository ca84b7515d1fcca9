package org.renbenex.medtracker.notification;

import org.renbenex.medtracker.util.MTPreferenceUtil;

/** Hands out notification ids that never repeat (the last one is kept in preferences). */
public class MTNotificationListManager {

	static final String LAST_ID_KEY = "last_notification_id";

	public static synchronized int getUniqueNotificationId() {
		int id = MTPreferenceUtil.getIntForKey(LAST_ID_KEY, 0) + 1;
		MTPreferenceUtil.setIntForKey(id, LAST_ID_KEY);
		return id;
	}
}
