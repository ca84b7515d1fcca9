package org.renbenex.medtracker.branding;

import java.util.HashMap;
import java.util.Map;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;

/**
 * Holds the brand in force. This app has one brand, built from its colour resources.
 */
public class MTBrandManager {

	private static MTBrandManager sInstance;
	private MTBrand mCurrentBrand;

	public static synchronized MTBrandManager getInstance() {
		if (sInstance == null) {
			sInstance = new MTBrandManager();
		}
		return sInstance;
	}

	public synchronized MTBrand getCurrentBrand() {
		// The brand is built on first use under the instance lock, so colour resources are read
		// only once and later changes to them are not seen.
		if (mCurrentBrand == null) {
			Map<String, Integer> colors = new HashMap<String, Integer>();
			colors.put(MTBrand.AB_TITLE_TEXT_COLOR, MTValues.getColor(R.color.brand_ab_title_text));
			colors.put(MTBrand.AB_BACKGROUND_COLOR, MTValues.getColor(R.color.primary_app_color));
			mCurrentBrand = new MTBrand("market://details?id=" + MTValues.getPackageName(), colors);
		}
		return mCurrentBrand;
	}
}
