/*
 * Drives the profile screen that collects date of birth and gender. The constructor installs a
 * default model and disables Done. loadData fetches stored values through getData, renders them,
 * replaces the model and only then configures listeners. The selection handlers update the shared
 * mDataModel and re-evaluate Done, which is enabled exactly when a date of birth is present.
 * onDoneSelected enforces a minimum age of 13, then saves date of birth and gender one after the
 * other before signalling finished.
 */
package org.renbenex.heartwell.fragments.viewmodel;

import java.util.Date;

import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.heartwell.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTValues;

public class HWProfileViewModel {

    protected HWProfileView mView;

    /**
     * Current working values; replaced as a whole when loadData completes and changed in place by
     * the selection handlers.
     */
    protected SSProfileDataModel mDataModel;

    public HWProfileViewModel(HWProfileView view) {
        mView = view;
        mDataModel = generateDefault();
        // Done starts disabled because the default date of birth is null, so the default model
        // never passes dataIsValid.
        mView.setDoneButtonEnabled(false);
    }

    protected static SSProfileDataModel generateDefault() {
        return generateDefault(getDefaultDOB(), getDefaultGender());
    }

    public static SSProfileDataModel generateDefault(Date dob, MTQuery.Gender gender) {
        SSProfileDataModel defaultDataModel = new SSProfileDataModel();
        // Null arguments fall back to the defaults, e.g. generateDefault(null, null) yields a null
        // date of birth and FEMALE.
        defaultDataModel.mDOB = dob == null ? getDefaultDOB() : dob;
        defaultDataModel.mGender = gender == null ? getDefaultGender() : gender;
        return defaultDataModel;
    }

    /**
     * @return Default Date of Birth data value
     */
    public static Date getDefaultDOB() {
        return null;
    }

    /**
     * @return Default gender data value
     */
    public static MTQuery.Gender getDefaultGender() {
        return MTQuery.Gender.FEMALE;
    }

    public void onActivityCreated() {
        loadData();
    }

    public void loadData() {
        mView.startLoading();
        getData(new SSProfileDataModelCompletion() {

            @Override
            public void onData(SSProfileDataModel data) {
                mView.renderDOB(data.mDOB);
                mView.renderGender(data.mGender);
                mView.endLoading();
                // The previous model, including any earlier selections, is discarded here, and
                // listeners are configured only after the loaded values have been rendered.
                mDataModel = data;
                mView.configureListeners();
                checkData_ValidateDoneBtn();
            }
        });
    }

    public void onDOBSelected(Date dob) {
        // A future date is rejected with an error and leaves both the model and the Done button
        // untouched.
        if (dob.after(new Date())) {
            mView.promptError(MTValues.getString(R.string.UserProfile_please_enter_a_valid_birthday));
        } else {
            if (dob != mDataModel.mDOB) {
                mDataModel.mDOB = dob;
                mView.renderDOB(mDataModel.mDOB);
            }
            checkData_ValidateDoneBtn();
        }
    }

    public void onGenderSelected(MTQuery.Gender gender) {
        if (gender != mDataModel.mGender) {
            mDataModel.mGender = gender;
            mView.renderGender(mDataModel.mGender);
        }

        checkData_ValidateDoneBtn();
    }

    protected void checkData_ValidateDoneBtn() {
        mView.setDoneButtonEnabled(dataIsValid());
    }

    protected boolean dataIsValid() {
        return mDataModel.mDOB != null;
    }

    public void onDoneSelected() {
        // Age is computed against the current time; for example, an age of 12 shows the error and
        // saves nothing.
        if (MTDateUtil.getAge(mDataModel.mDOB, new Date()) < 13) {
            mView.promptError(MTValues.getString(R.string.General_You_must_be_at_least_13_years_old_to_continue));
        } else {
            mView.startLoading();
            saveDateOfBirth(mDataModel.mDOB, new MHCallback() {

                @Override
                public void done() {
                    // Gender is saved only after the date of birth save calls back, and loading
                    // ends and finished fires only after both callbacks.
                    saveGender(mDataModel.mGender, new MHCallback() {

                        @Override
                        public void done() {
                            mView.endLoading();
                            mView.finished();
                        }
                    });
                }
            });
        }
    }

    protected void saveDateOfBirth(Date dob, MHCallback result) {
        DBQuery.createOrUpdateHealthData("Date of birth", dob, result);
    }

    protected void saveGender(MTQuery.Gender gender, MHCallback result) {
        // Gender is stored in its toString form, and getData reads it back through
        // Gender.getGender.
        DBQuery.createOrUpdateHealthData("Gender", gender.toString(), result);
    }

    protected void getData(final SSProfileDataModelCompletion completion) {
        MTAsyncTaskUtil.generateAsyncTaskForHandler(new MTAsyncTaskUtil.MTAsyncHandler<SSProfileDataModel>() {

            @Override
            public SSProfileDataModel runOnBackground() {

                // Each missing record becomes null here so that generateDefault substitutes the
                // default for it.
                MTHealthData dobData = DBQuery.getBirthdayData();
                Date dob;
                if (dobData != null) {
                    dob = dobData.getValueAsDate();
                } else {
                    dob = null;
                }

                MTHealthData genderData = DBQuery.getGenderData();
                return generateDefault(dob, genderData != null ? MTQuery.Gender.getGender(genderData.getValueAsStringValue()) : null);
            }

            @Override
            public void runOnPostExecute(SSProfileDataModel result) {
                completion.onData(result);
            }
        }).execute();
    }

    protected static class SSProfileDataModel {

        public Date mDOB;
        public MTQuery.Gender mGender;
    }

    protected interface SSProfileDataModelCompletion {
        void onData(SSProfileDataModel data);
    }

    public interface HWProfileView {

        void renderDOB(Date dob);
        void renderGender(MTQuery.Gender gender);
        void promptError(String errorMessage);
        void startLoading();
        void endLoading();
        void setDoneButtonEnabled(boolean enabled);
        void configureListeners();
        void finished();
    }
}
