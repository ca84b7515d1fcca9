/*
 * Main container screen. On creation it registers an analytics spot-view receiver and starts a
 * background query of all blood pressure records. It opens the home screen when the inherited
 * needGotoHome flag is set, and tints the action bar's up arrow white. On destruction it
 * unregisters that same receiver and stores the current time as the latest launch date.
 */
package org.renbenex.heartwell.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.heartwell.R;
import org.renbenex.heartwell.navigation.HWNavigation;
import org.renbenex.heartwell.util.HWPreferenceUtil;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTAnalyticsUtil;

public class HWMainActivity extends MTBaseContainerActivity {

	MTAnalyticsUtil.TNBroadcastReceiver mTNReceiver;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hands the page views of this screen and of the ones it opens to the TN spot views.
		mTNReceiver = new MTAnalyticsUtil.TNBroadcastReceiver() {
			@Override
			public Map<String, String> getSpotViewParams() {
				return null;
			}
		};
		// Registered here and unregistered in onDestroy with the same instance, so the field must
		// keep this reference.
		MTAnalyticsUtil.registerTNSpotViewBroadcastReceiver(mTNReceiver);

		new MHAsyncTask<List<MTHealthData>>(){

			@Override
			public List<MTHealthData> doInBackground() {
				return DBQuery.queryAll("Blood Pressure");
			}

			@Override
			public void onPostExecute(List<MTHealthData> result) {
				MTDebug.log("Query all blood pressure data");
			}

		}.execute();

		if (needGotoHome) {
			HWNavigation.showHome(this);
		}

		// SRC_ATOP keeps the arrow's shape and replaces only its colour with white.
		Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);

	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		MTAnalyticsUtil.unregisterTNSpotViewBroadcastReceiver(mTNReceiver);
		// Stamped on destroy, so the stored date is the moment this screen last closed.
		HWPreferenceUtil.setLatestLaunchDate(new Date());
	}

	public void setFragment(MTFragment fragment){
		super.setFragment(fragment);
	}

}
