/*
 * Drives the main screen through HWHost after onboarding is marked done, so each launcher start
 * lands on home instead of the splash buttons. Each test issues step strings (clickid:, click:,
 * up, back) or calls the app's own entry points (MTNavigation.navigateToPath,
 * MTDebugManager.showDebugPage), settles, then checks the fragment the current HWMainActivity
 * reports, the tab selection, the title and the action bar's up flag. The helpers at the end read
 * that state from whatever activity the host has in front.
 */
package org.renbenex.heartwell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTUser;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.heartwell.fragments.HWDebugFragment;
import org.renbenex.heartwell.fragments.HWHomeFragment;
import org.renbenex.heartwell.fragments.HWSettingFragment;
import org.renbenex.heartwell.fragments.HWTabMenuFragment;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.debug.MTDebugManager;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.view.listview.MTBaseMenuItem;
import org.robolectric.RobolectricTestRunner;

/** The main screen after onboarding: its tab bar, settings, the internal app paths and the debug features page. */
@RunWith(RobolectricTestRunner.class)
public class HWMainActivityTest {
	@BeforeClass
	public static void startServer() {
		// Runs once for the class, before any test launches the app; the returned server is not
		// kept because no test here changes its data.
		HWTestSupport.startServer("stubs/server-data");
	}

	/**
	 * JUnit builds a new test instance for each test method, so every test gets its own HWHost.
	 */
	private final HWHost host = new HWHost();

	@Before
	public void startHome() throws Exception {
		// The setup-complete flag together with a stored account is what SplashStartTest shows
		// sends a launch straight to home; without either, the app would stop on the splash.
		MTPreferenceUtil.setSetupComplete();
		MTAccountManager.getInstance().setAccount(new MTAccount(MTUser.anonymousUser("1"), null));
		host.launchLauncher();
		// Settling lets the launch finish its work, so the first assertion sees home rather than a
		// screen still starting.
		host.settle();
	}

	@Test
	public void theTabBarSwitchesBetweenHomeAndTheMenu() throws Exception {
		assertTrue(shown() instanceof HWHomeFragment);
		assertTrue(host.byId("tab_home").isSelected());

		host.steps("clickid:tab_menu");
		assertTrue(shown() instanceof HWTabMenuFragment);
		// The menu tab sets the activity title to "More", which the home tab does not.
		assertEquals("More", host.current().getTitle());
		assertTrue(host.byId("tab_menu").isSelected());
		assertFalse(host.byId("tab_home").isSelected());

		host.steps("clickid:tab_home");
		assertTrue(shown() instanceof HWHomeFragment);
		assertTrue(host.byId("tab_home").isSelected());
	}

	@Test
	public void settingsFromTheMenuListsItsRowsAndTheUpArrowGoesBack() throws Exception {
		host.steps("clickid:tab_menu;click:Settings");
		assertTrue(shown() instanceof HWSettingFragment);
		assertEquals("Settings", host.current().getTitle());
		// Settings is pushed above the menu tab, so the up arrow appears. The rows must come in
		// exactly this order.
		assertTrue(upArrow());
		assertEquals(Arrays.asList("Setup", "About RenbeNex", "Heart Well Debug Features"), rows());

		// "up" pops back to the tab settings was opened from, and the arrow is cleared again.
		host.steps("up");
		assertTrue(shown() instanceof HWTabMenuFragment);
		assertTrue(host.byId("tab_menu").isSelected());
		assertFalse(upArrow());
	}

	@Test
	public void internalAppPathsOpenSettingsHomeAndTheSupportContact() throws Exception {
		// These calls bypass the views, so settle must run before each check or the fragment
		// switch may not have happened yet.
		MTNavigation.navigateToPath("settings");
		host.settle();
		assertTrue(shown() instanceof HWSettingFragment);
		host.steps("up");
		assertTrue(shown() instanceof HWHomeFragment);

		// The test moves to the menu tab first so the "home" path has a visible effect: it must
		// switch the fragment and reselect the home tab.
		host.steps("clickid:tab_menu");
		MTNavigation.navigateToPath("home");
		host.settle();
		assertTrue(shown() instanceof HWHomeFragment);
		assertTrue(host.byId("tab_home").isSelected());

		// The support path leaves the app; the host records outgoing intents in outside, and this
		// is the first one.
		MTNavigation.navigateToPath("app_support");
		host.settle();
		Intent mail = host.outside.get(0);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@renbenex.com", mail.getDataString());
		assertEquals("Heart Well Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void theDebugFeaturesPageTheSplashRegisteredOpensByItsName() throws Exception {
		// The page is found only by the name the splash registered; the same string is expected as
		// the title.
		MTDebugManager.getInstance().showDebugPage("Heart Well Debug Features");
		host.settle();

		assertTrue(shown() instanceof HWDebugFragment);
		assertEquals("Heart Well Debug Features", host.current().getTitle());
		assertNotNull(host.byId("btn_modal_popups"));
		host.steps("back");
		assertTrue(shown() instanceof HWHomeFragment);
	}

	/**
	 * The cast assumes HWMainActivity is in front; any other activity makes it throw
	 * ClassCastException.
	 */
	private MTFragment shown() {
		return ((HWMainActivity) host.current()).currentFragment;
	}

	private boolean upArrow() {
		// A nonzero result of the mask means DISPLAY_HOME_AS_UP is set, i.e. the arrow is shown.
		return (((HWMainActivity) host.current()).getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
	}

	/**
	 * Collects menu_list titles in adapter order; each item must be an MTBaseMenuItem or the cast
	 * fails.
	 */
	private List<String> rows() {
		ListView list = (ListView) host.byId("menu_list");
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((MTBaseMenuItem) list.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}
}
