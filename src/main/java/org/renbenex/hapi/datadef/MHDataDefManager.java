package org.renbenex.hapi.datadef;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.util.MHIOUtil;

/**
 * The data definitions of each app key, read from a raw JSON resource:
 * {"<appKey>": [{"section": "<name>", "fields": [{"key","name","type","unit","options"}]}]}.
 */
public class MHDataDefManager {

	private static MHDataDefManager instance;

	private final Map<String, List<MHSectionDefinition>> mSectionsByApp = new HashMap<String, List<MHSectionDefinition>>();

	public static synchronized MHDataDefManager getInstance() {
		if (instance == null) {
			instance = new MHDataDefManager();
		}
		return instance;
	}

	/** Replaces the definitions with those of the raw resource; a broken file is reported and leaves none. */
	public synchronized void load(Context context, int rawResourceId) {
		mSectionsByApp.clear();
		try {
			JSONObject json = new JSONObject(MHIOUtil.getInputStreamAsString(context.getResources().openRawResource(rawResourceId)));
			Iterator<String> apps = json.keys();
			while (apps.hasNext()) {
				String appKey = apps.next();
				JSONArray sections = json.getJSONArray(appKey);
				List<MHSectionDefinition> list = new ArrayList<MHSectionDefinition>();
				for (int i = 0; i < sections.length(); i++) {
					list.add(new MHSectionDefinition(sections.getJSONObject(i)));
				}
				mSectionsByApp.put(appKey, list);
			}
		} catch (Exception e) {
			mSectionsByApp.clear();
			RenbeNex.notifyHandledException("Loading data definitions", e);
		}
	}

	/** null when the app key has no such section. */
	public synchronized MHSectionDefinition getSectionDefinitions(String section, String appKey) {
		List<MHSectionDefinition> sections = mSectionsByApp.get(appKey);
		if (sections != null) {
			for (MHSectionDefinition s : sections) {
				if (s.getName().equals(section)) {
					return s;
				}
			}
		}
		return null;
	}

	public synchronized List<String> getFieldKeys(String section, String appKey) {
		List<String> keys = new ArrayList<String>();
		MHSectionDefinition s = getSectionDefinitions(section, appKey);
		if (s != null) {
			for (MHFieldDefinition f : s.getFields()) {
				keys.add(f.getKey());
			}
		}
		return keys;
	}

	/** Every field key of the app, in file order, each once. */
	public synchronized List<String> getAllFieldKeysByAppKey(String appKey) {
		List<String> keys = new ArrayList<String>();
		List<MHSectionDefinition> sections = mSectionsByApp.get(appKey);
		if (sections != null) {
			for (MHSectionDefinition s : sections) {
				for (MHFieldDefinition f : s.getFields()) {
					if (!keys.contains(f.getKey())) {
						keys.add(f.getKey());
					}
				}
			}
		}
		return keys;
	}
}
