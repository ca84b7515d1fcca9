/*
 * Checks blood-pressure entry from home and from a direct intent, with onboarding marked done
 * before each test so launches go home. One test saves an older reading, adds 120/80, then checks
 * home, the database and the Mixpanel records. The other steps the typed values across the 20-300
 * bounds and checks the saved date follows the intent's date extra.
 */
package org.renbenex.heartwell.activity.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTUser;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.heartwell.activity.HWMainActivity;
import org.renbenex.medtracker.MTBloodPressureManager;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dataentry.model.MTBloodPressureData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Blood-pressure entry: Add only for 20-300 / 20-300; Add saves, counts, classifies, reports and closes. */
@RunWith(RobolectricTestRunner.class)
public class HWBloodPressureEntryActivityTest {
	@BeforeClass
	public static void startServer() {
		HWTestSupport.startServer("stubs/server-data");
	}

	final HWHost host = new HWHost();

	@Before
	public void onboarded() {
		MTPreferenceUtil.setSetupComplete();
		MTAccountManager.getInstance().setAccount(new MTAccount(MTUser.anonymousUser("1"), null));
	}

	/**
	 * Add counts as hidden when no view with that text is found.
	 */
	boolean addShown() {
		return HWHost.byText(host.root(), "Add") != null;
	}

	@Test
	public void addSavesTheReadingReportsTheCountsAndHomeShowsIt() throws Exception {
		// One hour before this month's start falls in last month, so after adding one reading the
		// lifetime count is 2 and this month's is 1.
		Calendar lastMonth = MTDateUtil.getCurrentMonthStartDayMidnightInLocal();
		lastMonth.add(Calendar.HOUR_OF_DAY, -1);
		MTBloodPressureData old = new MTBloodPressureData(lastMonth.getTime());
		old.setSystolicValue(130);
		old.setDiastolicValue(85);
		DBQuery.save(old);
		host.launchLauncher();
		host.settle();

		host.steps("clickid:blood_entry_circle;type:tv_systolic_value=120;type:tv_diastolic_value=80;click:Add");

		assertEquals(HWMainActivity.class, host.current().getClass());
		assertEquals("120", ((TextView) host.byId("tv_systolic_value")).getText().toString());
		// The diastolic text color is expected to equal the status color returned for 90/60.
		assertEquals(MTBloodPressureManager.getInstance().getBloodPressureStatusColor(90, 60),
				((TextView) host.byId("tv_diastolic_value")).getCurrentTextColor());
		MTBloodPressureData saved = new MTBloodPressureData(DBQuery.queryLatest("Blood Pressure"));
		assertEquals(80, saved.getDiastolicValue());
		// With no date extra, the reading is dated at saving time, within a minute of now.
		assertTrue(System.currentTimeMillis() - saved.getDate().getTime() < 60000);
		// The Add event is the last one tracked.
		JSONObject tracked = MixpanelAPI.TRACKED.get(MixpanelAPI.TRACKED.size() - 1);
		assertEquals("BP Entry", tracked.getString("event"));
		JSONObject event = tracked.getJSONObject("properties");
		assertEquals("normal", event.getString("range"));
		assertEquals(2, event.getInt("totalCount"));
		assertEquals(1, event.getInt("thisMonthCount"));
		// The lifetime count must come just before the monthly count among the people updates.
		assertEquals(2, MixpanelAPI.PEOPLE.get(MixpanelAPI.PEOPLE.size() - 2).getInt("numBloodPressureLifeTime"));
		assertEquals(1, MixpanelAPI.PEOPLE.get(MixpanelAPI.PEOPLE.size() - 1).getInt("numBloodPressureThisMonth"));
	}

	@Test
	public void addShowsOnlyWhileBothValuesAreFrom20To300AndSavesForTheGivenDay() throws Exception {
		Calendar yesterday = MTDateUtil.getTodayMidnightInLocal();
		// Twelve hours before today's midnight falls within yesterday.
		yesterday.add(Calendar.HOUR_OF_DAY, -12);
		host.launch(new Intent(RuntimeEnvironment.getApplication().getPackageName() + ".edit.BloodPressure")
				.addCategory(Intent.CATEGORY_DEFAULT).putExtra("date", yesterday.getTimeInMillis()), 1);
		host.settle();

		// Each boundary is traced: 20/300 shows Add, diastolic 301 hides it, systolic 19 hides it,
		// 300 shows it again, and non-numeric text hides it.
		host.steps("type:tv_systolic_value=20;type:tv_diastolic_value=300");
		assertTrue(addShown());
		host.steps("type:tv_diastolic_value=301");
		assertFalse(addShown());
		host.steps("type:tv_diastolic_value=20;type:tv_systolic_value=19");
		assertFalse(addShown());
		host.steps("type:tv_systolic_value=300");
		assertTrue(addShown());
		host.steps("type:tv_systolic_value=abc");
		assertFalse(addShown());

		host.steps("type:tv_systolic_value=120;click:Add");
		// The saved date matches the intent's date extra exactly, not the current time.
		assertEquals(yesterday.getTime(), DBQuery.queryLatest("Blood Pressure").getDate());
	}
}
