/*
 * Base for the app's fragments. It keeps a title, a logo URL and a path, inflates the layout a
 * subclass names, and offers activity-style helpers such as findViewById, finish and loading
 * dialogs. Each instance owns a spot view: onActivityCreated creates it, attaches it to the
 * activity's content root and hides it. Auto-update runs between onResume and onPause, and
 * onDestroyView resets and detaches it. On resume, a container activity is asked to select the tab
 * matching the path, and the screen view is reported under the title.
 */
package org.renbenex.medtracker.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.gms.internal.zzhl;
import com.tomorrownetworks.wrapper.TNSpotView;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.container.MTBaseContainerActivity;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTAnalyticsUtil;
import org.renbenex.medtracker.util.MTValues;

public abstract class MTFragment extends Fragment {

    /**
     * Used as the screen name for reporting. When it equals the home label, onBackPressed finishes
     * the activity.
     */
    private String mTitle;
    private String mLogoUrl;
    /**
     * Used on resume to select the matching tab in a container activity.
     */
    private String mPath;
    /**
     * Null until onActivityCreated creates it, which is why the later lifecycle methods check for
     * null.
     */
    protected TNSpotView mSpotView;

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setLogoUrl(String url) {
        mLogoUrl = url;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public boolean shouldDisplayLogo() {
        // True exactly when a logo URL has been set.
        if (mLogoUrl != null) {
            return true;
        } else {
            return false;
        }
    }

    public abstract int getLayoutResourceId();

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(getLayoutResourceId(), container, false);
    }

    public boolean showsActionBar() {
        return true;
    }

    public boolean isShowActionBar() {
        return showsActionBar();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSpotView = MTAnalyticsUtil.getTNSpotView(getActivity());
        // The listener is built around the same view it is registered on.
        mSpotView.addEventListener(MTAnalyticsUtil.getGenericTNSpotEventListener(getActivity(), mSpotView));

        final View parentView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        // The spot view is added to the activity's content root rather than to the fragment's own
        // view, then hidden and told the current title.
        if (parentView != null) {
            ((ViewGroup) parentView).addView(mSpotView);
        }
        mSpotView.setVisibility(View.INVISIBLE);
        MTAnalyticsUtil.notifyTNSpotViewUpdated(getActivity(), mSpotView, getTitle());
    }

    @Override
    public void onResume() {

        super.onResume();
        final String path = getPath();
        zzhl.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the runnable because the fragment may be detached by the
                // time it runs. Only container activities have tabs.
                if (getActivity() != null && getActivity() instanceof MTBaseContainerActivity) {
                    ((MTBaseContainerActivity) getActivity()).setTabMatchingPath(path);
                }
            }
        });

        if (mSpotView != null) {
            mSpotView.resumeAutoupdate();
        }

        MTNavigation.notifyScreenView(getActivity(), getTitle());
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mSpotView != null) {
            mSpotView.stopAutoupdate();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mSpotView != null) {
            mSpotView.resetSpot();
            // Taken off the activity root: onActivityCreated adds a new one when the view is
            // created again.
            if (mSpotView.getParent() != null) {
                ((ViewGroup) mSpotView.getParent()).removeView(mSpotView);
            }
        }
    }

    /**
     * Finishes the activity when on the home screen, otherwise passes the
     * back press on to the activity.
     */
    public void onBackPressed() {
        if ((getTitle() != null)
                && getTitle().equalsIgnoreCase(MTValues.getString(R.string.Android_Category_home))) {
            getActivity().finish();
        } else {
            getActivity().onBackPressed();
        }
    }

    /**
     * @return true if the fragment handles back navigation itself
     */
    public boolean goBack() {
        return false;
    }

    public View findViewById(int identifier) {

        View view = getView();
        View result;

        // Searches the fragment's view when it exists. Otherwise it falls back to the activity's
        // views, and returns null when there is no activity.
        if (view != null) {
            result = view.findViewById(identifier);
        } else {

            MTDebug.log("View is null");

            Activity activity = getActivity();
            result = activity == null ? null
                    : activity.findViewById(identifier);
        }

        return result;
    }

    public void finish() {
        // The host must be an MTBaseContainerActivity; any other host makes the cast throw.
        MTNavigation.navigateBack((MTBaseContainerActivity) getActivity());
    }

    public void dispatchKeyEvent(KeyEvent event) {
        getActivity().dispatchKeyEvent(event);
    }

    public PackageManager getPackageManager() {
        return getActivity().getPackageManager();
    }

    public Context getApplicationContext() {
        // Returns the app-wide context from MTApp, not the activity's.
        return MTApp.getContext();
    }

    public Window getWindow() {
        return getActivity().getWindow();
    }

    public boolean isFragmentVisible() {
        return isVisible() && !isRemoving();
    }

    public void showLoadingDialog() {
        Activity activity = getActivity();

        // Only MTBaseActivity hosts have a loading dialog; any other host leaves the call with no
        // effect.
        if (activity instanceof MTBaseActivity) {
            ((MTBaseActivity) activity).showLoadingDialog();
        }
    }

    public void hideLoadingDialog() {
        Activity activity = getActivity();

        if (activity instanceof MTBaseActivity) {
            ((MTBaseActivity) activity).hideLoadingDialog();
        }
    }

}
