/*
 * Packages one saved blood pressure reading and the user's running entry counts as a Mixpanel
 * event: getName gives the fixed event name, and toJSON builds the five properties.
 */
package org.renbenex.medtracker.model.analytics.mixpanel.bloodpressure;

import org.json.JSONException;
import org.json.JSONObject;

/** The Mixpanel event for one saved blood pressure reading. */
public class BPEvent {

	private final int mSystolic;
	private final int mDiastolic;
	private final String mRange;
	private final int mTotalCount;
	private final int mThisMonthCount;

	public BPEvent(int systolic, int diastolic, String range, int totalCount, int thisMonthCount) {
		mSystolic = systolic;
		mDiastolic = diastolic;
		mRange = range;
		mTotalCount = totalCount;
		mThisMonthCount = thisMonthCount;
	}

	public String getName() {
		return "BP Entry";
	}

	public JSONObject toJSON() {
		try {
			return new JSONObject().put("systolic", mSystolic).put("diastolic", mDiastolic).put("range", mRange)
					.put("totalCount", mTotalCount).put("thisMonthCount", mThisMonthCount);
		} catch (JSONException e) {
			// The keys are fixed literals and the values are ints or a string, so put has no case
			// to throw here; the checked exception is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
