package org.renbenex.medtracker.model.analytics.mixpanel.superprops;

public interface MixpanelSuperPropertyChangeObserver {
	/** newValue may be null. */
	void mixpanelSuperPropertyDidUpdateValue(String newValue);
}
