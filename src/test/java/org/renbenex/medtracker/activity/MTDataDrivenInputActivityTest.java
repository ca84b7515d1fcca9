/*
 * Opens MTDataDrivenInputActivity for the Profile section's Gender and Date of birth fields
 * through MTNavigation.editHealthData. The form is started from the home screen that the Before
 * hook launches, and the test checks what it stores for the fixed day. Done must end with
 * RESULT_OK and a data_changed extra, and must store one value per field. Tapping an already
 * chosen gender again clears it, so the next Done deletes that field's value while the other field
 * keeps its value. Cancel stores nothing.
 */
package org.renbenex.medtracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Date;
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
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.robolectric.RobolectricTestRunner;

/** The Profile section's form (Gender, Date of birth) for 2026-12-01, opened from home by MTNavigation.editHealthData. */
@RunWith(RobolectricTestRunner.class)
public class MTDataDrivenInputActivityTest {
	@BeforeClass
	public static void startServer() {
		HWTestSupport.startServer(null);
	}

	private final HWHost host = new HWHost();
	/**
	 * The day the form edits and that stored queries read; both must use the same value.
	 */
	private Date day;

	@Before
	public void home() throws Exception {
		day = new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-01");
		MTPreferenceUtil.setSetupComplete();
		MTAccountManager.getInstance().setAccount(new MTAccount(MTUser.anonymousUser("1"), null));
		host.launchLauncher();
		host.settle();
	}

	/**
	 * Opens the form and asserts that it is the screen now shown, so later steps act on it.
	 */
	private Activity openForm() throws Exception {
		MTNavigation.editHealthData(host.current(), "Gender", day, "Profile", null);
		host.settle();
		assertEquals(MTDataDrivenInputActivity.class, host.current().getClass());
		return host.current();
	}

	/**
	 * All values of one field stored for day.
	 */
	private List<MTHealthData> stored(String field) {
		return DBQuery.queryAll(field, day);
	}

	@Test
	public void doneStoresBothFieldsForTheDayAndClearingAFieldDeletesIt() throws Exception {
		Activity form = openForm();
		host.steps("click:Female;click:-;date:1980-05-04;click:Done");

		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertTrue(shadowOf(form).getResultIntent().getBooleanExtra("data_changed", false));
		assertEquals("Female", stored("Gender").get(0).getValue());
		// The date of birth is stored as milliseconds in a string, so it is parsed and formatted
		// back before comparing.
		assertEquals("1980-05-04", new SimpleDateFormat("yyyy-MM-dd").format(
				new Date(Long.parseLong(stored("Date of birth").get(0).getValue()))));

		openForm();
		// Tapping Female a second time clears the gender, and Done then removes its stored value.
		host.steps("click:Female;click:Done");

		assertTrue(stored("Gender").isEmpty());
		assertEquals(1, stored("Date of birth").size());
	}

	@Test
	public void cancelStoresNothing() throws Exception {
		Activity form = openForm();
		host.steps("click:Male;click:Cancel");

		// Cancel ends with RESULT_CANCELED and leaves no gender value.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
		assertTrue(stored("Gender").isEmpty());
	}
}
