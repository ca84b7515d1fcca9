package org.renbenex.medtracker.activity;

import org.renbenex.medtracker.activity.fragment.MTSetupFragment;

/** The host of a setup flow, told by each step when it is done. */
public interface MTSetupListener {
	void onFinishCurrentFragment(MTSetupFragment fragment);

	/** The step after current (the first one for null), or null after the last. */
	MTSetupFragment getNextFragment(MTSetupFragment current);

	void onFinishAllFragments();
}
