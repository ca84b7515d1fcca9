/*
 * Forwards each blood pressure entry, systolic or diastolic, unchanged to the view, which both
 * validates and saves it; the view model keeps no state of its own.
 */
package org.renbenex.heartwell.fragments.viewmodel;

public class HWBloodPressureEntryViewModel {

    protected HWBloodPressureEntryView mView;

    public HWBloodPressureEntryViewModel(HWBloodPressureEntryView view) {
        mView = view;
    }

    public void onSystolicValueEntry(String value) {
        mView.validateAndSaveSystolicValue(value);
    }

    public void onDiastolicValueEntry(String value) {
        mView.validateAndSaveDiastolicValue(value);
    }

    public interface HWBloodPressureEntryView {

        void validateAndSaveSystolicValue(String value);

        void validateAndSaveDiastolicValue(String value);
    }
}
