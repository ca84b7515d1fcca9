package org.renbenex.medtracker.model.analytics.googleanalytics;

/** A Google Analytics event: (category, action, label). The one-string form is an action alone. */
public class GoogleAnalyticsEvent {

	private final String mCategory;
	private final String mAction;
	private final String mLabel;

	public GoogleAnalyticsEvent(String action) {
		this(null, action, null);
	}

	public GoogleAnalyticsEvent(String category, String action) {
		this(category, action, null);
	}

	public GoogleAnalyticsEvent(String category, String action, String label) {
		mCategory = category;
		mAction = action;
		mLabel = label;
	}

	public String getCategory() {
		return mCategory;
	}

	public String getAction() {
		return mAction;
	}

	public String getLabel() {
		return mLabel;
	}
}
