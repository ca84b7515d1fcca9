package org.renbenex.medtracker.view.dashboard;

import android.content.Context;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.model.modules.MTWidget;

/** The calories tile: a plain labelled text. */
public class MTCaloriesDashboardWidget extends TextView implements MTWidgetView {

	public MTCaloriesDashboardWidget(Context context) {
		super(context);
	}

	@Override
	public void setWidget(MTWidget widget) {
		setText(R.string.d_widget_calories);
	}
}
