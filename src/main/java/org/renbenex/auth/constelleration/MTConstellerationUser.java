package org.renbenex.auth.constelleration;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.model.MTUser;

/** A user signed in to a sister app, handed over to sign in here too: {"id","secret","domain_id","email"}. */
public class MTConstellerationUser {

	private final String mId;
	private final String mSecret;
	private final String mDomainId;
	private final String mEmail;

	public MTConstellerationUser(String id, String secret, String domainId, String email) {
		mId = id;
		mSecret = secret;
		mDomainId = domainId;
		mEmail = email;
	}

	public static MTConstellerationUser fromJSON(JSONObject json) {
		return new MTConstellerationUser(json.optString("id"), json.optString("secret"), json.optString("domain_id"), json.optString("email"));
	}

	public JSONObject toJSON() throws JSONException {
		return new JSONObject().put("id", mId).put("secret", mSecret).put("domain_id", mDomainId).put("email", mEmail);
	}

	public String getId() {
		return mId;
	}

	public String getEmail() {
		return mEmail;
	}

	/** The same person as a user of this app. */
	public MTUser toUser() {
		return new MTUser(mId, mSecret, mDomainId, mEmail);
	}
}
