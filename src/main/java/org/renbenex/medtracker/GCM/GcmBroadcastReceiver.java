package org.renbenex.medtracker.GCM;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/** Receives GCM pushes and hands them, extras included, to GcmMessageHandler under a wake lock. */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setComponent(new ComponentName(context.getPackageName(), GcmMessageHandler.class.getName()));
		startWakefulService(context, service);
	}
}
