package org.renbenex.auth.constelleration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;
import org.renbenex.medtracker.debug.MTDebug;

/** Carries a Constelleration user in intent extras: the extra "constelleration_user" holds its JSON. */
public class MTConstellerationUtil {

	public static final String EXTRA_USER = "constelleration_user";

	/** The user in the extras, or null when there is none (extras may be null). */
	public static MTConstellerationUser extractConstellerationUserFromBundle(Bundle extras, Context context) {
		String json = extras == null ? null : extras.getString(EXTRA_USER);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			MTConstellerationUser user = MTConstellerationUser.fromJSON(new JSONObject(json));
			return TextUtils.isEmpty(user.getId()) ? null : user;
		} catch (Exception e) {
			MTDebug.notifyHandledException("Reading the Constelleration user", e);
			return null;
		}
	}

	public static Intent putConstellerationUserOntoIntent(Intent intent, MTConstellerationUser user) {
		try {
			intent.putExtra(EXTRA_USER, user.toJSON().toString());
		} catch (Exception e) {
			MTDebug.notifyHandledException("Writing the Constelleration user", e);
		}
		return intent;
	}
}
