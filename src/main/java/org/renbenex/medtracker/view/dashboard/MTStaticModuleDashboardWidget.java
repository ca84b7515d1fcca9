package org.renbenex.medtracker.view.dashboard;

import android.content.Context;
import android.widget.TextView;

import org.renbenex.medtracker.model.modules.MTWidget;
import org.renbenex.medtracker.util.MTValues;

/** A static tile: the app's name, with nothing that changes. */
public class MTStaticModuleDashboardWidget extends TextView implements MTWidgetView {

	public MTStaticModuleDashboardWidget(Context context) {
		super(context);
	}

	@Override
	public void setWidget(MTWidget widget) {
		setText(MTValues.getAppName());
	}
}
