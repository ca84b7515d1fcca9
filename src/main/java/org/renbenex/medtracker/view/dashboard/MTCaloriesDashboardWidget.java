/*
 * Sums the numeric values of the "Calories" entries DBQuery.queryAll returns for the current date
 * and shows the total, rounded to a whole number, in a text tile. The widget argument is not used.
 */
package org.renbenex.medtracker.view.dashboard;

import android.content.Context;
import android.widget.TextView;

import java.util.Date;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.modules.MTWidget;

/** The calories tile: the total of today's "Calories" entries. */
public class MTCaloriesDashboardWidget extends TextView implements MTWidgetView {

	public MTCaloriesDashboardWidget(Context context) {
		super(context);
	}

	@Override
	public void setWidget(MTWidget widget) {
		float total = 0;
		for (MTHealthData entry : DBQuery.queryAll("Calories", new Date())) {
			try {
				// Values that don't parse are skipped: entries "250", "abc" and "120.5" give
				// 370.5, shown as 371.
				total += Float.parseFloat(entry.getValueAsStringValue());
			} catch (NumberFormatException e) {
				// not a number: not counted
			}
		}
		setText(getContext().getString(R.string.widget_calories, Math.round(total)));
	}
}
