/*
 * Holds a domain's id, name and hostname, fixed at construction, and converts them to and from
 * JSON under the same three keys.
 */
package org.renbenex.auth.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A partner domain: {"id","name","hostname"}; an empty hostname means the default server. */
public class MTDomain {

	private final String mId;
	private final String mName;
	private final String mHostname;

	public MTDomain(String id, String name, String hostname) {
		mId = id;
		mName = name;
		mHostname = hostname;
	}

	public static MTDomain fromJSON(JSONObject json) {
		// optString turns missing keys into empty strings, so parsed fields are never null. An
		// empty hostname makes getCurrentDomain return null.
		return new MTDomain(json.optString("id"), json.optString("name"), json.optString("hostname"));
	}

	public JSONObject toJSON() throws JSONException {
		return new JSONObject().put("id", mId).put("name", mName).put("hostname", mHostname);
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getHostname() {
		return mHostname;
	}
}
