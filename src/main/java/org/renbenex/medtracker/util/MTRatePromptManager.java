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
import org.renbenex.medtracker.activity.MTSplashActivity;
import org.renbenex.medtracker.navigation.MTNavigation;

/**
 * Asks the user to rate the app once the usage count (splash launches) reaches the threshold from
 * MTAdminControlManager, then moves the threshold on. MTAppUsageAnalyticsIntentService broadcasts each use. The
 * prompt waits for a screen the user stays on (not the splash, which closes on its own).
 */
public class MTRatePromptManager {

	public static final String ACTION_APP_OPENED = "org.renbenex.medtracker.APP_OPENED";

	private static MTRatePromptManager instance;
	private BroadcastReceiver receiver;
	private boolean pending;

	public static synchronized MTRatePromptManager getInstance() {
		if (instance == null) {
			instance = new MTRatePromptManager();
		}
		return instance;
	}

	/**
	 * Registers once; later calls (each server config answer) do nothing. The first call also checks
	 * the open that started this process, which came before the config and so before the receiver.
	 */
	public synchronized void registerRatePromptBroadcastReceiver() {
		if (receiver != null) {
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				checkUsage();
			}
		};
		LocalBroadcastManager.getInstance(MTApp.getContext()).registerReceiver(receiver, new IntentFilter(ACTION_APP_OPENED));
		checkUsage();
	}

	private void checkUsage() {
		MTAdminControlManager admin = MTAdminControlManager.getInstance();
		// Sets the default threshold and step when none is stored yet.
		admin.getRatePromptThreshold();
		// A threshold the count has passed moves on; one equal to the count stays, and this is the use
		// that reaches it. So the prompt comes at the threshold, once.
		admin.setNextPromptThreshold();
		if (MTPreferenceUtil.getUsageCount() == admin.getRatePromptThreshold()) {
			pending = true;
			showIfPending(MTApp.getCurrentActivity());
		}
	}

	/** Called by MTApp.registerCurrentActivity (each resumed screen). */
	public void showIfPending(MTBaseActivity activity) {
		if (!pending || activity == null || activity.isFinishing() || activity instanceof MTSplashActivity) {
			return;
		}
		pending = false;
		MTNavigation.prompt(MTValues.getString(R.string.rate_prompt_title), MTValues.getString(R.string.rate_prompt_message),
				MTValues.getString(R.string.rate_prompt_rate), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MTBaseActivity activity = MTApp.getCurrentActivity();
						if (activity != null) {
							MTAuthRouter.displayApplicationDownloadPage(activity, MTValues.getPackageName());
						}
					}
				}, MTValues.getString(R.string.rate_prompt_later), null);
	}
}
