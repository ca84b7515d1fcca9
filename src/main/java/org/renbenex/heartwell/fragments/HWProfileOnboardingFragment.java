/*
 * Profile screen in onboarding mode, switched on through isOnBoarding.
 */
package org.renbenex.heartwell.fragments;

public class HWProfileOnboardingFragment extends  HWProfileFragment {

    @Override
    protected boolean isOnBoarding() {
        return true;
    }

}
