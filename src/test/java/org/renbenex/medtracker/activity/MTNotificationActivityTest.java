/*
 * Pushes two notifications with modules, opens MTNotificationActivity and checks its list. The
 * newest row must be at position 0, unread rows must carry a bullet prefix, and a tap must mark
 * the row read and open its module in HWMainActivity. The list is opened a second time after the
 * first tap, to check that the read row has lost its bullet and that the older row opens the home
 * module.
 */
package org.renbenex.medtracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.heartwell.activity.HWMainActivity;
import org.renbenex.heartwell.fragments.HWHomeFragment;
import org.renbenex.heartwell.fragments.HWSettingFragment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notification list, opened as the settings row opens it, after two pushes with modules. */
@RunWith(RobolectricTestRunner.class)
public class MTNotificationActivityTest {
	@BeforeClass
	public static void startServer() {
		HWTestSupport.startServer(null);
	}

	private final HWHost host = new HWHost();

	@Test
	public void newestFirstUnreadMarkedAndATapMarksReadAndOpensTheModuleInTheMainScreen() throws Exception {
		// Pushed in this order, so New tip is the newer one and must be listed first.
		HWHost.push(new JSONObject().put("alert", "Older tip").put("mh", "{\"name\":\"Home\",\"path\":\"home\"}"));
		HWHost.push(new JSONObject().put("alert", "New tip").put("mh", "{\"name\":\"Settings\",\"path\":\"settings\"}"));
		host.settle();
		Intent list = new Intent(RuntimeEnvironment.getApplication(), MTNotificationActivity.class);
		host.launch(list, -1);
		host.settle();

		ListView rows = (ListView) host.byId("menu_list");
		// A bullet before the text marks an unread row.
		View newest = HWHost.byText(rows, "\u2022 New tip");
		assertEquals(0, rows.getPositionForView(newest));
		assertNotNull(HWHost.byText(rows, "\u2022 Older tip"));

		// Clicking position 0 marks New tip read and opens its Settings module.
		rows.performItemClick(newest, 0, 0);
		host.settle();
		assertEquals(HWMainActivity.class, host.current().getClass());
		assertTrue(((MTBaseActivity) host.current()).currentFragment instanceof HWSettingFragment);

		host.launch(list, -1);
		host.settle();
		// Once read, the row shows its text without the bullet.
		assertNotNull("read now", HWHost.byText(host.root(), "New tip"));
		rows = (ListView) host.byId("menu_list");
		View older = HWHost.byText(rows, "\u2022 Older tip");
		// The older tip's module is Home, so the main screen must then show HWHomeFragment.
		rows.performItemClick(older, 1, 1);
		host.settle();
		assertEquals(HWMainActivity.class, host.current().getClass());
		assertTrue(((MTBaseActivity) host.current()).currentFragment instanceof HWHomeFragment);
	}
}
