package org.renbenex.medtracker.tips;

import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.image.MTDensityDependentImage;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTMathUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * Singleton that picks one health tip per day. It rotates through categories and keeps its
 * position in preferences, so the position survives restarts.
 */
public class MTHealthTipsManager {

	private static MTHealthTipsManager _instance;
	private List<MTHealthTipsCategory> healthTipsCategory;

	private Map<String, List<MTDensityDependentImage>> categoryIconMap = new HashMap<String, List<MTDensityDependentImage>>();

	// PREFERENCE KEY FOR HEALTH TIP
	private final String healthTipDateKey = "HEALTH_TIP_DATE_KEY";
	private final String healthTipCategoryIndexKey = "HEALTH_TIP_CATEGORY_INDEX_KEY";
	private final String healthTipsIndexPrefix = "HEALTH_TIP_INDEX_PREFIX_";
	private final String healthTipsIconCategory = "HEALTH_TIP_ICON_CATEGORY";

	private MTHealthTipsManager() {

	}

	public synchronized static MTHealthTipsManager getInstance() {
		if (_instance == null) {
			_instance = new MTHealthTipsManager();
		}
		return _instance;
	}

	public void downloadHealthTips(final MTHealthTipListener listener) {
		String baseURL = RenbeNex.getServerURL();
		String url = baseURL + "/resources/mobile-apps/"
				+ MTValues.getBrandingAppName() + "/tips";
		// Uses a cached download.
		MTDataLoader.getInstance().getJSONData(url, 0, DateUtils.DAY_IN_MILLIS,
				new MTDataLoader.MTDataListener<JSONObject>() {
					@Override
					public void onNewDataReceived(String url, JSONObject data) {
						if (data == null) {
							MTDebug.log("Tips: Null data on json download "
									+ url);
							return;
						}
						processTipData(data, listener);
					}
				});
	}

	/**
	 * For example, category "sleep" gives "HEALTH_TIP_INDEX_PREFIX_sleep".
	 */
	private String getPreferenceKeyForTipIndex(String categoryName) {
		return healthTipsIndexPrefix + categoryName;
	}

	/**
	 * Replaces the category list on every call. Icons are merged into the existing map, so
	 * categories missing from new data keep their old icons.
	 */
	public void processTipData(JSONObject data, MTHealthTipListener listener) {
		healthTipsCategory = MTHealthTipsBuilder.buildHealthTipsCategory(data);
		initIconImages(data);
		if (listener != null) {
			listener.onHealthTipReceive(getNextTip(new Date()));
		}
	}

	/**
	 * Entries stored before a parse error stay in the map; the error is only logged.
	 */
	private void initIconImages(JSONObject data) {
		try {
			JSONObject categoryData = data.getJSONObject("images")
					.getJSONObject("category");
			Iterator<String> itr = categoryData.keys();
			while (itr.hasNext()) {
				String categoryName = itr.next();
				List<MTDensityDependentImage> imageList = new ArrayList<MTDensityDependentImage>();

				JSONObject imageListJson = categoryData
						.getJSONObject(categoryName);

				Iterator<String> imageItr = imageListJson.keys();
				while (imageItr.hasNext()) {
					// one image
					String imageIndex = imageItr.next();
					JSONObject imageJson = imageListJson
							.getJSONObject(imageIndex);
					MTDensityDependentImage image = new MTDensityDependentImage(
							imageJson);
					imageList.add(image);
				}
				categoryIconMap.put(categoryName, imageList);
			}
		} catch (JSONException e) {
			MTDebug.log("Tips: Error in parsing images data for health tips");

		}
	}

	public void getTip(MTHealthTipListener listener) {
		MTHealthTipsManager.getInstance().downloadHealthTips(listener);
	}

	// Bookkeeping kept in preferences:
	// 1. date of the current tip
	// 2. current category index
	// 3. current tip index for each category
	// On a new day, the tip index of the current category is increased by 1
	// and the next category that still has tips left becomes current. If no
	// category has tips left, everything is reset to 0.

	private void resetCategoryData(Date date) {
		// Starts over at the first category and tip 0 of every category, stamped with the given
		// date.
		MTPreferenceUtil.setDateForKey(date, healthTipDateKey);
		MTPreferenceUtil.setIntForKey(0, healthTipCategoryIndexKey);
		for (MTHealthTipsCategory category : healthTipsCategory) {
			MTPreferenceUtil.setIntForKey(0,
					getPreferenceKeyForTipIndex(category.getCategoryName()));
		}
	}

	private void setNextCategoryAndUpdateIndex(Date date) {
		// Date for keeping track.
		MTPreferenceUtil.setDateForKey(date, healthTipDateKey);
		// -1 means no icon has been chosen, so a new random icon is drawn for the new day.
		MTPreferenceUtil.setIntForKey(-1, healthTipsIconCategory);

		// get the current categoryIndex
		int currentCategoryIndex = MTPreferenceUtil
				.getIntForKey(healthTipCategoryIndexKey);
		// A stored index past a smaller downloaded list is stale, so everything starts over.
		if (currentCategoryIndex >= healthTipsCategory.size()) {
			resetCategoryData(date);
			return;
		}

		String currentCategoryName = healthTipsCategory
				.get(currentCategoryIndex).getCategoryName();

		int currentTipIndex = MTPreferenceUtil
				.getIntForKey(getPreferenceKeyForTipIndex(currentCategoryName));
		// increase the tip index of the current category by 1.
		MTPreferenceUtil.setIntForKey(currentTipIndex + 1,
				getPreferenceKeyForTipIndex(currentCategoryName));

		// Loop through the categories, starting after the current one, until
		// one with tips left is found or the loop comes back to the current
		// category.
		boolean foundAvailableCategory = false;
		// The search wraps around. With 3 categories and current 1 it checks 2, 0, then 1. The
		// current category is checked last, so it continues only when it alone has tips left.
		for (int i = currentCategoryIndex + 1; !foundAvailableCategory; i++) {
			if (i >= healthTipsCategory.size()) {
				i = 0;
			}
			// A null category ends the search, which leads to a full reset.
			if (healthTipsCategory.get(i) == null) {
				break;
			}
			String nextCategoryName = healthTipsCategory.get(i)
					.getCategoryName();

			int nextCategoryTipIndex = MTPreferenceUtil
					.getIntForKey(getPreferenceKeyForTipIndex(nextCategoryName));
			int sizeOfTips = healthTipsCategory.get(i).tips.size();

			// A category is available while its stored index is below its tip count.
			if (nextCategoryTipIndex < sizeOfTips) {

				MTPreferenceUtil.setIntForKey(i, healthTipCategoryIndexKey);

				foundAvailableCategory = true;
				break;
			} else if (i == currentCategoryIndex)
				break;
		}
		// No category has tips left, so the whole cycle starts again from 0.
		if (!foundAvailableCategory) {
			resetCategoryData(date);
		}
	}

	/**
	 * Get the next tip, Next == the next day. If the parameter date is the
	 * next day, set the date key and icon index to a new day.
	 */
	public MTHealthTip getNextTip(Date date) {
		if (date == null) {
			MTDebug.log("HealthTips: Bad date parameter");
			return null;
		}
		if (healthTipsCategory == null) {
			return null;
		}

		// check if date by date key is the same day. If not, reset
		Date currentHealthTipDate = MTPreferenceUtil
				.getDateForKey(healthTipDateKey);
		// The first call ever starts from zero, a later day advances, and the same day keeps the
		// same tip.
		if (currentHealthTipDate == null) {

			resetCategoryData(date);

		} else if (!MTDateUtil.isSameDay(date, currentHealthTipDate)) {

			setNextCategoryAndUpdateIndex(date);
		}

		MTHealthTip tip = getTipByCurrentSetting(date);
		setImageIconToTip(tip);
		return tip;

	}

	private void setImageIconToTip(MTHealthTip tip) {
		if (tip == null) {
			return;
		}
		// Get the correct images and set to tip
		int currentCategoryIndex = MTPreferenceUtil
				.getIntForKey(healthTipCategoryIndexKey);
		MTHealthTipsCategory category = healthTipsCategory
				.get(currentCategoryIndex);
		String categoryName = category.getCategoryName();

		// One icon index is stored for the whole day, so the same icon is shown until the day
		// changes.
		int index = MTPreferenceUtil.getIntForKey(healthTipsIconCategory, -1);
		List<MTDensityDependentImage> iconList = categoryIconMap
				.get(categoryName);

		// if the index is -1, we need to randomly choose the index from the
		// iconList

		if (iconList == null || iconList.isEmpty()) {
			MTDebug.log("Tips: empty icon list");
			return;
		}
		// A stored index past the list leaves the tip without an image instead of throwing.
		if (index >= iconList.size()) {
			MTDebug.log("Tips: wrong index");
			return;

		}
		if (index == -1) {
			// The pick is stored so later calls on the same day reuse it.
			index = MTMathUtil.randomNumber(0, iconList.size() - 1);

			MTPreferenceUtil.setIntForKey(index, healthTipsIconCategory);
		}
		MTDensityDependentImage image = iconList.get(index);
		tip.setImage(image);

	}

	private MTHealthTip getTipByCurrentSetting(Date date) {
		int currentCategoryIndex = MTPreferenceUtil
				.getIntForKey(healthTipCategoryIndexKey);
		// Stored state that does not fit the current list, for example after a download with fewer
		// categories, is reset and read again.
		if (currentCategoryIndex >= healthTipsCategory.size()) {
			// An empty list has no tip, and starting over would not change that.
			if (healthTipsCategory.isEmpty())
				return null;
			// ?should not happen here.
			resetCategoryData(date);
			return getNextTip(date);
		}

		MTHealthTipsCategory category = healthTipsCategory
				.get(currentCategoryIndex);
		int currentTipIndex = MTPreferenceUtil.getIntForKey(
				getPreferenceKeyForTipIndex(category.getCategoryName()), -1);

		// An index at or past the tip count (e.g. after a download with fewer tips) starts over. At 0
		// the category has no tips, and starting over would not change that.
		if (currentTipIndex > 0 && currentTipIndex >= category.tips.size()) {
			// ?should not happen here.
			resetCategoryData(date);
			return getNextTip(date);

		}
		// -1 is the default when no index was stored.
		if (currentTipIndex == -1)
			currentTipIndex = 0;
		return category.getTip(currentTipIndex);
	}

}
