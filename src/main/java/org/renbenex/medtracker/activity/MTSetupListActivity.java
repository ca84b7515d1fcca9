package org.renbenex.medtracker.activity;

import java.util.List;

import org.renbenex.medtracker.activity.fragment.MTSetupFragment;

/** A setup flow whose steps are the list from getSetupFragments(), shown in order. */
public abstract class MTSetupListActivity extends MTSetupActivity {

	private List<MTSetupFragment> mSteps;

	public abstract List<MTSetupFragment> getSetupFragments();

	@Override
	public MTSetupFragment getNextFragment(MTSetupFragment current) {
		// Fetched once, on the first call (inside MTSetupActivity.onCreate): the list holds new
		// fragments on every call, so the shown step is only found in the kept one.
		if (mSteps == null) {
			mSteps = getSetupFragments();
		}
		int next = current == null ? 0 : mSteps.indexOf(current) + 1;
		return next < mSteps.size() ? mSteps.get(next) : null;
	}
}
