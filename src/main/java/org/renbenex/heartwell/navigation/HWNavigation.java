/*
 * Provides the app's screen navigation on top of MTNavigation. A static initializer registers a
 * "menu" route that opens the tab menu fragment on the current activity. The static helpers open
 * the home and settings fragments or the blood pressure editor, and the shorter overloads pass a
 * null path.
 */
package org.renbenex.heartwell.navigation;

import android.app.Activity;

import java.util.Date;

import org.renbenex.heartwell.R;
import org.renbenex.heartwell.fragments.HWHomeFragment;
import org.renbenex.heartwell.fragments.HWSettingFragment;
import org.renbenex.heartwell.fragments.HWTabMenuFragment;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;

public class HWNavigation extends MTNavigation {

    static {
        registerNavigation("menu", new MTNavigationModel() {
            @Override
            public void navigate() {
                // Without an explicit path, the localized menu title is used as the path.
                navigate(MTValues.getString(R.string.Menu_MORE));
            }

            @Override
            public void navigate(String path) {
                HWTabMenuFragment fragment = new HWTabMenuFragment();
                MTNavigation.navigateToFragment(MTApp.getCurrentActivity(), fragment, path, true);
            }
        });
    }

    public static void showHome(MTBaseActivity activity) {
        showHome(activity, null);
    }

    public static void showHome(MTBaseActivity activity, String path) {
        HWHomeFragment home_fragment = new HWHomeFragment();
        navigateToFragment(activity, home_fragment, MTValues.getString(R.string.screen_id_home), path, true);
    }

    public static void editBloodPressure(Activity activity, Date date) {
        // Delegates to editHealthData with the fixed type name and null for its last two
        // arguments.
        editHealthData(activity, "Blood Pressure", date, null, null);
    }

    public static void showSettings(MTBaseActivity activity) {
        showSettings(activity, null);
    }

    public static void showSettings(MTBaseActivity activity, String path) {
        // The title is read from the app context's resources rather than through MTValues.
        navigateToFragment(activity, new HWSettingFragment(), MTApp.getContext().getResources().getString(R.string.Settings_Settings), path, false);
    }
}
