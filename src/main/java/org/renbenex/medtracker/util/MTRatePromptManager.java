package org.renbenex.medtracker.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.navigation.MTNavigation;

/**
 * Asks the user to rate the app once the usage count (splash launches) has passed the threshold from
 * MTAdminControlManager, then moves the threshold on. MTAppUsageAnalyticsIntentService broadcasts each use.
 */
public class MTRatePromptManager {

	public static final String ACTION_APP_OPENED = "org.renbenex.medtracker.APP_OPENED";

	private static MTRatePromptManager instance;
	private BroadcastReceiver receiver;

	public static synchronized MTRatePromptManager getInstance() {
		if (instance == null) {
			instance = new MTRatePromptManager();
		}
		return instance;
	}

	/** Registers once; later calls (each server config answer) do nothing. */
	public synchronized void registerRatePromptBroadcastReceiver() {
		if (receiver != null) {
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				promptIfDue();
			}
		};
		LocalBroadcastManager.getInstance(MTApp.getContext()).registerReceiver(receiver, new IntentFilter(ACTION_APP_OPENED));
	}

	private void promptIfDue() {
		MTAdminControlManager admin = MTAdminControlManager.getInstance();
		// "Past" rather than "at": setNextPromptThreshold leaves a threshold equal to the count as
		// it is, so prompting at equality would prompt twice.
		if (MTPreferenceUtil.getUsageCount() <= admin.getRatePromptThreshold() || MTApp.getCurrentActivity() == null) {
			return;
		}
		admin.setNextPromptThreshold();
		MTNavigation.prompt(MTValues.getString(R.string.b_rate_prompt_title), MTValues.getString(R.string.b_rate_prompt_message),
				MTValues.getString(R.string.b_rate_prompt_rate), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MTBaseActivity activity = MTApp.getCurrentActivity();
						if (activity != null) {
							MTAuthRouter.displayApplicationDownloadPage(activity, MTValues.getPackageName());
						}
					}
				}, MTValues.getString(R.string.b_rate_prompt_later), null);
	}
}
