/*
 * Pairs the user with their domain and round-trips both through JSON, the form MTAccountManager
 * keeps in its preferences.
 */
package org.renbenex.auth.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The current user and domain; a logged-out account has neither. */
public class MTAccount {

	private final MTUser mUser;
	private final MTDomain mDomain;

	public MTAccount(MTUser user, MTDomain domain) {
		mUser = user;
		mDomain = domain;
	}

	public static MTAccount fromJSON(JSONObject json) {
		// optJSONObject returns null for a missing or non-object key, so a stored logged-out
		// account {} reads back with neither part.
		JSONObject user = json.optJSONObject("user");
		JSONObject domain = json.optJSONObject("domain");
		return new MTAccount(user == null ? null : MTUser.fromJSON(user), domain == null ? null : MTDomain.fromJSON(domain));
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		// Null parts are left out rather than written, which is the case fromJSON turns back into
		// null.
		if (mUser != null) {
			json.put("user", mUser.toJSON());
		}
		if (mDomain != null) {
			json.put("domain", mDomain.toJSON());
		}
		return json;
	}

	public MTUser getUser() {
		return mUser;
	}

	public MTDomain getDomain() {
		return mDomain;
	}
}
