package org.renbenex.medtracker.util;

import android.content.pm.PackageManager;

import java.util.UUID;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;

/**
 * App-wide values and resource lookups through the application context.
 */
public class MTValues {

	public static String getString(int resId) {
		return MTApp.getContext().getResources().getString(resId);
	}

	public static int getColor(int resId) {
		return MTApp.getContext().getResources().getColor(resId);
	}

	public static boolean getBoolean(int resId) {
		return MTApp.getContext().getResources().getBoolean(resId);
	}

	public static String getAppName() {
		return getString(R.string.app_name);
	}

	public static String getPackageName() {
		return MTApp.getContext().getPackageName();
	}

	public static String getHealthDataAuthority() {
		return getPackageName() + ".provider.healthdata";
	}

	/** The app's own domain; anonymous users are created on domain "1" as well. */
	public static String getDomainId() {
		return "1";
	}

	/** App key of this app's sections in data_definitions. */
	public static String getAppKey() {
		return "heartwell";
	}

	public static String getAppID() {
		return "heartwell";
	}

	public static String getBrandingAppName() {
		return "heartwell";
	}

	public static String getAppURLScheme() {
		return "heartwell";
	}

	public static String getVersionName() {
		try {
			return MTApp.getContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** A random id made on first use and kept in preferences from then on. */
	public static synchronized String getDeviceID() {
		String id = MTPreferenceUtil.getStringForKey("device_id");
		if (id == null) {
			id = UUID.randomUUID().toString();
			MTPreferenceUtil.setStringForKey(id, "device_id");
		}
		return id;
	}

	/** Empty: this app has no Facebook app id, so app events stay off. */
	public static String getFacebookID() {
		return "";
	}

	public static boolean isTestFairyBuild() {
		return false;
	}

	public static String getTestfairyAppToken() {
		return "";
	}

	/** The master app keeps going when logged out (the splash then offers login / get started). */
	public static boolean getIsMasterApp() {
		return true;
	}

	/** Companion meals app opened by the dashboard. */
	public static String getMDDPackageName() {
		return "org.renbenex.mydietdiary";
	}

	/** Companion blood-sugar app opened by the dashboard. */
	public static String getSSPackageName() {
		return "org.renbenex.sugarsense";
	}

	public static String getTNChipKey() {
		return "";
	}

	public static String getTNAppID() {
		return getAppID();
	}
}
