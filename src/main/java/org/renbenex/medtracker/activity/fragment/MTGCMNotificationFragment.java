/*
 * Shows the notifications that MTGCMNotificationManager holds as one untitled menu section, and
 * builds the list again on every resume and after every tap. Each row shows the body, or the title
 * when the body is null. A tap marks that notification read, builds the list again so the row
 * loses its dot, and then routes home with the notification's module serialized as JSON text.
 */
package org.renbenex.medtracker.activity.fragment;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.GCM.MTGCMNotification;
import org.renbenex.medtracker.GCM.MTGCMNotificationManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTListView;
import org.renbenex.medtracker.view.listview.MTBaseMenuItem;

/**
 * The received notifications, newest first, unread ones marked with a dot. A tap marks the
 * notification read and opens its module the way a tray tap does: the home route carrying the module.
 */
public class MTGCMNotificationFragment extends MTFragment {

	public MTGCMNotificationFragment() {
		setTitle(MTValues.getString(R.string.Reminder_Notifications));
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_menu_list;
	}

	@Override
	public void onResume() {
		super.onResume();
		showNotifications();
	}

	private void showNotifications() {
		List<MTBaseMenuItem> items = new ArrayList<MTBaseMenuItem>();
		for (final MTGCMNotification notification : MTGCMNotificationManager.getInstance().getNotifications()) {
			// An empty body is still shown; only a null body falls back to the title.
			String text = notification.getNotificationBody() != null ? notification.getNotificationBody()
					: notification.getNotificationTitle();
			items.add(new MTBaseMenuItem((notification.isRead() ? "" : "\u2022 ") + text, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MTGCMNotificationManager.getInstance().markAsRead(notification.getNotificationId());
					// The list is rebuilt at once so the dot goes away before routing, and
					// onResume rebuilds it again on return.
					showNotifications();
					MTAuthRouter.fireHomeIntent(getActivity(), notification.getModule().toJSON().toString());
				}
			}));
		}
		((MTListView) findViewById(R.id.menu_list)).setListItems(
				Collections.singletonList(new MTListView.MTMenuSectionItem(null, items)));
	}
}
