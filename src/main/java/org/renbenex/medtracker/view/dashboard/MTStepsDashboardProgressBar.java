/*
 * Shows the latest "Total Steps" value as a horizontal progress bar against a fixed goal and puts
 * the full count and goal into the content description. Only a value dated today counts; anything
 * else leaves the bar empty.
 */
package org.renbenex.medtracker.view.dashboard;

import android.content.Context;
import android.widget.ProgressBar;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.modules.MTWidget;
import org.renbenex.medtracker.util.MTDateUtil;

/** Today's "Total Steps" as a horizontal bar towards a 10,000-step goal. */
public class MTStepsDashboardProgressBar extends ProgressBar implements MTWidgetView {

	public static final int STEPS_GOAL = 10000;

	public MTStepsDashboardProgressBar(Context context) {
		super(context, null, android.R.attr.progressBarStyleHorizontal);
		setMax(STEPS_GOAL);
	}

	@Override
	public void setWidget(MTWidget widget) {
		int steps = 0;
		MTHealthData latest = DBQuery.queryLatest("Total Steps");
		// A missing or older latest entry leaves steps at 0.
		if (latest != null && MTDateUtil.isToday(latest.getDate())) {
			try {
				// Parsed as a float and truncated, so "8421.9" gives 8421; text that doesn't parse
				// gives 0.
				steps = (int) Float.parseFloat(latest.getValueAsStringValue());
			} catch (NumberFormatException e) {
				steps = 0;
			}
		}
		// The bar is capped at the goal while the description keeps the real count, e.g. 12500
		// steps fill the bar and report 12500 of 10000.
		setProgress(Math.min(steps, STEPS_GOAL));
		setContentDescription(getContext().getString(R.string.widget_steps, steps, STEPS_GOAL));
	}
}
