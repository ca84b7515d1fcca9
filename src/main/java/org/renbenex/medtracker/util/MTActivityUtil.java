package org.renbenex.medtracker.util;

import android.content.Context;
import android.os.Bundle;

import org.renbenex.medtracker.security.MTSecurityManager;

public class MTActivityUtil {

	/**
	 * The plain text of an encrypted string extra (another app of the family encrypts it), or null
	 * when the bundle or the extra is missing.
	 */
	public static String readEncryptedStringFromBundle(String key, Bundle bundle, Context context) {
		if (bundle == null) {
			return null;
		}
		String encrypted = bundle.getString(key);
		if (encrypted == null) {
			return null;
		}
		return MTSecurityManager.getInstance().decrypt(encrypted);
	}
}
