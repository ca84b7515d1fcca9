/*
 * Tests HWProfileViewModel's About You rules without a screen. The anonymous view records what the
 * model renders, which errors it prompts, whether Done is enabled and whether it finished, and
 * each test reads those fields. Birth dates are built relative to now with yearsAgoPlusDays, so a
 * date one day short of 13 years, or one day ahead, stays on the wrong side of the rule. Saving
 * finishes through a callback, so rest idles the main looper until finished is set or the wait
 * runs out.
 */
package org.renbenex.heartwell.fragments.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.heartwell.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.util.MTValues;
import org.robolectric.RobolectricTestRunner;

/** The About You rules — a birth date is needed, none in the future, at least 13 years old. */
@RunWith(RobolectricTestRunner.class)
public class HWProfileViewModelTest {
	/**
	 * Holds every prompted error in order, so tests can check both the message and how many were
	 * raised.
	 */
	final List<String> errors = new ArrayList<String>();
	Date rendered;
	boolean doneEnabled;
	boolean finished;

	/**
	 * Only the callbacks the tests read keep state; the rest do nothing.
	 */
	final HWProfileViewModel model = new HWProfileViewModel(new HWProfileViewModel.HWProfileView() {
		public void renderDOB(Date dob) { rendered = dob; }
		public void renderGender(MTQuery.Gender gender) {}
		public void promptError(String message) { errors.add(message); }
		public void startLoading() {}
		public void endLoading() {}
		public void setDoneButtonEnabled(boolean enabled) { doneEnabled = enabled; }
		public void configureListeners() {}
		public void finished() { finished = true; }
	});

	/**
	 * Subtracts years and then adds days to the current time. For example, (13, 1) gives a date
	 * one day short of the thirteenth birthday, and (0, 1) gives tomorrow.
	 */
	static Date yearsAgoPlusDays(int years, int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -years);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/** Runs the main looper until the background saves have called back (or 3 s passed). */
	void rest() throws InterruptedException {
		// Runs up to 150 rounds of 20 ms each; a save that never finishes, as in the refused case,
		// uses all of them.
		for (int i = 0; i < 150 && !finished; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void doneIsEnabledOnlyOnceABirthDateIsSet() {
		// Done starts disabled, and choosing a gender alone does not enable it.
		assertFalse(doneEnabled);
		model.onGenderSelected(MTQuery.Gender.MALE);
		assertFalse(doneEnabled);
		model.onDOBSelected(yearsAgoPlusDays(30, 0));
		assertTrue(doneEnabled);
	}

	@Test
	public void aFutureBirthDateIsRefusedAndChangesNothing() {
		Date past = yearsAgoPlusDays(30, 0);
		model.onDOBSelected(past);
		// Cleared so the check below shows the refused date was never rendered.
		rendered = null;

		model.onDOBSelected(yearsAgoPlusDays(0, 1));

		assertEquals(MTValues.getString(R.string.UserProfile_please_enter_a_valid_birthday), errors.get(0));
		assertNull(rendered);
		// The model still holds the earlier date.
		assertEquals(past, model.mDataModel.mDOB);
		// new Date() is a moment in the past by the time it is checked, so it is not in the future
		// and raises no second error.
		model.onDOBSelected(new Date());
		assertEquals("today is accepted", 1, errors.size());
	}

	@Test
	public void underThirteenIsRefusedAndNothingIsSaved() throws Exception {
		// One day short of 13 years: accepted as a date, but refused when Done is pressed.
		model.onDOBSelected(yearsAgoPlusDays(13, 1));
		model.onDoneSelected();
		rest();

		assertEquals(MTValues.getString(R.string.General_You_must_be_at_least_13_years_old_to_continue), errors.get(0));
		assertFalse(finished);
		// When the age check fails, neither the birthday nor the gender reaches the database.
		assertNull(DBQuery.getBirthdayData());
		assertNull(DBQuery.getGenderData());

		// Exactly 13 years ago today passes, and no new error is added.
		model.onDOBSelected(yearsAgoPlusDays(13, 0));
		model.onDoneSelected();
		rest();
		assertTrue("13 today is old enough", finished);
		assertEquals(1, errors.size());
	}
}
