package org.renbenex.medtracker.activity.fragment;

import org.renbenex.medtracker.activity.MTSetupListener;

/** One step of a setup flow, hosted by an activity that is its MTSetupListener. */
public abstract class MTSetupFragment extends MTFragment {

	@Override
	public void onResume() {
		super.onResume();
		// The step sets its title in onActivityCreated, after the host showed it; show it now.
		if (getTitle() != null) {
			getActivity().setTitle(getTitle());
		}
	}

	/** Ends this step: the host moves on to the next one. */
	@Override
	public void finish() {
		((MTSetupListener) getActivity()).onFinishCurrentFragment(this);
	}
}
