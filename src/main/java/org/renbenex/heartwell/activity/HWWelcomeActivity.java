/*
 * Setup flow that asks for gender and date of birth, shows a single profile onboarding fragment,
 * and marks setup complete once all fragments finish. Parts that registered a listener are told to
 * refresh when the user preferences have loaded.
 */
package org.renbenex.heartwell.activity;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.heartwell.fragments.HWProfileOnboardingFragment;
import org.renbenex.medtracker.activity.MTSetupListActivity;
import org.renbenex.medtracker.activity.fragment.MTSetupFragment;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class HWWelcomeActivity extends MTSetupListActivity {

	public interface DataLoadedListener{
		public void refreshData();
	}

	/**
	 * Registration order is notification order. Duplicates are kept and notified twice, and the
	 * list is emptied only in onDestroy.
	 */
	private List<DataLoadedListener> dataLoadedListeners = new ArrayList<DataLoadedListener>();

	@Override
	public void onCreate(Bundle bundle){
		super.onCreate(bundle);
		initUserPrefs();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		
		dataLoadedListeners.clear();
	}

	@Override
	public List<String> getAppUserPreferences(){
		List<String> field_names = new ArrayList<String>();
		field_names.add("Gender");
		field_names.add("Date of birth");
		return field_names;
	}

	/**
	 * Calls every registered listener on the calling thread, in the order they registered.
	 */
	@Override
	public void appUserPreferencesLoaded(){
		for (DataLoadedListener listener : dataLoadedListeners) {
			listener.refreshData();
		}
	}

	@Override
	public void onFinishAllFragments(){
		MTPreferenceUtil.setSetupComplete();
	}

	@Override
	public List<MTSetupFragment> getSetupFragments() {
		List<MTSetupFragment> fragments = new ArrayList<MTSetupFragment>();

		fragments.add(new HWProfileOnboardingFragment());

		return fragments;
	}

	public void registerDataLoadedListener(DataLoadedListener theListener){
		dataLoadedListeners.add(theListener);
	}

}
