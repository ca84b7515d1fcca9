package org.renbenex.medtracker.debug;

import android.text.TextUtils;
import android.util.Log;

import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * Logging, breadcrumbs and handled-exception reports. Writes to the Android log only, so nothing
 * here feeds back into RenbeNex's observers (they forward to these methods).
 */
public class MTDebug {

	private static final String TAG = "MTDebug";
	private static final String OVERRIDE_URL_KEY = "debug_override_base_url";
	private static boolean loggable = true;

	public static void setLoggable(boolean on) {
		loggable = on;
	}

	public static void log(String message) {
		if (loggable) {
			Log.d(TAG, String.valueOf(message));
		}
	}

	public static void breadCrumb(String message) {
		if (loggable) {
			Log.i(TAG, "Breadcrumb: " + message);
		}
	}

	/** Always logged, whatever setLoggable says. */
	public static void notifyHandledException(String message, Throwable e) {
		Log.w(TAG, "Handled exception: " + message, e);
	}

	/** A base URL kept in preferences that replaces the production server (debug builds, runs, tests). */
	public static boolean isDebugOverrideBaseURL() {
		return !TextUtils.isEmpty(getDebugOverrideBaseURL());
	}

	public static String getDebugOverrideBaseURL() {
		return MTPreferenceUtil.getStringForKey(OVERRIDE_URL_KEY);
	}

	/** Null or "" removes the override. Takes effect on the next MTInitializer.initialize(). */
	public static void setDebugOverrideBaseURL(String url) {
		MTPreferenceUtil.setStringForKey(url, OVERRIDE_URL_KEY);
	}
}
