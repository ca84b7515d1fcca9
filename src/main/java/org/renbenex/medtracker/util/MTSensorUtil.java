package org.renbenex.medtracker.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class MTSensorUtil {

	/** Whether the device has a hardware step counter (API 19 and later). */
	public static boolean isStepCounterSupported(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
	}
}
