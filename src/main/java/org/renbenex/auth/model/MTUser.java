/*
 * Holds a user's identity, fixed at construction, with a flag that marks anonymous users. They
 * count as logged in, but MTAccountManager sends no auth headers for them.
 */
package org.renbenex.auth.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A signed-in user (server id and secret) or an anonymous one (no id, no secret). */
public class MTUser {

	private final String mId;
	private final String mSecret;
	private final String mDomainId;
	private final String mEmail;
	private final boolean mAnonymous;

	public MTUser(String id, String secret, String domainId, String email) {
		// Users built through this public constructor are never anonymous; an anonymous user comes
		// only from anonymousUser or from JSON.
		this(id, secret, domainId, email, false);
	}

	private MTUser(String id, String secret, String domainId, String email, boolean anonymous) {
		mId = id;
		mSecret = secret;
		mDomainId = domainId;
		mEmail = email;
		mAnonymous = anonymous;
	}

	public static MTUser anonymousUser(String domainId) {
		// Empty strings stand in for id, secret and email, so the flag, not an empty id, is what
		// marks the user as anonymous.
		return new MTUser("", "", domainId, "", true);
	}

	public static MTUser fromJSON(JSONObject json) {
		// optBoolean gives false when "anonymous" is missing, so JSON without that key reads back
		// as a server user.
		return new MTUser(json.optString("id"), json.optString("secret"), json.optString("domain_id"),
				json.optString("email"), json.optBoolean("anonymous"));
	}

	public JSONObject toJSON() throws JSONException {
		return new JSONObject().put("id", mId).put("secret", mSecret).put("domain_id", mDomainId)
				.put("email", mEmail).put("anonymous", mAnonymous);
	}

	public String getId() {
		return mId;
	}

	public String getSecret() {
		return mSecret;
	}

	public String getDomainId() {
		return mDomainId;
	}

	public String getEmail() {
		return mEmail;
	}

	public boolean isAnonymous() {
		return mAnonymous;
	}
}
