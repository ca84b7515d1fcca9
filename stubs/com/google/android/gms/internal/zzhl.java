// Stand-in for an obfuscated internal Google Play services helper (outside code): posts a Runnable to the main thread.
package com.google.android.gms.internal;

import android.os.Handler;
import android.os.Looper;

public class zzhl {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void runOnUiThread(Runnable runnable) {
		MAIN.post(runnable);
	}
}
