/*
 * Shows the notification screen: on creation it sets the reminder-notifications title and installs
 * a newly created MTGCMNotificationFragment through setFragment as the page content.
 */
package org.renbenex.medtracker.activity;

import android.os.Bundle;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTGCMNotificationFragment;
import org.renbenex.medtracker.util.MTValues;

public class MTNotificationActivity extends MTBaseActivity
{


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setTitle(MTValues.getString(R.string.Reminder_Notifications));
		
		final MTGCMNotificationFragment notificationFragment = new MTGCMNotificationFragment();
		
		setFragment(notificationFragment);
	}
}
