package org.renbenex.medtracker.view;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import org.renbenex.hapi.datadef.MHSectionDefinition;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;

/**
 * The list of one section's input rows (from an MTDataDefinitionListAdapter), headed by the
 * section's name. Rows keep focus so their text fields can be edited.
 */
public class MTTrackerItemsListView extends ListView {

	public MTTrackerItemsListView(Context context, MHSectionDefinition sectionDefinition) {
		super(context);
		setItemsCanFocus(true);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		if (sectionDefinition != null) {
			TextView header = new TextView(context);
			header.setTypeface(Typeface.DEFAULT_BOLD);
			header.setText(MTDataDefInternationalizationManager.getInstance()
					.getInternationalizedStringForFieldName(sectionDefinition.getName()).getInternationalizedString());
			addHeaderView(header, null, false);
		}
	}
}
