package org.renbenex.medtracker.model.modules;

import org.json.JSONObject;

/** A dashboard widget description: {"type": "steps" | "calories" | "tips" | ...}. */
public class MTWidget {

	private final JSONObject mJson;

	public MTWidget(JSONObject json) {
		mJson = json;
	}

	public String getType() {
		return mJson.optString("type");
	}
}
