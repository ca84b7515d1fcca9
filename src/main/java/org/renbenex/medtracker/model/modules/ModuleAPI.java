/*
 * Holds the module list in one lazily created shared instance: populateModules replaces it from
 * JSON, getModules exposes it, and getModuleByName scans it.
 */
package org.renbenex.medtracker.model.modules;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The app's modules, loaded from {"modules": [<module JSON>, ...]} (R.raw.module_data at start). */
public class ModuleAPI {

	private static ModuleAPI sInstance;

	private final List<MTModule> mModules = new ArrayList<MTModule>();

	public static synchronized ModuleAPI getInstance() {
		if (sInstance == null) {
			sInstance = new ModuleAPI();
		}
		return sInstance;
	}

	public void populateModules(JSONObject data) throws JSONException {
		JSONArray modules = data.getJSONArray("modules");
		// Clearing first makes a repeat call replace the list rather than append to it. A
		// non-object entry throws midway and leaves the list partly filled.
		mModules.clear();
		for (int i = 0; i < modules.length(); i++) {
			mModules.add(new MTModule(modules.getJSONObject(i)));
		}
	}

	public List<MTModule> getModules() {
		return mModules;
	}

	/** Null when no module has that name. */
	public MTModule getModuleByName(String name) {
		for (MTModule module : mModules) {
			// With duplicate names, the first match wins.
			if (module.getName().equals(name)) {
				return module;
			}
		}
		return null;
	}
}
