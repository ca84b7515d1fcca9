package org.renbenex.medtracker.model.analytics.mixpanel.superprops;

/** A super property whose value is fixed when it is registered. */
public class MixpanelUnchangingSuperProperty extends MixpanelSuperProperty {

	public MixpanelUnchangingSuperProperty(String name, String value) {
		super(name, value);
	}

	@Override
	public void registerPropertyValueObserver(MixpanelSuperPropertyChangeObserver observer) {
		// Never changes, so the observer is never called.
	}
}
