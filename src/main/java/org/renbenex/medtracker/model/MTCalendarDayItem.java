package org.renbenex.medtracker.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** One calendar day: the fields with data that day and an optional top-bar colour (0 = none). */
public class MTCalendarDayItem {

	private final Calendar mDay;
	private final List<String> mFieldIds = new ArrayList<String>();
	private int mTopBarColor;

	public MTCalendarDayItem(Calendar day) {
		mDay = (Calendar) day.clone();
	}

	public Calendar getDay() {
		return mDay;
	}

	public void addFieldId(String fieldId) {
		mFieldIds.add(fieldId);
	}

	public List<String> getFieldIds() {
		return mFieldIds;
	}

	public void setTopBarColor(int color) {
		mTopBarColor = color;
	}

	public int getTopBarColor() {
		return mTopBarColor;
	}
}
