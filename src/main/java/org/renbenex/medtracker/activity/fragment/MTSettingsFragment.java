/*
 * Builds the settings screen once, when the activity is created, as a single untitled section
 * whose rows the subclass turns on through the abstract hooks. Rows come in a fixed order:
 * notification settings, widgets, share, application settings, other apps, connected devices,
 * setup, About, then the debug pages. Rows that open a screen go through
 * MTNavigation.navigateToFragment, so the host activity must be an MTBaseActivity.
 */
package org.renbenex.medtracker.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.debug.MTDebugManager;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.view.MTListView;
import org.renbenex.medtracker.view.listview.MTBaseMenuItem;

/**
 * Settings list. Each optional row appears only when its hook gives one; About and the registered
 * debug pages are always there.
 */
public abstract class MTSettingsFragment extends MTFragment {

	public abstract MTFragment getNotificationSettingsFragment();

	protected abstract boolean hasWidgetSetting();

	protected abstract MTBaseMenuItem getWidgets();

	/** Null: no "Share" row. */
	public abstract String getShareEmailBody();

	protected abstract boolean hasApplicationSetting();

	protected abstract MTFragment getApplicationSettingFragment();

	// No units or theme screen exists in this code base, so these two flags add no row.
	protected abstract boolean hasUnits();

	protected abstract boolean hasThemeSetting();

	protected abstract MTBaseMenuItem getOtherApps();

	protected abstract MTBaseMenuItem getConnectedDevices();

	/** The user's profile screen (a new one each call), opened from its "Setup" row; null: no row. */
	protected MTFragment getProfileFragment() {
		return null;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_menu_list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		List<MTBaseMenuItem> items = new ArrayList<MTBaseMenuItem>();
		if (getNotificationSettingsFragment() != null) {
			// Each optional hook is called again after its null check, and the row uses the second
			// result; a hook that builds a new object each call gives the row a different instance
			// from the one that was tested.
			items.add(fragmentItem(R.string.settings_notification_settings, getNotificationSettingsFragment()));
		}
		if (hasWidgetSetting() && getWidgets() != null) {
			items.add(getWidgets());
		}
		// The body is read once and captured, so the mail text is fixed when the list is built.
		// The message/rfc822 type asks for apps that handle mail, and the app name becomes the
		// subject.
		final String shareBody = getShareEmailBody();
		if (shareBody != null) {
			items.add(new MTBaseMenuItem(getString(R.string.settings_share), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent send = new Intent(Intent.ACTION_SEND).setType("message/rfc822")
							.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)).putExtra(Intent.EXTRA_TEXT, shareBody);
					startActivity(Intent.createChooser(send, getString(R.string.settings_share)));
				}
			}));
		}
		if (hasApplicationSetting() && getApplicationSettingFragment() != null) {
			items.add(fragmentItem(R.string.settings_app_settings, getApplicationSettingFragment()));
		}
		if (getOtherApps() != null) {
			items.add(getOtherApps());
		}
		if (getConnectedDevices() != null) {
			items.add(getConnectedDevices());
		}
		if (getProfileFragment() != null) {
			items.add(new MTBaseMenuItem(getString(R.string.General_Setup), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the other screen rows, this one asks the hook for a fresh fragment on
					// every tap instead of reusing one built with the list.
					MTNavigation.navigateToFragment((MTBaseActivity) getActivity(), getProfileFragment(),
							getString(R.string.General_Setup), null, false);
				}
			}));
		}
		items.add(fragmentItem(R.string.Android_Category_About_RenbeNex, new MTAboutFragment()));
		// Debug page titles are read once here, so pages registered later appear only when the
		// list is built again. Each row passes its own title back to MTDebugManager.
		for (final String title : MTDebugManager.getInstance().getDebugPageTitles()) {
			items.add(new MTBaseMenuItem(title, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MTDebugManager.getInstance().showDebugPage(title);
				}
			}));
		}
		((MTListView) findViewById(R.id.menu_list)).setListItems(
				Collections.singletonList(new MTListView.MTMenuSectionItem(null, items)));
	}

	/**
	 * The fragment is created when the list is built and is reused on every tap of the row. The
	 * title is resolved once and serves both as the row text and as the navigation title.
	 */
	private MTBaseMenuItem fragmentItem(int titleId, final MTFragment fragment) {
		final String title = getString(titleId);
		return new MTBaseMenuItem(title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MTNavigation.navigateToFragment((MTBaseActivity) getActivity(), fragment, title, null, false);
			}
		});
	}
}
