package org.renbenex.heartwell.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.heartwell.R;
import org.renbenex.heartwell.fragments.HWTabMenuFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A main screen restored from saved state (the process was killed) shows no home first: its menu tab still works. */
@RunWith(RobolectricTestRunner.class)
public class HWMainActivityRestoredTest {
	@Test
	public void theMenuTabOpensTheMenuBeforeHomeWasEverShown() {
		HWMainActivity main = Robolectric.buildActivity(HWMainActivity.class).setup(new Bundle()).get();
		shadowOf(Looper.getMainLooper()).idle();

		main.findViewById(R.id.tab_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(main.currentFragment instanceof HWTabMenuFragment);
	}
}
