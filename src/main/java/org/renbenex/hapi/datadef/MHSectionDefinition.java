/*
 * Parses one section object into its name and its field definitions, building one
 * MHFieldDefinition per entry of the "fields" array, in array order.
 */
package org.renbenex.hapi.datadef;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A section of an app's data definitions: {"section": name, "fields": [field, ..]}. */
public class MHSectionDefinition {

	private final String mName;
	private final List<MHFieldDefinition> mFields = new ArrayList<MHFieldDefinition>();

	public MHSectionDefinition(JSONObject json) {
		// An absent "section" key gives "", the optString default.
		mName = json.optString("section");
		JSONArray fields = json.optJSONArray("fields");
		// With no "fields" array the list stays empty rather than null.
		if (fields != null) {
			for (int i = 0; i < fields.length(); i++) {
				mFields.add(new MHFieldDefinition(fields.optJSONObject(i)));
			}
		}
	}

	public String getName() {
		return mName;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<MHFieldDefinition> getFields() {
		return mFields;
	}
}
