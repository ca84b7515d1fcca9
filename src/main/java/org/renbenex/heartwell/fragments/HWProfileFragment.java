/*
 * Profile screen for entering gender and date of birth, used both from settings and during
 * onboarding. The fragment is a passive view: clicks, picker results and the Done tap go to
 * HWProfileViewModel. The model calls back through HWProfileView methods to render values, toggle
 * loading, enable Done, show errors, attach listeners and finish. isOnBoarding picks the mode,
 * which decides the titles, the button label, whether the welcome activity's data-loaded callback
 * is registered, and how finished leaves the screen.
 */
package org.renbenex.heartwell.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.renbenex.heartwell.R;
import org.renbenex.heartwell.activity.HWWelcomeActivity;
import org.renbenex.heartwell.fragments.viewmodel.HWProfileViewModel;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.activity.fragment.MTSetupFragment;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTTextSpinner;

public class HWProfileFragment extends MTSetupFragment implements HWWelcomeActivity.DataLoadedListener, HWProfileViewModel.HWProfileView {

    private TextView mTitle;
    private View mOnBoardingTitle;

    private RadioButton mMaleBtn;
    private RadioButton mFemaleBtn;

    private MTTextSpinner mBirthdayPicker;
    private ArrayAdapter<String> adapter;

    /**
     * Medium-length date style used for the birth date text.
     */
    private DateFormat dateFormatter = MTViewUtil.getDateFormatter(DateFormat.MEDIUM);

    private Button btn_finish;

    protected HWProfileViewModel mViewModel;
    private DatePickerDialog mBirthDatePickerDialog;

    @Override
    public void promptError(String errMsg) {
        // Shows the message in a prompt with only an OK button.
        MTNavigation.prompt(null, errMsg, MTValues.getString(R.string.General_OK), null);
    }

    @Override
    public void setDoneButtonEnabled(boolean isEnabled) {
        btn_finish.setEnabled(isEnabled);
        // A disabled button is also dimmed to 30% opacity.
        btn_finish.setAlpha(isEnabled ? 1.0f : 0.3f);
    }


    /**
     * Subclasses return true to run in onboarding mode; false is the settings mode.
     */
    protected boolean isOnBoarding() {
        return false;
    }


    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_profile;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // In onboarding the host must be HWWelcomeActivity, or this cast fails; registering
        // subscribes this fragment to that activity's data-loaded callback.
        if (isOnBoarding()) {
            ((HWWelcomeActivity) getActivity()).registerDataLoadedListener(this);
        }

        // Views are bound before the view model is created, so any callback it makes from
        // onActivityCreated finds the fields set.
        configureLocalVars();
        configureViewModel();
        configureTitles();

    }

    private void configureViewModel() {
        mViewModel = new HWProfileViewModel(this);
        mViewModel.onActivityCreated();
    }

    private void configureLocalVars() {
        mTitle = (TextView) findViewById(R.id.profile_title);
        mOnBoardingTitle = findViewById(R.id.profile_title_on_boarding);
        mFemaleBtn = (RadioButton) findViewById(R.id.female_selection);
        mMaleBtn = (RadioButton) findViewById(R.id.male_selection);

        mBirthdayPicker = (MTTextSpinner) findViewById(R.id.birthday_spinner);
        // A picked date is rebuilt on a Calendar that keeps the current time of day, then passed
        // to the view model. The constructor's initial date is replaced at once by the default
        // birth date below.
        mBirthDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                mViewModel.onDOBSelected(newDate.getTime());
            }

        }, 2015, 1, 1);


        Calendar dobDefaultCal = Calendar.getInstance();
        dobDefaultCal.setTime(MTC.defaults.getDefaultDOB());
        // Calendar.MONTH and the dialog both count months from zero, so the month is passed
        // unchanged.
        mBirthDatePickerDialog.updateDate(dobDefaultCal.get(Calendar.YEAR), dobDefaultCal.get(Calendar.MONTH), dobDefaultCal.get(Calendar.DAY_OF_MONTH));


        btn_finish = (Button) findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinishClicked();
            }
        });

    }

    protected void onFinishClicked() {
        mViewModel.onDoneSelected();
    }

    private void configureTitles() {
        // Onboarding shows its own title view; settings mode shows the plain title and relabels
        // the finish button to Save.
        if (isOnBoarding()) {
            setTitle(MTValues.getString(R.string.Android_Category_About_You));
            mTitle.setVisibility(View.GONE);
            mOnBoardingTitle.setVisibility(View.VISIBLE);
        } else {
            setTitle(MTValues.getString(R.string.General_Setup));
            mTitle.setVisibility(View.VISIBLE);
            mOnBoardingTitle.setVisibility(View.GONE);
            btn_finish.setText(MTValues.getString(R.string.General_Save));
        }

    }


    private void addBirthDayPickerListener() {
        // Any touch event opens the picker; returning true consumes the event, so the view's own
        // touch handling doesn't run.
        mBirthdayPicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mBirthDatePickerDialog.show();
                return true;
            }
        });
    }

    private void addGenderListener() {
        mMaleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mViewModel.onGenderSelected(MTQuery.Gender.MALE);
            }
        });

        mFemaleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mViewModel.onGenderSelected(MTQuery.Gender.FEMALE);
            }
        });
    }

    @Override
    public void startLoading() {
        showLoadingDialog();
    }

    @Override
    public void endLoading() {
        hideLoadingDialog();
    }

    /**
     * Listeners are attached only when the view model asks for them, not during view binding.
     */
    @Override
    public void configureListeners() {
        addGenderListener();
        addBirthDayPickerListener();
    }

    @Override
    public void refreshData() {
        mViewModel.loadData();
    }

    @Override
    public void renderDOB(Date dob) {
        // A null date clears the text and leaves the dialog on its last date; otherwise both the
        // text and the dialog's selected date follow the value.
        if (dob == null) {
            mBirthdayPicker.setText("");
        } else {
            mBirthdayPicker.setText(dateFormatter.format(dob.getTime()));
            Calendar dobCal = Calendar.getInstance();
            dobCal.setTime(dob);
            mBirthDatePickerDialog.updateDate(dobCal.get(Calendar.YEAR), dobCal.get(Calendar.MONTH), dobCal.get(Calendar.DAY_OF_MONTH));
        }
    }

    @Override
    public void renderGender(MTQuery.Gender gender) {
        // A gender that is neither MALE nor FEMALE, null included, leaves both buttons unchecked.
        mMaleBtn.setChecked(gender == MTQuery.Gender.MALE);
        mFemaleBtn.setChecked(gender == MTQuery.Gender.FEMALE);
    }

    @Override
    public void finished() {
        // Onboarding closes through finish(); in settings the screen is left through the
        // activity's back handling.
        if (isOnBoarding()) {
            finish();
        } else {
            getActivity().onBackPressed();
        }
    }


}
