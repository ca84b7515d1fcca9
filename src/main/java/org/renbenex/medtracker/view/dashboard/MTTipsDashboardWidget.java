/*
 * Asks MTHealthTipsManager for a tip and, when one arrives, shows its title and text on two lines;
 * a null tip leaves the text as it was. The widget argument is not used.
 */
package org.renbenex.medtracker.view.dashboard;

import android.content.Context;
import android.widget.TextView;

import org.renbenex.medtracker.model.modules.MTWidget;
import org.renbenex.medtracker.tips.MTHealthTip;
import org.renbenex.medtracker.tips.MTHealthTipListener;
import org.renbenex.medtracker.tips.MTHealthTipsManager;

/** Today's health tip: its title and text. */
public class MTTipsDashboardWidget extends TextView implements MTWidgetView {

	public MTTipsDashboardWidget(Context context) {
		super(context);
	}

	@Override
	public void setWidget(MTWidget widget) {
		MTHealthTipsManager.getInstance().getTip(new MTHealthTipListener() {
			@Override
			public void onHealthTipReceive(final MTHealthTip tip) {
				if (tip == null) {
					return;
				}
				// post queues the update on the view's UI thread, so the text change works
				// whichever thread calls the listener.
				post(new Runnable() {
					@Override
					public void run() {
						setText(tip.getTitle() + "\n" + tip.getTipsContent());
					}
				});
			}
		});
	}
}
