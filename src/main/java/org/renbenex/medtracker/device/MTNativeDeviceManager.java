package org.renbenex.medtracker.device;

import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * The user's connected devices: device model id -> user device id, kept in preferences under
 * "native_device_<modelId>".
 */
public class MTNativeDeviceManager {

	private static MTNativeDeviceManager sInstance;

	public static synchronized MTNativeDeviceManager getInstance() {
		if (sInstance == null) {
			sInstance = new MTNativeDeviceManager();
		}
		return sInstance;
	}

	/** -1 when the user has no device of that model. */
	public int getUserDeviceIDBaseOnModelID(int modelId) {
		return MTPreferenceUtil.getIntForKey(key(modelId), -1);
	}

	public void setUserDeviceID(int modelId, int userDeviceId) {
		MTPreferenceUtil.setIntForKey(userDeviceId, key(modelId));
	}

	private static String key(int modelId) {
		return "native_device_" + modelId;
	}
}
