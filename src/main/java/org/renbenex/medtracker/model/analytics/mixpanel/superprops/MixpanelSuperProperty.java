package org.renbenex.medtracker.model.analytics.mixpanel.superprops;

/**
 * A named Mixpanel super property with its current value. A subclass attaches the observer to
 * whatever changes the value and passes each new value to it.
 */
public abstract class MixpanelSuperProperty {

	private final String mName;
	private final String mValue;

	public MixpanelSuperProperty(String name, String value) {
		mName = name;
		mValue = value;
	}

	public String getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}

	public abstract void registerPropertyValueObserver(MixpanelSuperPropertyChangeObserver observer);
}
