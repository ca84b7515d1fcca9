package org.renbenex.medtracker.branding;

import android.util.DisplayMetrics;

import org.json.JSONObject;
import org.renbenex.medtracker.MTApp;

/**
 * Picks the image URL for the screen density from an image JSON such as
 * {"mdpi": url, "hdpi": url, "xhdpi": url, "xxhdpi": url, "xxxhdpi": url}.
 */
public class MTBrandUtil {

	static final String[] DENSITIES = { "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi" };
	static final int[] DPIS = { DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_XHIGH,
			DisplayMetrics.DENSITY_XXHIGH, DisplayMetrics.DENSITY_XXXHIGH };

	public static class MTURLImageDensityTuple {
		public String mURL;
		public String mDensity;

		public MTURLImageDensityTuple(String url, String density) {
			mURL = url;
			mDensity = density;
		}
	}

	/**
	 * The smallest density at or above the screen's, else the largest one given. With no density
	 * key the URL is null (the tuple itself never is).
	 */
	public static MTURLImageDensityTuple getURLForImage(JSONObject imageJson) {
		int screenDpi = MTApp.getContext().getResources().getDisplayMetrics().densityDpi;
		String best = null;
		String bestDensity = null;
		for (int i = 0; i < DENSITIES.length; i++) {
			String url = imageJson.optString(DENSITIES[i], null);
			if (url == null) {
				continue;
			}
			best = url;
			bestDensity = DENSITIES[i];
			if (DPIS[i] >= screenDpi) {
				break;
			}
		}
		return new MTURLImageDensityTuple(best, bestDensity);
	}
}
