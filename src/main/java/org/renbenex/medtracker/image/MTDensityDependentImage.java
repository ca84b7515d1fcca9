package org.renbenex.medtracker.image;

import org.json.JSONObject;
import org.renbenex.medtracker.branding.MTBrandUtil;

/** One image offered in several densities ({"mdpi": url, "hdpi": url, ...}). */
public class MTDensityDependentImage {

	private final JSONObject mImageJson;

	public MTDensityDependentImage(JSONObject imageJson) {
		mImageJson = imageJson;
	}

	/** The URL for this screen's density, or null when none is given. */
	public String getURL() {
		return MTBrandUtil.getURLForImage(mImageJson).mURL;
	}
}
