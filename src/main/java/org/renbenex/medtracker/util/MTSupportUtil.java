package org.renbenex.medtracker.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebug;

public class MTSupportUtil {

	/**
	 * Opens an e-mail to the app's support address. subject may be null ("<app name> Support").
	 * Nothing happens, apart from a log line, when no app handles mailto:.
	 */
	public static void startSupport(MTBaseActivity activity, String subject) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + MTValues.getString(R.string.support_email)));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject != null ? subject : MTValues.getAppName() + " Support");
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MTDebug.log("No app to send the support e-mail");
		}
	}
}
