/*
 * Covers onboarding two ways. A full run through HWHost clicks from the splash through About You
 * to home, then checks the saved health data, the setup flag and the account. A second test builds
 * TwoSteps, a minimal setup activity, with Robolectric's ActivityController and checks which step
 * is shown after recreation combined with back or finish.
 */
package org.renbenex.heartwell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTUser;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTSetupListActivity;
import org.renbenex.medtracker.activity.fragment.MTSetupFragment;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A first run through "Get started" and About You to home. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
	/** A setup of two steps, one more than the app's. */
	public static class TwoSteps extends MTSetupListActivity {
		@Override
		public List<MTSetupFragment> getSetupFragments() {
			// Fresh fragments in display order; the setup shows one at a time in content_frame.
			return Arrays.<MTSetupFragment>asList(new FirstStep(), new SecondStep());
		}

		@Override
		public void onFinishAllFragments() {
		}
	}

	public static class FirstStep extends MTSetupFragment {
		@Override
		public int getLayoutResourceId() {
			// Steps need only some layout; an empty one keeps them trivial.
			return R.layout.activity_empty;
		}
	}

	/**
	 * A subclass only so the two steps differ by class in the assertions.
	 */
	public static class SecondStep extends FirstStep {
	}

	@BeforeClass
	public static void startServer() {
		HWTestSupport.startServer("stubs/server-data");
	}

	@Test
	public void getStartedSavesTheProfileAndOpensHome() throws Exception {
		HWHost host = new HWHost();
		host.launchLauncher();
		host.settle();
		// Male then Female is clicked so the saved gender proves the last choice wins.
		host.steps("click:Get started;click:Male;click:Female;clickid:birthday_spinner;date:1980-05-04;click:Done");

		assertEquals(HWMainActivity.class, host.current().getClass());
		MTHealthData dob = DBQuery.getBirthdayData();
		MTHealthData gender = DBQuery.getGenderData();
		assertEquals("1980-05-04", MTDateUtil.formatDateToLocal(dob.getValueAsDate(), "yyyy-MM-dd"));
		assertEquals(MTQuery.Gender.FEMALE, MTQuery.Gender.getGender(gender.getValueAsStringValue()));
		// Lower id means saved earlier.
		assertTrue("date of birth is saved first", dob.getId() < gender.getId());
		assertTrue(MTPreferenceUtil.isSetupComplete());
		MTUser user = MTAccountManager.getInstance().getAccount().getUser();
		assertTrue(user.isAnonymous());
		assertEquals("1", user.getDomainId());

		// A restart relaunches from the launcher; with setup complete it must go straight to home
		// again.
		host.steps("restart");
		assertEquals(HWMainActivity.class, host.current().getClass());
	}

	@Test
	public void aRecreatedSetupGoesBackAStepAndOnFromTheShownOne() {
		ActivityController<TwoSteps> setup = Robolectric.buildActivity(TwoSteps.class).setup();
		// Finishing the first step moves to the second; after recreate, back must return to the
		// first.
		step(setup).finish();
		setup.recreate();
		setup.get().onBackPressed();
		assertEquals(FirstStep.class, step(setup).getClass());

		setup.recreate();
		// Recreated while the first step is shown, finishing must move on to the second, so
		// position follows the shown step, not the one before recreation.
		step(setup).finish();
		assertEquals(SecondStep.class, step(setup).getClass());
	}

	private static MTSetupFragment step(ActivityController<TwoSteps> setup) {
		// Null when no fragment is in content_frame.
		return (MTSetupFragment) setup.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
