package org.renbenex.medtracker.activity.container;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.notification.MTNotificationUtil;
import org.renbenex.medtracker.util.MTValues;

/**
 * The main screen: one fragment at a time above a tab bar with Home (path "home") and More (the
 * "menu" navigation). Back and the up arrow return to the previously shown screen; back on the
 * first screen finishes.
 */
public class MTBaseContainerActivity extends MTBaseActivity {

	/** True on a fresh start (no saved state), when the subclass should show home. */
	protected boolean needGotoHome;

	/** Screens to go back through, oldest first. Opening a tab drops the screens opened on top of tabs. */
	private final List<MTFragment> mHistory = new ArrayList<MTFragment>();
	private final List<MTFragment> mOpenedOnTop = new ArrayList<MTFragment>();

	private View mTabBar;
	private TextView mHomeTab;
	private TextView mMenuTab;

	@Override
	protected int getBaseLayout() {
		return R.layout.activity_container;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needGotoHome = savedInstanceState == null;

		mTabBar = findViewById(R.id.tab_bar);
		mHomeTab = (TextView) findViewById(R.id.tab_home);
		mMenuTab = (TextView) findViewById(R.id.tab_menu);
		mHomeTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MTNavigation.navigateToPath("home");
			}
		});
		mMenuTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MTNavigation.navigateToPath("menu");
			}
		});
		selectTab(mHomeTab);
		resetDefaultMenuColor();
	}

	/** A notification's module (extra from MTNotificationUtil, passed on by the splash) opens once home shows. */
	@Override
	protected void onResume() {
		super.onResume();
		String module = getIntent().getStringExtra(MTNotificationUtil.EXTRA_MODULE);
		if (module != null) {
			getIntent().removeExtra(MTNotificationUtil.EXTRA_MODULE);
			try {
				MTNavigation.navigateWithModule(this, new MTModule(new JSONObject(module)), false);
			} catch (JSONException e) {
				MTDebug.log("Unreadable module: " + module);
			}
		}
	}

	/** Called by MTNavigation.navigateToFragment. */
	public void showFragment(MTFragment fragment, boolean topLevel) {
		if (topLevel) {
			mHistory.removeAll(mOpenedOnTop);
		}
		// Showing a kind of screen again returns to its place: the screens after it are dropped.
		for (int i = 0; i < mHistory.size(); i++) {
			if (mHistory.get(i).getClass() == fragment.getClass()) {
				mHistory.subList(i, mHistory.size()).clear();
				break;
			}
		}
		mHistory.add(fragment);
		mOpenedOnTop.retainAll(mHistory);
		if (!topLevel) {
			mOpenedOnTop.add(fragment);
		}
		setFragment(fragment);
	}

	/** Called by MTNavigation.navigateBack. */
	public void navigateBack() {
		if (mHistory.size() < 2) {
			finish();
			return;
		}
		mHistory.remove(mHistory.size() - 1);
		mOpenedOnTop.retainAll(mHistory);
		setFragment(mHistory.get(mHistory.size() - 1));
	}

	@Override
	public void onBackPressed() {
		if (currentFragment != null && currentFragment.goBack()) {
			return;
		}
		MTNavigation.navigateBack(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			MTNavigation.navigateBack(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Selects the tab whose path is the given one; any other path keeps the current tab. */
	public void setTabMatchingPath(String path) {
		if ("home".equals(path)) {
			selectTab(mHomeTab);
		} else if (MTValues.getString(R.string.Menu_MORE).equals(path)) {
			selectTab(mMenuTab);
		}
	}

	public void updateMenuColor(int color) {
		mTabBar.setBackgroundColor(color);
	}

	public void resetDefaultMenuColor() {
		mTabBar.setBackgroundColor(MTValues.getColor(R.color.tab_bar_color));
	}

	private void selectTab(TextView tab) {
		mHomeTab.setSelected(tab == mHomeTab);
		mMenuTab.setSelected(tab == mMenuTab);
		mHomeTab.setAlpha(tab == mHomeTab ? 1f : 0.6f);
		mMenuTab.setAlpha(tab == mMenuTab ? 1f : 0.6f);
	}
}
