package org.renbenex.medtracker.branding;

import java.util.Map;

/**
 * A brand: the app URL it launches and its colours by key (e.g. "ab_title_text_color").
 */
public class MTBrand {

	public static final String AB_TITLE_TEXT_COLOR = "ab_title_text_color";
	public static final String AB_BACKGROUND_COLOR = "ab_background_color";

	private final String mAppURL;
	private final Map<String, Integer> mColors;

	public MTBrand(String appURL, Map<String, Integer> colors) {
		mAppURL = appURL;
		mColors = colors;
	}

	public String getAppURL() {
		return mAppURL;
	}

	public boolean hasColor(String key) {
		return key != null && mColors.containsKey(key);
	}

	/** The colour for key, or fallback when the brand has none. */
	public int getColor(String key, int fallback) {
		Integer c = key == null ? null : mColors.get(key);
		return c == null ? fallback : c;
	}
}
