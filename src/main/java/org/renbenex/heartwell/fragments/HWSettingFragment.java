/*
 * Settings screen that turns off the widget, application, units and theme entries and supplies
 * HWProfileFragment as the profile screen. It returns null for the notification, widget,
 * application, other-apps, connected-devices and share-email entries. While the screen is visible,
 * the action bar shows its up arrow, which is hidden again on pause.
 */
package org.renbenex.heartwell.fragments;

import android.support.v7.app.ActionBar;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.activity.fragment.MTSettingsFragment;
import org.renbenex.medtracker.view.listview.MTBaseMenuItem;

public class HWSettingFragment extends MTSettingsFragment {

    @Override
    public MTFragment getNotificationSettingsFragment() {
        return null;
    }

    @Override
    protected boolean hasWidgetSetting() {
        return false;
    }

    @Override
    protected MTBaseMenuItem getWidgets() {
        return  null;
    }

    @Override
    public String getShareEmailBody() {
        return null;
    }

    @Override
    protected boolean hasApplicationSetting() {
        return  false;
    }

    @Override
    protected MTFragment getApplicationSettingFragment() {
        return null;
    }

    @Override
    protected boolean hasUnits() {
        return false;
    }


    @Override
    protected boolean hasThemeSetting() {
        return false;
    }

    @Override
    public void onResume() {
        // The current activity must have a support action bar; the up arrow is enabled before
        // super.onResume runs.
        ActionBar actionbar = MTApp.getCurrentActivity().getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        super.onResume();
    }

    @Override
    public void onPause() {
        ActionBar actionbar = MTApp.getCurrentActivity().getSupportActionBar();
        // Hiding the arrow on pause keeps it from staying on the screens that follow.
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setDisplayShowHomeEnabled(false);
        super.onPause();
    }

    @Override
    protected MTBaseMenuItem getOtherApps() {
        return null;
    }

    @Override
    protected MTBaseMenuItem getConnectedDevices() {
        return null;
    }

    @Override
    protected MTFragment getProfileFragment() {
        return new HWProfileFragment();
    }
}
