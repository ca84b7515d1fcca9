package org.renbenex.medtracker.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.model.modules.MTModule;

/** Posts system notifications that open the app when tapped. */
public class MTNotificationUtil {

	public static final String CHANNEL_ID = "heartwell_notifications";
	/** Extra on the tap intent: the module's JSON string, when the push had one. */
	public static final String EXTRA_MODULE = "module";

	/**
	 * Shows (or replaces) notification id. The tap opens the app's launcher activity with the
	 * module JSON (if any) and extras (may be null) on its intent.
	 */
	@SuppressWarnings("deprecation")
	public static void showNotification(int notificationId, String title, String text, int smallIconRes,
			int largeIconRes, MTModule module, Bundle extras) {
		Context context = MTApp.getContext();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent tap = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (tap == null) {
			tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		}
		if (module != null) {
			tap.putExtra(EXTRA_MODULE, module.toJSON().toString());
		}
		if (extras != null) {
			tap.putExtras(extras);
		}
		PendingIntent pending = PendingIntent.getActivity(context, notificationId, tap,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(smallIconRes)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconRes))
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pending)
				.setAutoCancel(true);
		manager.notify(notificationId, builder.build());
	}
}
