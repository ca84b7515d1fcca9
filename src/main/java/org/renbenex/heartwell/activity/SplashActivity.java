/*
 * Splash screen that, on top of the shared splash flow, marks the first run from its background
 * task. It configures Mixpanel super properties once per process after analytics start, and
 * registers the app's debug fragment.
 */
package org.renbenex.heartwell.activity;

import android.os.Bundle;

import org.renbenex.heartwell.analytics.config.HWMixPanelSuperPropertiesConfig;
import org.renbenex.heartwell.fragments.HWDebugFragment;
import org.renbenex.medtracker.activity.MTSplashActivity;
import org.renbenex.medtracker.debug.MTDebugManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

public class SplashActivity extends MTSplashActivity {

	/**
	 * Static, so it outlives this activity and holds for every later splash in the same process.
	 */
	private static boolean mMixPanelRegistered = false;
	
	@Override 
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	@Override
	public MTSplashActivityBackgroundTask getBackgroundTask() {
		return new MTSplashActivityBackgroundTask() {
			@Override
			public void runOnBackground() { 
				
				if(MTPreferenceUtil.isFirstRun())
					doFirstRunInitialization();
				
			}
		};
	}

	private void doFirstRunInitialization() {

		MTPreferenceUtil.markFirstRun();

	}

	@Override
	public void migratePreferenceUtils() {
	}

	@Override
	public void readMetaData(MetaDataReadCompletionListener listener) {

	}

	@Override
	protected void initializeAnalytics() {
		// Base analytics are set up first, then the Mixpanel config is applied.
		super.initializeAnalytics();

		registerMixPanelObservers();
	}

	protected void registerMixPanelObservers(){
		// Only the first call in a process configures Mixpanel; later calls do nothing.
		if(!mMixPanelRegistered){
			mMixPanelRegistered=true;
			new HWMixPanelSuperPropertiesConfig().configureMixpanel();
		}
	}
	
	@Override
	protected void customInit(){
		// The debug entry is listed under the app name followed by " Debug Features".
		MTDebugManager.getInstance().registerDebugFragmentClass(MTValues.getAppName()+" Debug Features", HWDebugFragment.class);
	}
}
