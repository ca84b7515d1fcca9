/*
 * Shows a welcome line built from the widget_welcome string with the app's name inserted; the
 * widget passed in is not used, so every call sets the same text.
 */
package org.renbenex.medtracker.view.dashboard.welcome;

import android.content.Context;
import android.widget.TextView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.model.modules.MTWidget;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.dashboard.MTWidgetView;

/** The welcome tile: "Welcome to <app name>". */
public class MTWelcomeDashboardWidget extends TextView implements MTWidgetView {

	public MTWelcomeDashboardWidget(Context context) {
		super(context);
	}

	@Override
	public void setWidget(MTWidget widget) {
		setText(getContext().getString(R.string.widget_welcome, MTValues.getAppName()));
	}
}
