/*
 * Checks the Menu tab's rows and when its partner logo container is shown. openMenuAs marks setup
 * complete, sets the account before launch and taps the menu tab; rows reads each adapter item's
 * title in order. An anonymous user with no domain sees no logo, while a signed-in user of a
 * partner domain does. Switching to an account of the app's own domain hides the logo once the tab
 * is entered again.
 */
package org.renbenex.heartwell.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTUser;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.view.listview.MTBaseMenuItem;
import org.robolectric.RobolectricTestRunner;

/** The Menu tab: its rows, and the partner logo only for a signed-in user of another domain. */
@RunWith(RobolectricTestRunner.class)
public class HWTabMenuFragmentTest {
	@BeforeClass
	public static void startServer() {
		HWTestSupport.startServer("stubs/server-data");
	}

	private final HWHost host = new HWHost();

	@Test
	public void anAnonymousUserSeesTheMenuWithoutPartnerLogo() throws Exception {
		openMenuAs(MTUser.anonymousUser("1"), null);

		// Exactly these two rows in this order; an added or reordered row fails the test.
		assertEquals(Arrays.asList("Settings", "Support"), rows());
		assertEquals(View.GONE, host.byId("iv_nav_branding_logo_container").getVisibility());
	}

	@Test
	public void aSignedInUserSeesThePartnerLogoOnlyWhenOfAnotherDomain() throws Exception {
		openMenuAs(new MTUser("1001", "5f2c9a7e41d8b3306e1a", "7", "demo@heartwell.example"), new MTDomain("7", "Partner Clinic", ""));
		assertEquals(View.VISIBLE, host.byId("iv_nav_branding_logo_container").getVisibility());

		// The account is swapped while the menu is open; going to home and back makes the menu
		// show again under the new account.
		MTAccountManager.getInstance().setAccount(new MTAccount(new MTUser("1002", "s", "1", "own@heartwell.example"),
				new MTDomain("1", "Heart Well", "")));
		host.steps("clickid:tab_home;clickid:tab_menu");
		assertEquals(View.GONE, host.byId("iv_nav_branding_logo_container").getVisibility());
	}

	/**
	 * The account is set before launch so the first screen already reflects it.
	 */
	private void openMenuAs(MTUser user, MTDomain domain) throws Exception {
		MTPreferenceUtil.setSetupComplete();
		MTAccountManager.getInstance().setAccount(new MTAccount(user, domain));
		host.launchLauncher();
		host.settle();
		host.steps("clickid:tab_menu");
	}

	/**
	 * Casts every adapter item to MTBaseMenuItem; the titles keep adapter order.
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
