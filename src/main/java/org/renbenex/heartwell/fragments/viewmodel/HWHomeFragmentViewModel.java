/*
 * Routes a tap on the blood pressure circle straight to the view's navigation into blood pressure
 * entry.
 */
package org.renbenex.heartwell.fragments.viewmodel;

public class HWHomeFragmentViewModel {

    protected HWHomeFragmentView mView;

    public HWHomeFragmentViewModel(HWHomeFragmentView view) {
        mView = view;
    }

    public void onBPCircleClicked() {
        mView.goToBPEntry();
    }

    public interface HWHomeFragmentView {

        void goToBPEntry();
    }
}
