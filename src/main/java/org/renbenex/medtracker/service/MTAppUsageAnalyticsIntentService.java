package org.renbenex.medtracker.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.renbenex.medtracker.analytics.cohort.MTEngagedCohortManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTRatePromptManager;

/**
 * Started by the splash on every launch: counts the use for the rate prompt, then lets the prompt
 * and the engaged-cohort manager look at the counts (app opens are counted by MTApp.handleAppOpen).
 */
public class MTAppUsageAnalyticsIntentService extends IntentService {

	public MTAppUsageAnalyticsIntentService() {
		super("MTAppUsageAnalyticsIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		MTPreferenceUtil.incrementUsageCount();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(MTRatePromptManager.ACTION_APP_OPENED));
		MTEngagedCohortManager.getSharedManager().updateEngagedStatus();
	}
}
