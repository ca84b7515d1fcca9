/*
 * Shows a form of tracker fields for one section and day, records the user's edits and saves them
 * in the background. onCreate reads the section, app key, title and day from the intent extras or
 * saved state, queries stored data for the section's fields on that day, and builds the list
 * adapter once the data arrives. Each edit passes through onValueChanged, which updates the shared
 * dataList and the pending-change map. Done checks the childbirth and miscarriage flags, may ask
 * for confirmation, and then HealthDataSaveTask writes the changes and finishes the activity with
 * a result.
 */
package org.renbenex.medtracker.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.adapter.MTDataDefinitionListAdapter;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTBatch;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTHealthDataUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTConfirmationDialog;
import org.renbenex.medtracker.view.MTTrackerItemsListView;

public class MTDataDrivenInputActivity extends MTBaseActivity implements View.OnClickListener {

	/**
	 * Replaced by the query result in onCreate; onValueChanged appends to it only when the edited
	 * field has no entry yet.
	 */
	private List<MTHealthData> dataList = new ArrayList<MTHealthData>();
	/**
	 * Set to a local midnight by readBundledData or onRestoreInstanceState; stays null when
	 * onCreate receives neither bundle.
	 */
	private Date mDate = null;
	private String mSection;
	private String mAppKey;
	private String mTitle;
	/**
	 * Pending edits keyed by field key, so a later edit of the same field replaces the earlier one
	 * and each field is saved at most once; its size is the changed-field count reported after
	 * saving.
	 */
	private Map<String, MTHealthData> mChangedDataMap;
	private MTDataDefinitionListAdapter ddAdapter;

	MTConfirmationDialog mConfirmationDialog;

	private String getSection() {
		return mSection;
	}

	private String getAppKey() {
		return mAppKey;
	}

	private ViewGroup formContentContainer = null;

	/**
	 * The data_changed flag is added only when at least one field was edited; with zero edits the
	 * caller gets RESULT_OK without it.
	 */
	protected void onHealthDataSaved(int changedFieldCount) {

		final Intent resultIntent = new Intent();

		setResult(RESULT_OK, resultIntent);

		if (changedFieldCount > 0) {
			resultIntent.putExtra("data_changed", true);
		}

		finishWithSuccessResult(resultIntent);
	}

	protected Date getDate() {
		return mDate;
	}

	/**
	 * Nothing happens while dataList is empty, i.e. no data was loaded and nothing was edited. A
	 * flag counts only if its latest entry is not deleted and holds true. Both flags set shows an
	 * error and saves nothing; one set asks for confirmation first; neither saves at once.
	 */
	protected void onDone(Map<String, MTHealthData> changedData) {

		mChangedDataMap = changedData;

		if (dataList != null && dataList.size() > 0) {
			final Map<String, MTHealthData> dataMap = MTHealthDataUtil.getHealthDataMapWithLatestData(dataList);

			boolean isChildBirth = dataMap.containsKey("Childbirth") && !dataMap.get("Childbirth").isDeleted()
					&& dataMap.get("Childbirth").getValueAsBoolean();

			boolean isMiscarriage = dataMap.containsKey("Miscarriage") && !dataMap.get("Miscarriage").isDeleted()
					&& dataMap.get("Miscarriage").getValueAsBoolean();

			if (isChildBirth && isMiscarriage) {
				showMessageDialog(MTValues.getString(R.string.Android_Category_Please_select_either_childbirth_or_miscarriage_but_not_both));
			} else if (isChildBirth) {
				showConfirmationDialog(MTValues.getString(R.string.Android_Category_Do_you_want_to_set_your_baby_arrival_date_to_this_day), true);
			} else if (isMiscarriage) {
				showConfirmationDialog(MTValues.getString(R.string.Android_Category_Selecting_miscarriage_will_end_tracking_for_this_pregnancyContinue), true);
			} else {
				new HealthDataSaveTask().execute();
			}
		}
	}

	protected void onCancel() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.data_driven_form);

		MTDebug.log("onCreate ");

		// Intent extras take precedence; the saved state is read only when the intent carries no
		// extras.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			MTDebug.log("extras are not null");
			readBundledData(extras);
		} else if (savedInstanceState != null)
		{
			MTDebug.log("extras are null. Passing savedInstanceState to read bundle");
			readBundledData(savedInstanceState);
		} else {
			MTDebug.log("BOTH BUNDLES ARE NULL");
		}

		getDrawerButton().setVisibility(View.GONE);
		getPreviousButton().setVisibility(View.VISIBLE);
		findViewById(R.id.btn_done).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		// Reset on every creation, so pending edits are not carried across a recreation.
		mChangedDataMap = new HashMap<String, MTHealthData>();

		formContentContainer = (ViewGroup) findViewById(R.id.formContentView);

		final MHDataDefManager ddManager = MHDataDefManager.getInstance();

		final MTTrackerItemsListView trackerItemsView = new MTTrackerItemsListView(this, ddManager.getSectionDefinitions(getSection(), getAppKey()));

		// The adapter, and with it every call to onValueChanged, exists only after this callback,
		// so edits always see the query result in dataList.
		MTQuery.getAllHealthData(MHDataDefManager.getInstance().getFieldKeys(getSection(), getAppKey()), mDate, new MTQuery.MTHealthDataListListener() {

			@Override
			public void onHealthData(List<MTHealthData> data, boolean new_data) {

				dataList = data;

				ddAdapter = new MTDataDefinitionListAdapter(MTDataDrivenInputActivity.this, getSection(), getAppKey(), MTHealthDataUtil.getHealthDataMapWithLatestData(dataList),
						new MTDataDefinitionListAdapter.OnUserInputDataChanged() {

							@Override
							public MTHealthData onUserInputDataChanged(String key, String value) {
								return onValueChanged(key, value);
							}
						});

				trackerItemsView.setAdapter(ddAdapter);
				formContentContainer.addView(trackerItemsView);
			}
		});

		setTitle(mTitle);
	}

	private void readBundledData(Bundle bundle) {
		MTDebug.log(".");
		if (bundle != null) {
			mSection = bundle.getString("section");
			mAppKey = bundle.getString("app_key");
			mTitle = bundle.getString("title");
			// A missing date reads as -1, and any value not above zero falls back to today's local
			// midnight.
			long millis = bundle.getLong("date", -1);
			if (millis > 0) {
				mDate = MTDateUtil.getLocalMidnight(millis).getTime();
			} else {
				mDate = MTDateUtil.getTodayMidnightInLocal().getTime();
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_done) {
			onDone(mChangedDataMap);
		} else if (id == R.id.btn_cancel) {
			onCancel();
		}
	}

	/**
	 * Called by the adapter for each edit. Analytics events need non-null key and value; "true" is
	 * matched ignoring case. The field's latest entry is then reused, undeleted and given the new
	 * value, or a new entry for mDate is created and appended to dataList; either way it becomes
	 * the field's pending change and is returned to the adapter.
	 */
	protected MTHealthData onValueChanged(String key, String value) {

		if (key != null && value != null) {
			if (key.equals("BCP") && value.toLowerCase().equals("true")) {
				
				List<Object> data = new ArrayList<Object>();
				data.add(new GoogleAnalyticsEvent("BCPAdd"));
				
				MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_BCP_ADD, data);
				
			}

			if (getSection() != null) {

				List<Object> data = new ArrayList<Object>();
				data.add(new GoogleAnalyticsEvent(getSection() + "Add"));
				
				MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_SECTION_ADD, data);

				if (getSection().equals("Events") && key.equals("Intercourse") && value.toLowerCase().equals("true")) {

					List<Object> eventData = new ArrayList<Object>();
					eventData.add(new GoogleAnalyticsEvent("EventAdd_Intercourse"));
					
					MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_ADD_INTERCOURSE, eventData);
				}
			}
		}

		final Map<String, MTHealthData> dataMap = MTHealthDataUtil.getHealthDataMapWithLatestData(dataList);

		MTHealthData hd = dataMap.get(key);

		if (hd == null) {
			hd = new MTHealthData(getDate(), key, value);
			dataList.add(hd);
		} else // this is a modification of an old value
		{
			hd.setDeleted(false);
			hd.setValue(value);
		}

		mChangedDataMap.put(key, hd);

		return hd;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the day is saved, so getDate() must be non-null here.
		outState.putLong("date", getDate().getTime());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
		// Overwrites the day readBundledData set, again normalised to local midnight.
		mDate = MTDateUtil.getLocalMidnight(savedInstanceState.getLong("date")).getTime();
	}

	/**
	 * OK starts a save only when doSave is true; Cancel just closes the dialog, keeping the
	 * pending edits so Done can be pressed again.
	 */
	private void showConfirmationDialog(String confirmText, final boolean doSave) {

		MTConfirmationDialog.Confirm(this, null, confirmText, MTValues.getString(R.string.General_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				if (doSave) {
					new HealthDataSaveTask().execute();
				}
			}
		}, MTValues.getString(R.string.General_Cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		});
	}

	/**
	 * Shows a toast, writes the pending changes off the main thread, then finishes the activity on
	 * the main thread.
	 */
	private class HealthDataSaveTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			MTViewUtil.showToast(MTDataDrivenInputActivity.this, getString(R.string.Android_Category_Saving_data8230));
		}

		@Override
		protected Void doInBackground(Void... args) {

			final List<MTHealthData> hdList = MTHealthDataUtil.getHealthDataList(mChangedDataMap);

			// len is fixed before the loop so the entries appended below are not visited: they are
			// already marked deleted and would otherwise trigger further queries.
			final int len = hdList.size();

			for (int i = 0; i < len; i++) {
				MTHealthData hd = hdList.get(i);

				// a deleted entry also deletes every stored entry of that field on the same day
				if (hd.isDeleted()) {
					List<MTHealthData> savedEntries = DBQuery.queryAll(hd.getFieldId(), hd.getDate());

					if (savedEntries.size() > 0) {
						for (MTHealthData savedEntry : savedEntries) {
							savedEntry.setDeleted(true);
						}
						hdList.addAll(savedEntries);
					}
				}
			}

			MTBatch.save(hdList);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			onHealthDataSaved(mChangedDataMap.size());
		}
	}
}
