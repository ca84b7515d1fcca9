/*
 * Screen for entering one blood pressure reading. Each edit of the systolic or diastolic field is
 * passed whole to the view model. Parsed values come back through the view-interface methods,
 * which store them and show the Add action only while both lie in 20 to 300. Add hides the
 * keyboard, saves the reading in the background when valid, and closes the screen. After the save,
 * record counts and the reading's range go to Mixpanel and to an internal event. The reading's
 * date comes from the launching intent's extras or, failing that, from the saved state.
 */
package org.renbenex.heartwell.activity.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.heartwell.R;
import org.renbenex.heartwell.fragments.viewmodel.HWBloodPressureEntryViewModel;
import org.renbenex.medtracker.MTBloodPressureManager;
import org.renbenex.medtracker.activity.FullScreenAdapter;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.analytics.MTMixPanelManager;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dataentry.model.MTBloodPressureData;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.mixpanel.bloodpressure.BPEvent;
import org.renbenex.medtracker.util.MTValues;

public class HWBloodPressureEntryActivity extends MTBaseActivity implements HWBloodPressureEntryViewModel.HWBloodPressureEntryView{

	private TextView tvAdd;
	private EditText etSystolicData,etDiastolicData;
	private Date mDate;
	private String mTitle;
	private RelativeLayout mSystolicContainer,mDiastolicContainer;
	protected HWBloodPressureEntryViewModel mViewModel;

	//Intial
	private int systolicValueInt = 0,diastolicValueInt =0;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_heart_well_blood_pressure_entry);

		final Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		etSystolicData = (EditText) this.findViewById(R.id.tv_systolic_value);
		etSystolicData.requestFocus();
		etDiastolicData = (EditText) this.findViewById(R.id.tv_diastolic_value);

		mSystolicContainer = (RelativeLayout) this.findViewById(R.id.sysolic_container);
		mDiastolicContainer = (RelativeLayout) this.findViewById(R.id.diastolic_container);

		// Tapping anywhere in a value's row moves focus to that row's field.
		mSystolicContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSystolicData.requestFocus();
			}
		});

		mDiastolicContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etDiastolicData.requestFocus();
			}
		});

		MTDebug.log("onCreate ");
		// Intent extras take priority over saved state; with neither, mTitle and mDate stay null.
		if (extras != null) {
			MTDebug.log("extras are not null");
			readBundledData(extras);
		}

		else if (savedInstanceState != null) {
			MTDebug.log("extras are null. Passing savedInstanceState to read bundle");
			readBundledData(savedInstanceState);
		}

		else {
			MTDebug.log("BOTH BUNDLES ARE NULL");
		}

		setTitle(mTitle);

		tvAdd = getDecoratedTextView(this);
		tvAdd.setText(MTValues.getString(R.string.General_Add));
		// INVISIBLE keeps the action's space, and it stays hidden until both values pass
		// isDataValid.
		tvAdd.setVisibility(View.INVISIBLE);
		tvAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				add();
			}
		});
		addActionItem(tvAdd);

		FullScreenAdapter.assistActivity(this);
		// Runs after the fields are looked up, since it attaches watchers to them.
		configureViewModel();
	}

	private void configureViewModel() {

		mViewModel = new HWBloodPressureEntryViewModel(this);

		etSystolicData.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The whole current text is sent after every change, including an empty string
				// when the field is cleared.
				mViewModel.onSystolicValueEntry(s.toString());
			}
		});

		etDiastolicData.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mViewModel.onDiastolicValueEntry(s.toString());
			}
		});
	}

	private void readBundledData(Bundle savedInstance){
		MTDebug.log(".");
		if(savedInstance==null)return;

		mTitle = (MTValues.getString(R.string.BPView_Blood_Pressure));

		// getLong yields 0 when the key is absent, so a missing or non-positive date falls back to
		// now.
		long millis = savedInstance.getLong("date");
		if(millis > 0){
			mDate = new Date(millis);
		}else{
			mDate = new Date();
		}

	}

	@Override
	public void finish(){
		super.finish();

		// The keyboard is hidden after super.finish() for any view that still holds focus.
		View v = this.getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public void showHiddenContent(){
		// Visibility changes only when it differs from the target state.
		if (tvAdd.getVisibility() != View.VISIBLE) {
			tvAdd.setVisibility(View.VISIBLE);
		}
	}

	public void hideContent(){
		if (tvAdd.getVisibility() == View.VISIBLE) {
			tvAdd.setVisibility(View.INVISIBLE);
		}
	}

	private void add(){
		View v = this.getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		// An invalid reading closes the screen without saving.
		if (isDataValid()) {
			save();
		}
		finish();
	}

	protected  void save(){
		// Reading is stamped with the date the screen was opened for.
		MTBloodPressureData data = new MTBloodPressureData(mDate);
		// These are the last values stored by the validate methods, not the raw field text.
		data.setSystolicValue(systolicValueInt);
		data.setDiastolicValue(diastolicValueInt);
		data.saveInBackground(new MHCallback() {
			@Override
			public void done() {
				// Counted inside the save callback, after the save completes, so both totals
				// include the new reading.
				int totalBloodPressureData = DBQuery.getCount("Blood Pressure");
				int totalBloodPressureThisMonthData = DBQuery.getCountThisMonth("Blood Pressure");

				MTBloodPressureManager.BLOODPRESSURERANGE range = MTBloodPressureManager.getInstance().getBloodPressureRange(systolicValueInt,diastolicValueInt);
				// Ranges other than these four leave the label empty.
				String event_range = "";
				if(range.equals(MTBloodPressureManager.BLOODPRESSURERANGE.NORMAL)){
					event_range = "normal";
				}
				else if(range.equals(MTBloodPressureManager.BLOODPRESSURERANGE.PRE)){
					event_range = "pre";
				}
				else if(range.equals(MTBloodPressureManager.BLOODPRESSURERANGE.HIGH1)){
					event_range = "high1";
				}
				else if(range.equals(MTBloodPressureManager.BLOODPRESSURERANGE.HIGH2)){
					event_range = "high2";
				}
				MTMixPanelManager.getInstance().trackUpdatedProfileProperty("Blood Pressure", totalBloodPressureData, totalBloodPressureThisMonthData);
				List<Object> eventData = new ArrayList<Object>();
				eventData.add(new BPEvent(systolicValueInt, diastolicValueInt, event_range, totalBloodPressureData, totalBloodPressureThisMonthData));
				MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.DATA_ENTRY_BPENTRY, eventData);
			}

		});
	}

	public void checkShouldDisplaySave(){
		if (isDataValid()) {
			showHiddenContent();
		}else {
			hideContent();
		}
	}

	/**
	 * Both bounds are inclusive: 120/80 passes, 310/80 fails on systolic, and an empty field
	 * parses to 0 and fails.
	 */
	public boolean isDataValid(){
		return systolicValueInt >= 20 && systolicValueInt <=300 &&
				diastolicValueInt >=20 && diastolicValueInt <=300;
	}

    @Override
    public void validateAndSaveSystolicValue(String systolicString) {
        // Input is trimmed first, so " 125 " gives 125. Blank, non-numeric or out-of-int-range
        // text throws NumberFormatException and resets the value to 0, which fails validation.
        try {
            systolicValueInt = Integer.parseInt(systolicString.trim());
        } catch (NumberFormatException ex) {
            MTDebug.log("Exception "+ex.getMessage());
            systolicValueInt = 0;
        }
        // Every parsed value re-evaluates whether Add is shown.
        checkShouldDisplaySave();

    }

    @Override
    public void validateAndSaveDiastolicValue(String diastolicString) {
        try {
            diastolicValueInt = Integer.parseInt(diastolicString.trim());
        } catch (NumberFormatException ex) {
            MTDebug.log("Exception "+ex.getMessage());
            diastolicValueInt = 0;
        }
        checkShouldDisplaySave();
    }
}
