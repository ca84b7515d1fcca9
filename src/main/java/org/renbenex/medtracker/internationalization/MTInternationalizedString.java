package org.renbenex.medtracker.internationalization;

import org.renbenex.medtracker.util.MTValues;

/** A field name with its string resource (-1 when it has no translation). */
public class MTInternationalizedString {

	private final int mResourceId;
	private final String mFieldName;

	public MTInternationalizedString(int resourceId, String fieldName) {
		mResourceId = resourceId;
		mFieldName = fieldName;
	}

	/** The translated text, or the field name itself when there is none. */
	public String getInternationalizedString() {
		return mResourceId == -1 ? mFieldName : MTValues.getString(mResourceId);
	}
}
