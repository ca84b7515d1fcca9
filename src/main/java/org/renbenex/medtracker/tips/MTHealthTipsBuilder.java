/*
 * Turns a downloaded health-tips JSON object into a list of MTHealthTipsCategory, one for each key
 * under "category". buildHealthTipsCategory walks those keys and calls buildCategory for each one.
 * buildCategory reads only each tip's title and body, so every resulting MTHealthTip has null link
 * fields.
 */
package org.renbenex.medtracker.tips;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTJSONUtil;

public class MTHealthTipsBuilder {
	/**
	 * Returns null when data is null, or when "category" or one of its entries is not an object. A
	 * category whose tips fail to parse is skipped.
	 */
	public static List<MTHealthTipsCategory> buildHealthTipsCategory(
			JSONObject data) {
		if (data == null) {
			return null;
		}

		List<MTHealthTipsCategory> list;
		try {
			list = new ArrayList<MTHealthTipsCategory>();
			JSONObject categoryData = data.getJSONObject("category");
			Iterator<String> keyItr = categoryData.keys();
			while (keyItr.hasNext()) {
				String key = keyItr.next();
				MTHealthTipsCategory category = buildCategory(key,
						categoryData.getJSONObject(key));
				// buildCategory returns null when that category's tips fail to parse, and skipping
				// it keeps the list free of nulls.
				if (category != null)
					list.add(category);
			}
		} catch (JSONException ex) {
			MTDebug.log("Tips: exception in parsing health data tips "
					+ ex.getMessage());
			return null;
		}

		return list;
	}

	public static MTHealthTipsCategory buildCategory(String categoryName,
			JSONObject data) {
		List<MTHealthTip> tips = new ArrayList<MTHealthTip>();
		try {

			Iterator<String> keyItr = data.keys();
			int index = 0;
			// The iterator only counts the entries and never supplies the key. For a category with
			// three keys the loop reads "0", "1" and "2"; if any of those is absent, getJSONObject
			// throws and the whole category is dropped.
			while (keyItr.hasNext()) {
				// tips in a category are keyed "0", "1", ...
				JSONObject tipJson = data.getJSONObject(Integer.toString(index));
				String title = MTJSONUtil.getStringIgnoreCase(tipJson, "title");
				String body = MTJSONUtil.getStringIgnoreCase(tipJson, "body");
				MTHealthTip healthTip = new MTHealthTip(title, body, null, null);
				tips.add(healthTip);
				keyItr.next();
				index++;
			}
		} catch (JSONException ex) {
			MTDebug.log("Tips: Error in parsing tips data " + ex.getMessage());
			return null;
		}
		return new MTHealthTipsCategory(categoryName, tips);
	}
}
