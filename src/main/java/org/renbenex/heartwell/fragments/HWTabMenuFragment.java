/*
 * Tab menu fragment that adds no module-specific menu items and, on each resume, shows or hides a
 * branding logo based on the signed-in user.
 */
package org.renbenex.heartwell.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTUser;
import org.renbenex.heartwell.R;
import org.renbenex.medtracker.activity.fragment.MenuFragment;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.listview.MTBaseMenuItem;

public class HWTabMenuFragment extends MenuFragment {

    private ImageView mLogoImg;
    private RelativeLayout mLogoImgContainer;

    @Override
    protected List<MTBaseMenuItem> getDynamicMenuItem(MTModule module){
            return new ArrayList<>();
    }

    /*****************************************************************************************************
     * Activity Lifecycle
     *****************************************************************************************************/


    @Override
    public void onResume() {
        super.onResume();
        // Views are looked up after super.onResume on every resume; only the container's
        // visibility is changed here.
        mLogoImg = (ImageView) findViewById(R.id.iv_nav_branding_logo);
        mLogoImgContainer = (RelativeLayout) findViewById(R.id.iv_nav_branding_logo_container);
        // The logo shows only for a logged-in, non-anonymous user whose domain differs from the
        // app's own; e.g. an anonymous user, or a user of the app's domain, sees it hidden. The
        // user's domain ID must be non-null for the equals call.
        if (MTAccountManager.getInstance().isLoggedIn()) {
            MTUser currentUser = MTAccountManager.getInstance().getAccount().getUser();

            // show the partner logo only for non-anonymous users of another domain
            if (!currentUser.isAnonymous() && !currentUser.getDomainId().equals(MTValues.getDomainId())) {
                mLogoImgContainer.setVisibility(View.VISIBLE);

            } else{
                mLogoImgContainer.setVisibility(View.GONE);
            }
        } else{
            mLogoImgContainer.setVisibility(View.GONE);

        }
    }

}
