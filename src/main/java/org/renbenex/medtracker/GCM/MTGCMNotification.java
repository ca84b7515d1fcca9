/*
 * Holds one received push message and converts it to and from the JSON form that
 * MTGCMNotificationManager keeps in its cache. Setters fill it after construction. toJSON and
 * fromJSON are package-private, so only code in this package serializes it.
 */
package org.renbenex.medtracker.GCM;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.model.modules.MTModule;

/** One received push: title, body, id, read flag, module (may be null) and creation time (ms). */
public class MTGCMNotification {

	private String mTitle;
	private String mBody;
	private int mId;
	private boolean mRead;
	private MTModule mModule;
	/**
	 * Stamped when the object is built; fromJSON overwrites it with the stored value, so a
	 * reloaded notification keeps its original time.
	 */
	private long mCreatedTime = System.currentTimeMillis();

	public MTGCMNotification() {
	}

	public void setModule(MTModule module) {
		mModule = module;
	}

	public MTModule getModule() {
		return mModule;
	}

	public void setNotificationTitle(String title) {
		mTitle = title;
	}

	public String getNotificationTitle() {
		return mTitle;
	}

	public void setNotificationBody(String body) {
		mBody = body;
	}

	public String getNotificationBody() {
		return mBody;
	}

	public void setNotificationId(int id) {
		mId = id;
	}

	public int getNotificationId() {
		return mId;
	}

	public void setRead(boolean read) {
		mRead = read;
	}

	public boolean isRead() {
		return mRead;
	}

	public long getCreatedTime() {
		return mCreatedTime;
	}

	JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		// In org.json, putting a null value removes the key, so a null title or body is left out,
		// and fromJSON reads it back as null.
		json.put("title", mTitle);
		json.put("body", mBody);
		json.put("id", mId);
		json.put("read", mRead);
		json.put("created_time", mCreatedTime);
		if (mModule != null) {
			json.put("module", mModule.toJSON());
		}
		return json;
	}

	static MTGCMNotification fromJSON(JSONObject json) throws JSONException {
		MTGCMNotification n = new MTGCMNotification();
		n.mTitle = json.optString("title", null);
		n.mBody = json.optString("body", null);
		// id and created_time are required, so a missing one throws JSONException. Read is
		// optional and defaults to false.
		n.mId = json.getInt("id");
		n.mRead = json.optBoolean("read");
		n.mCreatedTime = json.getLong("created_time");
		if (json.has("module")) {
			n.mModule = new MTModule(json.getJSONObject("module"));
		}
		return n;
	}
}
