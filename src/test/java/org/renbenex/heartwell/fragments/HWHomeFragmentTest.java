/*
 * Exercises the home tab under Robolectric. Readings are saved straight into the database with
 * store, then the launcher is started and the test checks which container is shown, the values,
 * their range colour and the time. The Before hook marks setup complete and sets an anonymous
 * account, so launch lands on HWMainActivity instead of onboarding. background reads a view's
 * solid colour by its resource name. One test checks that the bar colours switch back when home is
 * left; the other checks that a reading from before today's midnight, or a deleted one, leaves the
 * no-entry state.
 */
package org.renbenex.heartwell.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTUser;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.heartwell.R;
import org.renbenex.heartwell.activity.HWMainActivity;
import org.renbenex.heartwell.activity.data.HWBloodPressureEntryActivity;
import org.renbenex.medtracker.MTBloodPressureManager;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dataentry.model.MTBloodPressureData;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.robolectric.RobolectricTestRunner;

/** Home: today's latest reading in its range colour, else the no-entry state. */
@RunWith(RobolectricTestRunner.class)
public class HWHomeFragmentTest {
	@BeforeClass
	public static void startServer() {
		HWTestSupport.startServer("stubs/server-data");
	}

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own host.
	 */
	final HWHost host = new HWHost();

	@Before
	public void onboarded() {
		// Without both of these, launch would start onboarding instead of reaching the home
		// screen.
		MTPreferenceUtil.setSetupComplete();
		MTAccountManager.getInstance().setAccount(new MTAccount(MTUser.anonymousUser("1"), null));
	}

	/**
	 * Saves a reading timestamped at when directly through DBQuery, bypassing the entry screen, so
	 * home finds it at launch.
	 */
	static void store(Calendar when, int systolic, int diastolic) {
		MTBloodPressureData bp = new MTBloodPressureData(when.getTime());
		bp.setSystolicValue(systolic);
		bp.setDiastolicValue(diastolic);
		DBQuery.save(bp);
	}

	/**
	 * Looks the view id up from its name at run time and casts the background to ColorDrawable; a
	 * view whose background is not a plain colour would throw ClassCastException here.
	 */
	static int background(Activity a, String id) {
		return ((ColorDrawable) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName())).getBackground()).getColor();
	}

	@Test
	public void todaysReadingIsShownInItsColourAndTheCircleOpensTheEntry() throws Exception {
		// Two readings today, 118/76 at 00:05 and 150/95 at 08:05 local time; home must show the
		// later one.
		Calendar earlier = MTDateUtil.getTodayMidnightInLocal();
		earlier.add(Calendar.MINUTE, 5);
		store(earlier, 118, 76);
		Calendar at = MTDateUtil.getTodayMidnightInLocal();
		at.add(Calendar.MINUTE, 8 * 60 + 5);
		store(at, 150, 95);

		host.launchLauncher();
		host.settle();

		Activity home = host.current();
		assertEquals(HWMainActivity.class, home.getClass());
		assertEquals(View.GONE, host.byId("no_entry_yet_container").getVisibility());
		assertEquals(View.VISIBLE, host.byId("has_entry_container").getVisibility());
		TextView sys = (TextView) host.byId("tv_systolic_value");
		assertEquals("150", sys.getText().toString());
		assertEquals("95", ((TextView) host.byId("tv_diastolic_value")).getText().toString());
		// The expected colour comes from the manager itself, so this checks that the fragment
		// applies the range colour, not which colour that is.
		int high = MTBloodPressureManager.getInstance().getBloodPressureStatusColor(150, 95);
		assertEquals(high, sys.getCurrentTextColor());
		assertEquals(high, ((TextView) host.byId("tv_diastolic_value")).getCurrentTextColor());
		// 8 h 5 min is 29,100 seconds; the label must equal the helper's text for that time of
		// day.
		assertEquals(MTDateUtil.convertHourAndMinuteByTimeOfDayInSecondToString(8 * 3600 + 5 * 60),
				((TextView) host.byId("entry_hour")).getText().toString());
		// While home is shown, the tab bar and status bar take the home colours.
		assertEquals(MTValues.getColor(R.color.hw_home_tab_bar_color), background(home, "tab_bar"));
		assertEquals(MTValues.getColor(R.color.hw_home_status_bar_color), background(home, "status_bar_container"));

		host.steps("clickid:blood_entry_circle");

		assertEquals(HWBloodPressureEntryActivity.class, host.current().getClass());
		// Leaving home for the entry screen pauses it, and both bars must go back to the general
		// colours.
		assertEquals("home paused: colours reset", MTValues.getColor(R.color.tab_bar_color), background(home, "tab_bar"));
		assertEquals(MTValues.getColor(R.color.status_bar_color), background(home, "status_bar_container"));
	}

	@Test
	public void aReadingFromYesterdayOrADeletedOneShowsTheNoEntryState() throws Exception {
		Calendar yesterday = MTDateUtil.getTodayMidnightInLocal();
		// One minute before today's midnight falls on yesterday, so this reading must not count as
		// today's.
		yesterday.add(Calendar.MINUTE, -1);
		store(yesterday, 120, 80);

		host.launchLauncher();
		host.settle();

		assertEquals(View.VISIBLE, host.byId("no_entry_yet_container").getVisibility());
		assertEquals(View.GONE, host.byId("has_entry_container").getVisibility());

		// Adding 120/80 today through the entry screen switches home to the has-entry state.
		host.steps("clickid:blood_entry_circle;type:tv_systolic_value=120;type:tv_diastolic_value=80;click:Add");
		assertEquals(View.VISIBLE, host.byId("has_entry_container").getVisibility());
		// Marks the newest reading deleted and saves it. Opening the entry screen and going back
		// makes home show again, and it must now ignore the deleted reading.
		MTHealthData today = DBQuery.queryLatest("Blood Pressure");
		today.setDeleted(true);
		DBQuery.save(today);
		host.steps("clickid:blood_entry_circle;back");

		assertEquals(View.VISIBLE, host.byId("no_entry_yet_container").getVisibility());
		assertEquals(View.GONE, host.byId("has_entry_container").getVisibility());
	}
}
