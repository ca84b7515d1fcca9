package org.renbenex.hapi.datadef;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** One field of a data-definition section: {"key","name","type","unit","options":[..]}. */
public class MHFieldDefinition {

	private final String mKey;
	private final String mName;
	private final String mType;
	private final String mUnit;
	private final List<String> mOptions = new ArrayList<String>();

	public MHFieldDefinition(JSONObject json) {
		mKey = json.optString("key");
		mName = json.optString("name", mKey);
		mType = json.optString("type", "text");
		mUnit = json.optString("unit");
		JSONArray options = json.optJSONArray("options");
		if (options != null) {
			for (int i = 0; i < options.length(); i++) {
				mOptions.add(options.optString(i));
			}
		}
	}

	/** The health-data field id, e.g. "Blood Pressure". */
	public String getKey() {
		return mKey;
	}

	public String getName() {
		return mName;
	}

	/** "blood_pressure", "option", "date", "number" or "text". */
	public String getType() {
		return mType;
	}

	/** "" when the field has no unit. */
	public String getUnit() {
		return mUnit;
	}

	public List<String> getOptions() {
		return mOptions;
	}
}
