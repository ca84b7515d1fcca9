package org.renbenex.medtracker.service;

import android.app.IntentService;
import android.content.Intent;

import org.renbenex.medtracker.analytics.cohort.MTEngagedCohortManager;

/**
 * Started by the splash on every launch: lets the engaged-cohort manager see whether the user has
 * become engaged (app opens and usage are counted by MTApp.handleAppOpen).
 */
public class MTAppUsageAnalyticsIntentService extends IntentService {

	public MTAppUsageAnalyticsIntentService() {
		super("MTAppUsageAnalyticsIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		MTEngagedCohortManager.getSharedManager().updateEngagedStatus();
	}
}
