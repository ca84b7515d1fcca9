package org.renbenex.medtracker.activity.fragment;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;

/**
 * Home screen base. On each start it downloads the fields of getFieldIDsToDownload() for the day of
 * getCurrentDate(), then calls updateUI on the UI thread, after the subclass's onStart has run.
 */
public abstract class MTHomeFragment extends MTFragment {

	public abstract List<String> getFieldIDsToDownload();

	public abstract Date getCurrentDate();

	public abstract void updateUI();

	@Override
	public void onStart() {
		super.onStart();
		Date day = MTDateUtil.getLocalMidnight(getCurrentDate().getTime()).getTime();
		MTQuery.getAllHealthData(getFieldIDsToDownload(), day, new MTQuery.MTHealthDataListListener() {
			@Override
			public void onHealthData(List<MTHealthData> data, boolean new_data) {
				// Posted, so it runs after the subclass's onStart even when the data comes at once.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (isAdded() && getView() != null) {
							updateUI();
						}
					}
				});
			}
		});
	}
}
