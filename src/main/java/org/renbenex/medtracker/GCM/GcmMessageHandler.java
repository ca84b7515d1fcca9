/*
 * Turns each incoming push message into a system notification on the IntentService worker thread.
 * Messages carrying mp_message are shown as plain text. All others become an MTGCMNotification,
 * and its optional mh extra is parsed as JSON into an attached MTModule. A parsed module from a
 * payload longer than two characters, whose notification is at most 30 days old, is also cached
 * and reported as an analytics event. Both paths end by releasing the wake lock held for
 * GcmBroadcastReceiver.
 */
package org.renbenex.medtracker.GCM;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.notification.MTNotificationListManager;
import org.renbenex.medtracker.notification.MTNotificationUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;

public class GcmMessageHandler extends IntentService {
	
	String msgTitle;
	
	public GcmMessageHandler() {
		super("GcmMessageHandler");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		
		// The branch is chosen by key presence alone; this path attaches no module to the
		// notification.
		if(intent.getExtras().containsKey("mp_message")){

			String mp_message = intent.getExtras().getString("mp_message");
			
			
			int notificationId = MTNotificationListManager.getUniqueNotificationId();
			
			MTNotificationUtil.showNotification(notificationId, MTValues.getAppName(), mp_message,
					R.drawable.ic_header, R.drawable.ic_header,null,null);
			// Each branch releases the wake lock itself, since the two paths share no common exit.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
			
		} else {

			MTGCMNotification noti = new MTGCMNotification();
			
			
			String alert = extras.getString("alert");
			
	        MTModule module = null;
	        
			// A malformed mh string is only printed; module stays null and the notification is
			// still shown without it.
			try {
				if(extras.getString("mh")!=null){
					JSONObject jsonMH = new JSONObject(extras.getString("mh"));
					module = new MTModule(jsonMH);
				}
					
	        } catch (JSONException e) {
				e.printStackTrace();
			}
			
			int notificationId = MTNotificationListManager.getUniqueNotificationId();
	        
	        noti.setModule(module);
			noti.setNotificationTitle(MTValues.getAppName());
			noti.setNotificationBody(alert);		
			noti.setNotificationId(notificationId);
			noti.setRead(false);
			
			
			// only a non-empty module payload is kept in the notification cache
			if (module != null && extras.getString("mh").length()>2){
				
				//check created date
				
				Calendar today = Calendar.getInstance();
				// The length check above excludes "{}", which is two characters long: it parses
				// into a module, but that notification is shown without being cached.
				Calendar created = Calendar.getInstance();
				
				created.setTimeInMillis(noti.getCreatedTime());
				
				// Whole days between now and the notification's recorded creation time; 30 or
				// fewer passes the check below.
				long daysAgo = MTDateUtil.getDifferenceInDays(today, created);
				
				if (daysAgo <= 30){
					// created within the last 30 days: add to the cache
					MTGCMNotificationManager.getInstance().addNotificationToCache(noti);
					
					//send analytics event
					List<Object> eventData = new ArrayList<Object>();
					eventData.add(new GoogleAnalyticsEvent("ui_action", "ActOnNotificationAlert", "ForumNotification"));
					MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_ACT_NOTIFICATION_ALERT, eventData);
					
				}
			}

			
			// Runs whether or not the notification was cached, passing the module along even when
			// it is null.
			MTNotificationUtil.showNotification(notificationId, MTValues.getAppName(), alert,R.drawable.ic_header, R.drawable.ic_header,module,null);
			
			
	    	MTDebug.log("GCM Received : (" + messageType + ")  " + extras.getString("title"));

			// Release the wake lock provided by the WakefulBroadcastReceiver.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}
}
