/*
 * Serves settings driven by the server. A config JSON is fetched, saved in preferences and read by
 * threshold and A/B feature lookups, which fall back to built-in defaults when the config or a key
 * is missing. The constructor restores the last saved config. getServerConfigInBackground loads a
 * new config, applies its rate-prompt count and then registers the rate-prompt receiver. Two
 * rate-prompt values live in preferences: an initial step and a current threshold, which
 * setNextPromptThreshold raises in whole steps. One shared instance is created lazily under a
 * lock.
 */
package org.renbenex.medtracker.util;

import android.text.format.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.loader.MTDataLoader;

public class MTAdminControlManager {

	private static MTAdminControlManager instance = null;
	private static final Object mutex = new Object();

	/**
	 * Default threshold number until user get prompt to rate the app
	 */
	protected static int RATE_PROMPT_DEFAULT = 10;

	/**
	 * Threshold number for A/B testing feature
	 */
	protected static int ABTESTING_THREADHOLD = 100;

	/**
	 * Default threshold for don't show tip again for certain interval of tips
	 */
	protected static int DONT_SHOW_TIP_THREADHOLD = 5;

	/**
	 * Preference key under which the whole server data object is saved as text.
	 */
	private final String FULL_CONFIGURE_JSON_KEY = "full_configure_json_key";
	private final static String ANALYTICS_JSON_KEY = "ANALYATICS_JSON_KEY";
	/**
	 * Appended to an analytics type to form its key in the analytics object, so type x is read
	 * from x_engagedCohort_thresholdValue.
	 */
	private final static String ANALYTICS_KEY_ENDING = "_engagedCohort_thresholdValue";

	private final static int DEFAULT_ANALYTICS_THRESHOLD = 5;

	/**
	 * Prefix for each feature's stored random value, so feature foo is kept under
	 * ab_testing_preference_foo.
	 */
	String abTestingPrefix = "ab_testing_preference_";

	protected JSONObject configureJSON = null;

	protected MTAdminControlManager() {
		String fullConfigureJSONString = MTPreferenceUtil.getStringForKey(FULL_CONFIGURE_JSON_KEY);
		// Saved text that fails to parse leaves configureJSON null, and every lookup uses its
		// default until a new config arrives.
		if (fullConfigureJSONString != null) {
			try {
				configureJSON = new JSONObject(fullConfigureJSONString);
			} catch (JSONException e) {

			}
		}
	}

	public static MTAdminControlManager getInstance() {
		synchronized (mutex) {
			if (instance == null) {
				instance = new MTAdminControlManager();
			}
			return instance;
		}
	}

	/**
	 * default 5
	 * 
	 * @param analytics_type
	 */
	public int getAnalyticsThreshold(String analytics_type) {
		// The default is used when there is no config, no analytics object or no key for this
		// type.
		int threshold = DEFAULT_ANALYTICS_THRESHOLD;
		if (configureJSON != null) {
			JSONObject analyticsJSON = configureJSON.optJSONObject("analytics");
			if (analyticsJSON != null) {
				String key = analytics_type + ANALYTICS_KEY_ENDING;
				threshold = analyticsJSON.optInt(key, DEFAULT_ANALYTICS_THRESHOLD);
			}
		}
		return threshold;
	}

	/**
	 * Get rate prompt threshold;
	 */
	public int getRatePromptThreshold() {

		// Both -1 and 0 mean the threshold is unset, and either one resets the current and initial
		// thresholds to RATE_PROMPT_DEFAULT, 10 as declared.
		if (MTPreferenceUtil.getRatePromptThresHold() == -1 || MTPreferenceUtil.getRatePromptThresHold() == 0) {

			// Setup default prompt and update the same preference
			MTPreferenceUtil.setRatePromptThresHold(RATE_PROMPT_DEFAULT);
			MTPreferenceUtil.setInitialRatePromptThresHold(RATE_PROMPT_DEFAULT);
		}

		return MTPreferenceUtil.getRatePromptThresHold();
	}

	/**
	 * Increase to next threshold multiple, note the increasement from the
	 * initial threshold at each time
	 */
	public void setNextPromptThreshold() {
		int currentThreshold = MTPreferenceUtil.getRatePromptThresHold();
		// Adds the initial step until the threshold reaches the usage count: current 10, step 10
		// and usage 25 go to 20 and then to 30; a threshold already at or above the usage count is
		// kept.
		while (currentThreshold < MTPreferenceUtil.getUsageCount()) {
			currentThreshold = currentThreshold + MTPreferenceUtil.getInitialRatePromptThresHold();
		}
		MTPreferenceUtil.setRatePromptThresHold(currentThreshold);
	}

	/**
	 * Get JSON data from server
	 */
	public void getServerConfigInBackground() {
		MTDataLoader.getInstance().getJSONData(MTC.url.getServerConfigUrl(), 0, DateUtils.DAY_IN_MILLIS,
				new MTDataLoader.MTDataListener<JSONObject>() {

					@Override
					public void onNewDataReceived(String url, JSONObject json) {

						MTDebug.log("server url is " + MTC.url.getServerConfigUrl());
						handleConfigJson(json);

						// Register the broadcast receiver for the rate prompt
						MTRatePromptManager.getInstance().registerRatePromptBroadcastReceiver();
					}
				});
	}

	protected void handleConfigJson(JSONObject json) {

		if (json != null) {
			// Only status_code 0 is applied, and a missing code reads as -1 and is logged as
			// unavailable; status 0 with no data object returns without a log.
			int status = json.optInt("status_code", -1);

			if (status == 0) {

				JSONObject dataJson = json.optJSONObject("data");

				if (dataJson != null) {

					// The rate-prompt count is applied first, and then the whole data object
					// replaces the stored config.
					handlePromptToRate(dataJson);

					updateConfigureJSON(dataJson);
				}

				return;
			}
		}

		MTDebug.log("Config json is not available");
	}

	public boolean isFeatureOn(String name) {
		boolean result = false;

		// Each feature gets one random value kept in preferences, so a user stays on the same side
		// of the split across launches; -1 means none is stored yet.
		int stored_value = MTPreferenceUtil.getIntForKey(abTestingPrefix + name, -1);
		if (stored_value == -1) {
			stored_value = MTMathUtil.randomNumber(0, 100);
			MTPreferenceUtil.setIntForKey(stored_value, abTestingPrefix + name);
		}

		int distribution = ABTESTING_THREADHOLD;
		if (configureJSON != null) {
			JSONObject abTestingJSON = configureJSON.optJSONObject("ab_testing");
			if (abTestingJSON != null) {
				distribution = abTestingJSON.optInt(name, ABTESTING_THREADHOLD);
			}
		}

		// The feature is on when the stored value is at or below the feature's number in
		// ab_testing (default ABTESTING_THREADHOLD); for example, value 42 is on at 50 and off at
		// 30.
		return stored_value <= distribution ? true : result;
	}

	private final String DONT_SHOW_TIP_KEY = "dont_show_tip_threadhold";

	/**
	 * Reads the top-level dont_show_tip_threadhold key of the config and falls back to
	 * DONT_SHOW_TIP_THREADHOLD, 5 as declared.
	 */
	public int getDontShowTipThreadhold() {
		return configureJSON == null ? DONT_SHOW_TIP_THREADHOLD : configureJSON.optInt(DONT_SHOW_TIP_KEY,
				DONT_SHOW_TIP_THREADHOLD);
	}

	protected void handlePromptToRate(JSONObject dataJSON) {

		int initialThresHoldFromBackend = dataJSON.optInt("prompt_to_rate_count_threshold", -1);
		// A backend value of -1 (missing) or 0 is ignored; any other value replaces both the step
		// and the current threshold, dropping any raise made by setNextPromptThreshold.
		if (initialThresHoldFromBackend != -1 && initialThresHoldFromBackend != 0) {
			MTPreferenceUtil.setInitialRatePromptThresHold(initialThresHoldFromBackend);
			MTPreferenceUtil.setRatePromptThresHold(initialThresHoldFromBackend);
		}

	}

	protected void updateConfigureJSON(JSONObject dataJSON) {
		// Kept in memory and saved as text, so the next constructor restores it.
		this.configureJSON = dataJSON;
		MTPreferenceUtil.setStringForKey(dataJSON.toString(), FULL_CONFIGURE_JSON_KEY);
	}
}
