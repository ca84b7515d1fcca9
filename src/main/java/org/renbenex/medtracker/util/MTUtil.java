/*
 * True when the device's API level is at least apiLevel.
 */
package org.renbenex.medtracker.util;

import android.os.Build;

public class MTUtil {

	public static boolean isAndroidOSAtLeast(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}
}
