/*
 * Base for the navigation drawer. It shows a list of menu sections, with an optional header that
 * subclasses supply, and rebuilds the list whenever the drawer opens or notifyDataSetChanged is
 * called. A click on the branding logo is routed to MTAuthRouter. Opening the drawer also reports
 * a "Menu" screen view to the tracker and to the fragment's spot view.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.container.drawer.MTDrawerContainerStrategy;
import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.branding.MTBrand;
import org.renbenex.medtracker.branding.MTBrandManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTAnalyticsUtil;
import org.renbenex.medtracker.view.MTListView;

public abstract class MTDrawerFragment extends MTFragment implements MTDrawerContainerStrategy.MTDrawerListener {

    protected MTListView list;

    /**
     * Hook for the sections to show; by default the subclass's getMenuSections.
     */
    protected List<MTListView.MTMenuSectionItem> getAllMenuSections() {
        return getMenuSections();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_drawer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        list = (MTListView) findViewById(R.id.lv_menu_drawer);
        list.setDivider(null);

        // detach the adapter so the header can be added before it is set again
        MTListView.MTListAdapter adapter = (MTListView.MTListAdapter) list.getAdapter();
        list.setAdapter(null);
        addListHeader();
        list.setAdapter(adapter);

        list.setListItems(getAllMenuSections());

        findViewById(R.id.iv_nav_branding_logo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MTDebug.log("CLICK ON LOGO!!!!");
                MTAuthRouter.onBrandLogoClick(getActivity());
            }
        });

    }

    /**
     * A null header from getListHeader adds nothing to the list.
     */
    public void addListHeader() {
        View headerView = getListHeader();
        if (headerView != null) {
            list.addHeaderView(headerView);
        }
    }

    private void onBrandLogoClick() {
        MTBrand brand = MTBrandManager.getInstance().getCurrentBrand();

        MTAuthRouter.fireLauncherActivity(getActivity(), brand.getAppURL());
    }

    @Override
    public void didOpen() {
        MTEasyTracker.sendScreenView("Menu");
        MTAnalyticsUtil
                .notifyTNSpotViewUpdated(getActivity(), mSpotView, "Menu");
        // The items are rebuilt on each open so the menu reflects the current sections.
        list.setListItems(getAllMenuSections());
    }

    @Override
    public void didClose() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void notifyDataSetChanged() {
        list.setListItems(getAllMenuSections());
    }

    public abstract View getListHeader();

    public abstract List<MTListView.MTMenuSectionItem> getMenuSections();

}
