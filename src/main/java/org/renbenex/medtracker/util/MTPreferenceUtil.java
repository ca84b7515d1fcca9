/*
 * Wraps the app's private preferences file in typed getters and setters, plus named flags,
 * counters and ids built on them. Every call fetches the preferences again through the application
 * context. Every setter writes with commit, which blocks until the value is stored. Lists are kept
 * as JSON array text and dates as epoch milliseconds, so each should be read back only through its
 * paired getter.
 */
package org.renbenex.medtracker.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.MTApp;

/**
 * Persistent values in the shared preferences file "mt_preferences". Getters take (key, default);
 * setters take (value, key).
 */
public class MTPreferenceUtil {

	/**
	 * Depends on MTApp's context being available, and is looked up again on each call rather than
	 * held in a field.
	 */
	private static SharedPreferences prefs() {
		return MTApp.getContext().getSharedPreferences("mt_preferences", Context.MODE_PRIVATE);
	}

	public static boolean getBooleanForKey(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	public static void setBooleanForKey(boolean value, String key) {
		// commit writes synchronously and returns whether it succeeded; that result is dropped
		// here.
		prefs().edit().putBoolean(key, value).commit();
	}

	public static int getIntForKey(String key) {
		return getIntForKey(key, 0);
	}

	public static int getIntForKey(String key, int def) {
		return prefs().getInt(key, def);
	}

	public static void setIntForKey(int value, String key) {
		prefs().edit().putInt(key, value).commit();
	}

	public static float getFloatForKey(String key, float def) {
		return prefs().getFloat(key, def);
	}

	public static void setFloatForKey(float value, String key) {
		prefs().edit().putFloat(key, value).commit();
	}

	public static String getStringForKey(String key) {
		return getStringForKey(key, null);
	}

	public static String getStringForKey(String key, String def) {
		return prefs().getString(key, def);
	}

	public static void setStringForKey(String value, String key) {
		prefs().edit().putString(key, value).commit();
	}

	/** Kept as a JSON array string, so the order of the list is kept too. */
	public static List<String> getStringListForKey(String key, List<String> def) {
		// Returns def when nothing is stored, or when the stored text does not parse as a JSON
		// array.
		String json = getStringForKey(key);
		if (json == null) {
			return def;
		}
		// The list is filled completely before it is returned, so a failure part way through gives
		// def instead of a partial list.
		List<String> list = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			return def;
		}
		return list;
	}

	public static void setStringListForKey(List<String> value, String key) {
		// The list goes through setStringForKey, so getStringForKey on the same key returns the
		// raw JSON text.
		setStringForKey(new JSONArray(value).toString(), key);
	}

	/** Null when nothing was stored. */
	public static Date getDateForKey(String key) {
		// contains is checked first because getLong cannot signal that a key is absent. A stored 0
		// still reads as the epoch, not as null.
		return prefs().contains(key) ? new Date(prefs().getLong(key, 0)) : null;
	}

	public static void setDateForKey(Date value, String key) {
		prefs().edit().putLong(key, value.getTime()).commit();
	}

	/** The time of the first call, which comes on the app's first run. */
	public static synchronized Date getInstallationTime() {
		// synchronized so that two first calls cannot store two different times. Later calls read
		// the stored time back.
		Date date = getDateForKey("installation_time");
		if (date == null) {
			date = new Date();
			setDateForKey(date, "installation_time");
		}
		return date;
	}

	public static boolean isFirstRun() {
		// Reads true until markFirstRun stores the flag, so a fresh install or cleared app data
		// counts as a first run.
		return !getBooleanForKey("first_run_done", false);
	}

	public static void markFirstRun() {
		setBooleanForKey(true, "first_run_done");
	}

	public static boolean isFirstRunTracked() {
		return getBooleanForKey("first_run_tracked", false);
	}

	public static void markFirstRunTracked(boolean tracked) {
		setBooleanForKey(tracked, "first_run_tracked");
	}

	public static boolean isSetupComplete() {
		return getBooleanForKey("setup_complete", false);
	}

	public static void setSetupComplete() {
		setBooleanForKey(true, "setup_complete");
	}

	public static void setIsAppUpdated(boolean updated) {
		setBooleanForKey(updated, "is_app_updated");
	}

	/**
	 * Each setter with a "2" suffix writes its own key, so the two flags of a pair are set and
	 * read independently.
	 */
	public static void setLogFileEncryptionMigrated(boolean done) {
		setBooleanForKey(done, "log_file_encryption_migrated");
	}

	public static void setLogFileEncryptionMigrated2(boolean done) {
		setBooleanForKey(done, "log_file_encryption_migrated2");
	}

	public static void setDBEncryptionVerified(boolean done) {
		setBooleanForKey(done, "db_encryption_verified");
	}

	public static void setDBEncryptionVerified2(boolean done) {
		setBooleanForKey(done, "db_encryption_verified2");
	}

	public static void setAccountMirgated(boolean done) {
		setBooleanForKey(done, "account_migrated");
	}

	public static void setAccountMirgated2(boolean done) {
		setBooleanForKey(done, "account_migrated2");
	}

	public static void setDBEncryptionMigrated(boolean done) {
		setBooleanForKey(done, "db_encryption_migrated");
	}

	public static void setDBEncryptionMigrated2(boolean done) {
		setBooleanForKey(done, "db_encryption_migrated2");
	}

	/** -1 when unset. */
	public static int getRatePromptThresHold() {
		return getIntForKey("rate_prompt_threshold", -1);
	}

	public static void setRatePromptThresHold(int threshold) {
		setIntForKey(threshold, "rate_prompt_threshold");
	}

	public static int getInitialRatePromptThresHold() {
		return getIntForKey("initial_rate_prompt_threshold", -1);
	}

	public static void setInitialRatePromptThresHold(int threshold) {
		setIntForKey(threshold, "initial_rate_prompt_threshold");
	}

	/** Number of uses (splash launches), counted by MTAppUsageAnalyticsIntentService for the rate prompt. */
	public static int getUsageCount() {
		return getIntForKey("usage_count", 0);
	}

	/**
	 * synchronized so that the read and the write of one increment are not interleaved with
	 * another in-process call. A stored count of 4 becomes 5.
	 */
	public static synchronized void incrementUsageCount() {
		setIntForKey(getUsageCount() + 1, "usage_count");
	}

	/** Field id shown by calendar icon slot 0 to 8, null when the slot is not set. */
	public static String getCalendarIconProperty(int slot) {
		// The key is built by appending the slot, so slot 3 reads calendar_icon_3.
		return getStringForKey("calendar_icon_" + slot);
	}
}
