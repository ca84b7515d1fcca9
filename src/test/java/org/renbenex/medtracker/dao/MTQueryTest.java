/*
 * Tests that a signed-in user's records come down from the server on a fresh install, and that
 * MTQuery.getAllHealthData answers both online and offline. The test puts gender, a birth date and
 * a current blood-pressure reading on the server, launches, and checks that onboarding is
 * pre-filled and that home shows the reading. It then updates the server copy and calls load, then
 * stops the server and calls load again.
 */
package org.renbenex.medtracker.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTUser;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.heartwell.activity.HWMainActivity;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.standin.RenbeNexServerStandIn;
import org.robolectric.RobolectricTestRunner;

/** A signed-in user's records come down from the server, and the answer comes also offline. */
@RunWith(RobolectricTestRunner.class)
public class MTQueryTest {
	static RenbeNexServerStandIn SERVER;
	/**
	 * A fixed birth time in milliseconds. The test formats it with the app's medium date formatter
	 * rather than comparing to a literal, so the check holds in any locale.
	 */
	static final long DOB = 5000000000L;

	@BeforeClass
	public static void startServer() {
		SERVER = HWTestSupport.startServer(null);
	}

	/**
	 * Builds a server record: date and updated are set by each caller, and time is fixed at 3600.
	 * created_at and updated_at share one value, so a record with a larger updated value is the
	 * newer copy.
	 */
	static JSONObject record(String id, String field, String value, long date, long updated) throws Exception {
		return new JSONObject().put("renbenex_id", id).put("field_id", field).put("value", value).put("date", date)
				.put("time", 3600).put("created_at", updated).put("updated_at", updated);
	}

	@Test
	public void freshInstallOfAUserWithServerDataShowsTheirProfileAndTodaysReading() throws Exception {
		long now = System.currentTimeMillis();
		SERVER.addUser("2002", "sam@heartwell.example", "pw", "secret-2", "1");
		// Profile records use date 0 and updated 1, so they are older than anything written later.
		SERVER.putHealthData("2002", record("g", "Gender", "Male", 0, 1));
		SERVER.putHealthData("2002", record("d", "Date of birth", String.valueOf(DOB), 0, 1));
		// Dated now, so it counts as today's reading on the home screen.
		SERVER.putHealthData("2002", record("bp", "Blood Pressure", "{\"systolic\":131,\"diastolic\":84}", now, now));
		MTAccountManager.getInstance().setAccount(new MTAccount(new MTUser("2002", "secret-2", "1", "sam@heartwell.example"),
				new MTDomain("1", "Heart Well", "")));

		HWHost host = new HWHost();
		host.launchLauncher();
		host.settle();
		// Both profile fields were filled from the server before the user touched onboarding.
		assertTrue(((CompoundButton) host.byId("male_selection")).isChecked());
		assertEquals(MTViewUtil.getDateFormatter(DateFormat.MEDIUM).format(new Date(DOB)),
				((TextView) host.byId("birthday_spinner")).getText().toString());

		host.steps("click:Done");
		assertEquals(HWMainActivity.class, host.current().getClass());
		assertEquals("131", ((TextView) host.byId("tv_systolic_value")).getText().toString());
		assertEquals("84", ((TextView) host.byId("tv_diastolic_value")).getText().toString());

		// A newer copy on the server replaces the stored one; offline the stored list still comes, with nothing new.
		SERVER.putHealthData("2002", record("bp", "Blood Pressure", "{\"systolic\":120,\"diastolic\":70}", now, now + 1));
		// updated now+1 is newer than the stored copy, so the fetch replaces it and reports new
		// data.
		assertTrue(load());
		assertEquals("{\"systolic\":120,\"diastolic\":70}", DBQuery.queryLatest("Blood Pressure").getValue());
		SERVER.stop();
		// With the server stopped, the stored list still arrives, but new_data is false.
		assertFalse(load());
	}

	/** MTQuery.getAllHealthData for today's blood pressure; returns new_data once the callback came on the UI thread. */
	private static boolean load() throws Exception {
		// An array lets the anonymous listener hand back results that the method reads afterwards:
		// slot 0 holds the list and slot 1 the flag.
		final Object[] got = new Object[2];
		MTQuery.getAllHealthData(Collections.singletonList("Blood Pressure"), new Date(), new MTQuery.MTHealthDataListListener() {
			@Override
			public void onHealthData(List<MTHealthData> data, boolean new_data) {
				// Runs inside the callback, so a call made off the main looper fails the test
				// there.
				assertEquals(Looper.getMainLooper(), Looper.myLooper());
				// Appending shows the list handed over can be modified; one stored reading plus
				// this one gives the size 2 checked below.
				data.add(new MTHealthData());
				got[0] = data;
				got[1] = new_data;
			}
		});
		// Polls up to 200 times, 25 ms apart (about 5 seconds), idling the main looper each time
		// so a callback posted there can run. If none arrives, got[0] stays null and the size
		// check below fails.
		for (int i = 0; i < 200 && got[0] == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, ((List<?>) got[0]).size());
		return (Boolean) got[1];
	}
}
