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
		// A step restored after the activity was recreated is a new instance: it is found by its
		// class.
		for (int i = 0; current != null && next == 0 && i < mSteps.size(); i++) {
			if (mSteps.get(i).getClass() == current.getClass()) {
				next = i + 1;
			}
		}
		return next < mSteps.size() ? mSteps.get(next) : null;
	}
}
