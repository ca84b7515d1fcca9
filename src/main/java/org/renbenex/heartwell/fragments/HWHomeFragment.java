/*
 * Home screen that shows today's blood pressure reading and uses home-specific colours while
 * visible. onStart binds the views and creates the view model, which answers a tap on the entry
 * circle by calling back goToBPEntry. onResume calls updateUI, which recolours the bars, sets up
 * the circle and fills the reading panel from the latest stored record. onPause puts the default
 * bar colours back. Only the blood pressure field is requested for download.
 */
package org.renbenex.heartwell.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.internal.zzhl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.renbenex.heartwell.R;
import org.renbenex.heartwell.fragments.viewmodel.HWHomeFragmentViewModel;
import org.renbenex.heartwell.navigation.HWNavigation;
import org.renbenex.heartwell.view.HWBloodPressureHomeEntryView;
import org.renbenex.medtracker.MTBloodPressureManager;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.activity.fragment.MTHomeFragment;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dataentry.model.MTBloodPressureData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.brand.MTBrandTextView;

public class HWHomeFragment extends MTHomeFragment implements HWHomeFragmentViewModel.HWHomeFragmentView {
    private HWBloodPressureHomeEntryView mBloodEntryView;

    private HWHomeFragmentViewModel mViewModel;

    private LinearLayout mNoEntryContainer;
    private LinearLayout mHasEntryContainer;
    private TextView mSystolicValue;
    private TextView mDiastolicValue;
    private TextView mEntryTime;

    @Override
    public void onStart() {
        super.onStart();

        // Views are looked up again on each onStart, so the fields point at the current view
        // hierarchy; updateUI relies on them being bound, and onResume follows onStart in the
        // lifecycle.
        mBloodEntryView = (HWBloodPressureHomeEntryView) findViewById(R.id.blood_entry_circle);

        mNoEntryContainer = (LinearLayout) findViewById(R.id.no_entry_yet_container);
        mHasEntryContainer = (LinearLayout) findViewById(R.id.has_entry_container);
        mSystolicValue = (TextView) findViewById(R.id.tv_systolic_value);
        mDiastolicValue = (TextView) findViewById(R.id.tv_diastolic_value);
        mEntryTime = (TextView) findViewById(R.id.entry_hour);

        configureViewModel();
        // The click listener calls into mViewModel, which configureViewModel has just created.
        setupEntryListener();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        //tab bar and action bar color reset
        resetTabbarAndActionBar();
    }

    /**
     * The view model receives this fragment as its view and calls back through HWHomeFragmentView
     * methods such as goToBPEntry.
     */
    private void configureViewModel() {
        mViewModel = new HWHomeFragmentViewModel(this);
    }

    @Override
    public void goToBPEntry() {
        // Opens blood pressure editing at the current moment.
        HWNavigation.editBloodPressure(getActivity(), new Date());
    }

    private void setupEntryListener() {
        mBloodEntryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.onBPCircleClicked();
            }
        });
    }

    /**
     * The host activity must be both an MTBaseContainerActivity and an MTBaseActivity, and its
     * top-left title an MTBrandTextView, or these casts throw ClassCastException.
     */
    private void resetTabbarAndActionBar() {
        ((MTBaseContainerActivity) getActivity()).resetDefaultMenuColor();
        ((MTBaseActivity) getActivity()).resetActionBarBackgroundColor();
        //set title text color to normal
        ((MTBrandTextView) ((MTBaseActivity) getActivity()).getTopLeftAppTitle()).resetBrandingColor();
        //set status bar color to normal
        ((MTBaseActivity) getActivity()).resetStatusBarBackgroundColor();
    }


    /*****************************************************************************************************
     * Customization
     *****************************************************************************************************/

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_home;
    }

    /**
     * Override this method to customize the list of field names to download during MTLoad
     */
    @Override
    public List<String> getFieldIDsToDownload() {
        // A single-element list, so only blood pressure records are fetched when data loads.
        List<String> field_names = new ArrayList<String>();


        field_names.add("Blood Pressure");

        return field_names;
    }

    @Override
    public Date getCurrentDate() {
        // Returns the last second of today in local time: local midnight, plus one day, minus one
        // second gives 23:59:59 of the current day, so any moment earlier today falls at or before
        // it.
        Calendar cal_today = Calendar.getInstance();
        cal_today = MTDateUtil.getLocalMidnight(cal_today);
        cal_today.add(Calendar.DAY_OF_MONTH, 1);
        cal_today.add(Calendar.SECOND, -1);
        return cal_today.getTime();
    }

    @Override
    public void updateUI() {
        // Colour changes run on the UI thread and are skipped when the fragment is detached, since
        // getActivity() is then null.
        zzhl.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (HWHomeFragment.this.getActivity() != null) {
                    ((MTBaseActivity) HWHomeFragment.this.getActivity()).setStatusBarColor(MTValues.getColor(R.color.hw_home_status_bar_color));
                    ((MTBaseContainerActivity) HWHomeFragment.this.getActivity()).updateMenuColor(MTValues.getColor(R.color.hw_home_tab_bar_color));
                    ((MTBaseActivity) HWHomeFragment.this.getActivity()).setActionBarBackgroundColor(MTValues.getColor(R.color.hw_home_action_bar_color));
                    // get top left app title and update the title bar text color
                    ((MTBrandTextView) ((MTBaseActivity) HWHomeFragment.this.getActivity()).getTopLeftAppTitle()).setForceUpdateColor(MTValues.getColor(R.color.hw_home_action_bar_title_text_color));
                }
            }
        });
        // Posting puts setupView on the circle view's message queue, so it runs on the UI thread
        // after the current work.
        mBloodEntryView.post(new Runnable() {
            @Override
            public void run() {
                mBloodEntryView.setupView();
            }
        });
        // The no-entry panel is the default; the entry panel replaces it only after a reading from
        // today has been parsed.
        MTHealthData latestBp = DBQuery.queryLatest("Blood Pressure");
        mNoEntryContainer.setVisibility(View.VISIBLE);
        mHasEntryContainer.setVisibility(View.GONE);

        if (latestBp != null) {
            // Only a reading dated today is shown. Older or missing readings show the no-entry
            // container.
            if (MTDateUtil.isToday(latestBp.getDate())) {
                try {
                    // If the record can't be parsed, the constructor throws JSONException before
                    // any view changes, so the no-entry panel stays visible.
                    MTBloodPressureData bloodPressureData = new MTBloodPressureData(latestBp);
                    mNoEntryContainer.setVisibility(View.GONE);

                    // The time of day is stored in seconds and rendered as hour and minute.
                    mEntryTime.setText(MTDateUtil.convertHourAndMinuteByTimeOfDayInSecondToString(bloodPressureData.getTimeOfDay()));
                    mSystolicValue.setText(new Integer(bloodPressureData.getSystolicValue()).toString());
                    mDiastolicValue.setText(new Integer(bloodPressureData.getDiastolicValue()).toString());
                    // Both numbers get one colour, which the manager picks from the systolic and
                    // diastolic pair.
                    int bloodPressureColor = MTBloodPressureManager.getInstance().getBloodPressureStatusColor(bloodPressureData.getSystolicValue(), bloodPressureData.getDiastolicValue());

                    mSystolicValue.setTextColor(bloodPressureColor);
                    mDiastolicValue.setTextColor(bloodPressureColor);
                    mHasEntryContainer.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                }

            }

        }
    }
}
