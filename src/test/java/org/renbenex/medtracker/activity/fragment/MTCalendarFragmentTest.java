/*
 * Tests MTCalendarFragment in the home container, pinned to December 2026 by the DecemberCalendar
 * subclass. Before each test, showCalendar stores one blood-pressure reading on December 5, marks
 * setup complete, signs in an anonymous user, launches and navigates to the calendar. The tests
 * read the month label and the day cells, which they find by their day-number tags. They page by
 * buttons and by swipes, open a day's entry screen, and check the legend popup. Every gesture
 * helper settles the host, so each read sees the finished result.
 */
package org.renbenex.medtracker.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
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
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.MTDataDrivenInputActivity;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A caller's calendar (the app has none of its own) shown in the home container, starting at December 2026. */
@RunWith(RobolectricTestRunner.class)
public class MTCalendarFragmentTest {
	/**
	 * Setting monthFirstDay in the constructor makes the fragment open on a fixed month instead of
	 * the current one. clear() zeroes every field first, so the value is exactly midnight of
	 * December 1.
	 */
	public static class DecemberCalendar extends MTCalendarFragment {
		public DecemberCalendar() {
			monthFirstDay = Calendar.getInstance();
			monthFirstDay.clear();
			monthFirstDay.set(2026, Calendar.DECEMBER, 1);
		}
	}

	@BeforeClass
	public static void startServer() {
		HWTestSupport.startServer(null);
	}

	private final HWHost host = new HWHost();

	@Before
	public void showCalendar() throws Exception {
		// The reading is dated 09:00 on December 5, so only that cell is marked and December 10
		// stays empty.
		Calendar day5 = Calendar.getInstance();
		day5.clear();
		day5.set(2026, Calendar.DECEMBER, 5, 9, 0);
		DBQuery.save(new MTHealthData(day5.getTime(), "Blood Pressure", "{\"systolic\":120,\"diastolic\":80}"));
		MTPreferenceUtil.setSetupComplete();
		MTAccountManager.getInstance().setAccount(new MTAccount(MTUser.anonymousUser("1"), null));
		host.launchLauncher();
		host.settle();
		// Navigation waits for the launch to settle, so host.current() is the home activity that
		// can be cast to MTBaseActivity.
		MTNavigation.navigateToFragment((MTBaseActivity) host.current(), new DecemberCalendar(), "Calendar", "calendar", false);
		host.settle();
	}

	private String month() {
		return ((TextView) host.byId("tv_month")).getText().toString();
	}

	/**
	 * Each day cell is a ViewGroup tagged with its day number. Its third child holds the mark
	 * text, which is empty for a day with no data.
	 */
	private String marks(String day) {
		return ((TextView) ((ViewGroup) host.byId("cal_layout").findViewWithTag(day)).getChildAt(2)).getText().toString();
	}

	/**
	 * Sends a down, a move of half of dx and an up of the full dx along the grid's middle row, 20
	 * ms apart. For example, dx -300 goes from centre x to x-150 and then to x-300, a leftward
	 * swipe that the test expects to page forward a month.
	 */
	private void swipe(float dx) throws Exception {
		View grid = host.byId("cal_layout");
		long t = SystemClock.uptimeMillis();
		float x = grid.getWidth() / 2f, y = grid.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y, 0));
		host.settle();
	}

	@Test
	public void monthGridWithMarkedDaysPagesAndOpensADayThenReloads() throws Exception {
		assertEquals("DECEMBER 2026", month());
		// Day 5 carries the reading saved in showCalendar, and day 10 has none yet.
		assertEquals("\u2022", marks("5"));
		assertEquals("", marks("10"));

		host.steps("clickid:btn_increment");
		assertEquals("JANUARY 2027", month());
		host.steps("clickid:btn_decrement");
		assertEquals("DECEMBER 2026", month());
		swipe(-300);
		assertEquals("JANUARY 2027", month());
		swipe(300);
		assertEquals("DECEMBER 2026", month());

		host.byId("cal_layout").findViewWithTag("10").performClick();
		host.settle();
		assertEquals(MTDataDrivenInputActivity.class, host.current().getClass());
		// i drops by 40 before each use, so the EditTexts get 120, then 80, and so on, in
		// touchable order.
		int i = 160;
		for (View v : host.root().getTouchables()) {
			if (v instanceof EditText) {
				((EditText) v).setText(String.valueOf(i -= 40));
			}
		}
		host.steps("click:Done");

		// Back on the calendar, day 10 now shows a mark, so the grid reloads after the entry
		// screen closes.
		assertEquals("\u2022", marks("10"));
	}

	@Test
	public void aDayTappedWhileTheNextMonthLoadsOpensInTheShownMonth() throws Exception {
		// No settle follows this click, so the day is tapped while the next month is still
		// loading. The title extra proves the opened day belongs to December, the month still on
		// screen.
		host.byId("btn_increment").performClick();
		host.byId("cal_layout").findViewWithTag("10").performClick();
		host.settle();
		assertEquals("Dec 10, 2026", host.current().getIntent().getStringExtra("title"));
	}

	@Test
	public void legendShowsTranslatedIconLabelsAndItsEditButtonLeaves() throws Exception {
		// A label is stored under calendar_icon_0 before the legend opens; the popup shows it as
		// "Date of Birth" rather than the stored text.
		MTPreferenceUtil.setStringForKey("Date of birth", "calendar_icon_0");

		host.steps("click:Icons");

		// The legend is a PopupWindow outside the activity's views, so it is read from the
		// application's shadow.
		PopupWindow legend = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("Date of Birth", ((TextView) legend.getContentView().findViewById(org.renbenex.medtracker.R.id.icon1_text)).getText().toString());
		legend.getContentView().findViewById(org.renbenex.medtracker.R.id.legend_edit_button).performClick();
		// Pressing the edit button must dismiss the popup.
		assertFalse(legend.isShowing());
	}
}
