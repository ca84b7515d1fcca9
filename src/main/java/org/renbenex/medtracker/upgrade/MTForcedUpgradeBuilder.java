/*
 * Unwraps a server reply into an MTForcedUpgradeTuple of minimum version, blacklisted versions,
 * title and message. A reply that has a status_code is unwrapped to its data object only when that
 * code is 0. Any other code, or a data entry that is missing or not an object, gives the empty
 * rule.
 */
package org.renbenex.medtracker.upgrade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the upgrade rule from the server reply {"status_code":0,"data":{"minimum_version",
 * "blacklist":[..],"title","message"}} (the bare data object is accepted too). No data gives no
 * rule: a null minimum version and an empty blacklist.
 */
public class MTForcedUpgradeBuilder {

	/**
	 * Holds the values as passed in; the list is stored, not copied.
	 */
	public static class MTForcedUpgradeTuple {
		private final String mMinimumVersion;
		private final List<String> mBlackListVersions;
		private final String mTitle;
		private final String mMessage;

		public MTForcedUpgradeTuple(String minimumVersion, List<String> blackListVersions, String title, String message) {
			mMinimumVersion = minimumVersion;
			mBlackListVersions = blackListVersions;
			mTitle = title;
			mMessage = message;
		}

		public String getMinimumVersion() {
			return mMinimumVersion;
		}

		public List<String> getBlackListVersions() {
			return mBlackListVersions;
		}

		public String getTitle() {
			return mTitle;
		}

		public String getMessage() {
			return mMessage;
		}
	}

	public MTForcedUpgradeTuple buildForcedUpgradeVersions(JSONObject networkData) {
		JSONObject data = networkData;
		if (data != null && data.has("status_code")) {
			// A non-numeric status_code reads as -1 here, so it counts as a failure.
			data = data.optInt("status_code", -1) == 0 ? data.optJSONObject("data") : null;
		}
		List<String> blacklist = new ArrayList<String>();
		if (data == null) {
			return new MTForcedUpgradeTuple(null, blacklist, null, null);
		}
		JSONArray array = data.optJSONArray("blacklist");
		for (int i = 0; array != null && i < array.length(); i++) {
			blacklist.add(array.optString(i));
		}
		// A null fallback keeps absent fields null, so callers can tell a missing field from an
		// empty one.
		return new MTForcedUpgradeTuple(data.optString("minimum_version", null), blacklist,
				data.optString("title", null), data.optString("message", null));
	}
}
