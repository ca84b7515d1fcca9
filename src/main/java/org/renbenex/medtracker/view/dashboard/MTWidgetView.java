package org.renbenex.medtracker.view.dashboard;

import org.renbenex.medtracker.model.modules.MTWidget;

/** A dashboard view that is handed its widget after it is made or reused. */
public interface MTWidgetView {
	void setWidget(MTWidget widget);
}
