/*
 * Delivers GCM pushes through HWHost.push and checks what reaches the notification manager, the
 * cache in MTGCMNotificationManager and the analytics hits in Tracker.HITS. A push with only
 * mp_message is shown with the app name as its title, is not cached and leaves the wake lock
 * released. A push whose mh names a module is cached unread at the head of the list and counted
 * once as an ActOnNotificationAlert hit; tapping it opens that module in HWMainActivity. A push
 * with an empty mh is shown but not cached.
 */
package org.renbenex.medtracker.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.google.android.gms.analytics.Tracker;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTUser;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.heartwell.activity.HWMainActivity;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

/** A GCM push as Android delivers it: GcmBroadcastReceiver → GcmMessageHandler → a posted notification. */
@RunWith(RobolectricTestRunner.class)
public class GcmPushTest {
	@BeforeClass
	public static void startServer() {
		HWTestSupport.startServer(null);
	}

	private final HWHost host = new HWHost();

	@Test
	public void plainPushShowsItsTextUncachedAndReleasesTheWakeLock() throws Exception {
		// The cache may already hold entries, so sizes are compared to this count instead of to
		// zero.
		int cached = MTGCMNotificationManager.getInstance().getNotifications().size();

		HWHost.push(new JSONObject().put("mp_message", "Check your pressure"));
		host.settle();

		List<Notification> shown = shadowOf(HWHost.notifications()).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Heart Well", shadowOf(shown.get(0)).getContentTitle());
		assertEquals("Check your pressure", shadowOf(shown.get(0)).getContentText());
		// The latest wake lock must no longer be held once the push has been handled.
		assertFalse("wake lock released", ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(cached, MTGCMNotificationManager.getInstance().getNotifications().size());
	}

	@Test
	public void modulePushIsCachedFirstAndItsTapOpensTheModule() throws Exception {
		// Setup and an anonymous account let the tap open the main screen instead of onboarding.
		MTPreferenceUtil.setSetupComplete();
		MTAccountManager.getInstance().setAccount(new MTAccount(MTUser.anonymousUser("1"), null));
		int cached = MTGCMNotificationManager.getInstance().getNotifications().size();

		HWHost.push(new JSONObject().put("alert", "New tip").put("mh", "{\"name\":\"Settings\",\"path\":\"settings\"}"));
		// An mh of {} names no module, so this push must be shown but not cached.
		HWHost.push(new JSONObject().put("alert", "Nothing to open").put("mh", "{}"));
		host.settle();

		assertEquals("both shown, each under its own id", 2, shadowOf(HWHost.notifications()).getAllNotifications().size());
		List<MTGCMNotification> list = MTGCMNotificationManager.getInstance().getNotifications();
		assertEquals("only the one with a module is kept", cached + 1, list.size());
		// The newest cached entry is at index 0.
		assertEquals("New tip", list.get(0).getNotificationBody());
		assertFalse(list.get(0).isRead());
		int alerts = 0;
		// Only hits whose action is ActOnNotificationAlert are counted; the module push must
		// produce exactly one.
		for (Map<String, String> hit : Tracker.HITS) {
			alerts += "ActOnNotificationAlert".equals(hit.get("action")) ? 1 : 0;
		}
		assertEquals(1, alerts);

		// Taps the posted notification whose text is New tip.
		host.steps("notification:New tip");

		assertEquals(HWMainActivity.class, host.current().getClass());
		// The Settings module sets the main screen's title.
		assertEquals("Settings", host.current().getTitle());
	}
}
