/*
 * Tests MTDrawerFragment through Drawer, a subclass that supplies a header view and one "Go to"
 * section built from the static rows list. The test shows the drawer in the home activity and
 * checks that each text appears. It then replaces rows and calls onDrawerOpened through
 * MTDrawerContainerStrategy to see whether the list is rebuilt. Finally it taps the branding logo
 * and reads the intent that the tap starts.
 */
package org.renbenex.medtracker.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.heartwell.HWAtHome;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.container.drawer.MTDrawerContainerStrategy;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.view.MTListView;
import org.renbenex.medtracker.view.listview.MTBaseMenuItem;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MTDrawerFragmentTest {
	/** A caller's drawer: a header and one section of rows. */
	public static class Drawer extends MTDrawerFragment {
		/**
		 * Static, so the test can replace the rows after the fragment exists; getMenuSections
		 * reads this list every time it builds the section.
		 */
		static List<String> rows = Arrays.asList("Readings", "Reminders");

		@Override
		public View getListHeader() {
			TextView header = new TextView(getActivity());
			header.setText("Signed in");
			return header;
		}

		@Override
		public List<MTListView.MTMenuSectionItem> getMenuSections() {
			// Each row becomes an MTBaseMenuItem with only its title given, and all rows go into
			// the single "Go to" section.
			List<MTBaseMenuItem> items = new ArrayList<MTBaseMenuItem>();
			for (String row : rows) {
				items.add(new MTBaseMenuItem(row, null));
			}
			return Collections.singletonList(new MTListView.MTMenuSectionItem("Go to", items));
		}
	}

	@BeforeClass
	public static void startServer() {
		HWTestSupport.startServer("stubs/server-data");
	}

	@Test
	public void drawerListsItsSectionsRefreshesOnOpenAndItsLogoGoesHome() throws Exception {
		HWHost host = HWAtHome.open(null);
		Drawer drawer = new Drawer();
		MTNavigation.navigateToFragment((MTBaseActivity) host.current(), drawer, "Menu", null, false);
		host.settle();
		for (String text : new String[] { "Signed in", "Go to", "Readings", "Reminders" }) {
			assertNotNull(text, HWHost.byText(host.root(), text));
		}

		// Swapping Reminders for Export shows whether opening the drawer reads the sections again
		// instead of keeping the first list.
		Drawer.rows = Arrays.asList("Readings", "Export");
		// Called directly with a null view instead of opening a real drawer; settle then lets the
		// rebuilt list appear.
		new MTDrawerContainerStrategy(drawer).onDrawerOpened(null);
		host.settle();
		assertNotNull(HWHost.byText(host.root(), "Export"));
		assertNull(HWHost.byText(host.root(), "Reminders"));

		host.byId("iv_nav_branding_logo").performClick();
		// The logo does not move the host to a new screen, so the started intent is read from the
		// current activity's shadow and must carry the home action.
		Intent home = shadowOf(host.current()).getNextStartedActivity();
		assertEquals("org.renbenex.heartwell.home", home.getAction());
	}
}
