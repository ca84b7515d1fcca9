/*
 * Drives onboarding with a gender and a birth date, then reopens the profile from Settings and
 * checks that it shows those values with Save in place of Done. Picking a new birth date and
 * saving returns to HWSettingFragment, stores the new date and keeps the gender. shown reads
 * HWMainActivity.currentFragment to tell which fragment is on screen.
 */
package org.renbenex.heartwell.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.heartwell.activity.HWMainActivity;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTQuery;
import org.robolectric.RobolectricTestRunner;

/** Profile edit from Settings, outside onboarding. */
@RunWith(RobolectricTestRunner.class)
public class HWProfileFragmentTest {
	@BeforeClass
	public static void startServer() {
		HWTestSupport.startServer("stubs/server-data");
	}

	@Test
	public void profileEditShowsTheStoredValuesAndSaveStoresANewBirthDateAndGoesBack() throws Exception {
		HWHost host = new HWHost();
		host.launchLauncher();
		host.settle();
		// Onboarding stores male and a birth date; the edit screen must show these later.
		host.steps("click:Get started;click:Male;clickid:birthday_spinner;date:1980-05-04;click:Done");

		host.steps("clickid:tab_menu;click:Settings;click:Setup");
		assertTrue(shown(host) instanceof HWProfileFragment);
		assertEquals("Setup", host.current().getTitle());
		// Outside onboarding, the finish button reads Save rather than Done.
		assertEquals("Save", ((TextView) host.byId("btn_finish")).getText().toString());
		assertTrue(((RadioButton) host.byId("male_selection")).isChecked());
		assertEquals("May 4, 1980", ((TextView) host.byId("birthday_spinner")).getText().toString());

		host.steps("clickid:birthday_spinner;date:1975-03-02;click:Save");
		assertTrue(shown(host) instanceof HWSettingFragment);
		// The stored birthday is compared field by field in the default calendar, so any
		// time-of-day part of the stored date does not matter.
		Calendar dob = Calendar.getInstance();
		dob.setTime(DBQuery.getBirthdayData().getValueAsDate());
		assertEquals(1975, dob.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, dob.get(Calendar.MONTH));
		assertEquals(2, dob.get(Calendar.DAY_OF_MONTH));
		// Saving only a new date must leave the gender stored during onboarding unchanged.
		assertEquals(MTQuery.Gender.MALE, MTQuery.Gender.getGender(DBQuery.getGenderData().getValueAsStringValue()));
	}

	private static Object shown(HWHost host) {
		return ((HWMainActivity) host.current()).currentFragment;
	}
}
