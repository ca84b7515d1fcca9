package org.renbenex.medtracker.model.modules;

import org.json.JSONObject;

/**
 * A module of the app, as in module_data and a push's "mh": {"name": "Weight", "path": "weight"}.
 * The path is an internal app path or a navigation name (see MTNavigation.navigateToPath).
 */
public class MTModule {

	private final JSONObject mJson;

	public MTModule(JSONObject json) {
		mJson = json;
	}

	public String getName() {
		return mJson.optString("name");
	}

	public String getPath() {
		return mJson.optString("path");
	}

	/** The JSON it was built from. */
	public JSONObject toJSON() {
		return mJson;
	}
}
