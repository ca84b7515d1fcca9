package org.renbenex.medtracker.analytics;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.model.analytics.mixpanel.superprops.MixpanelSuperProperty;
import org.renbenex.medtracker.model.analytics.mixpanel.superprops.MixpanelSuperPropertyChangeObserver;
import org.renbenex.medtracker.util.MTValues;

/**
 * The app's Mixpanel client. Super properties registered here go with every tracked event (the
 * Mixpanel SDK adds them).
 */
public class MTMixPanelManager {

	private static MTMixPanelManager sInstance;

	public static synchronized MTMixPanelManager getInstance() {
		if (sInstance == null) {
			sInstance = new MTMixPanelManager();
		}
		return sInstance;
	}

	private MixpanelAPI getMixpanel() {
		return MixpanelAPI.getInstance(MTApp.getContext(), MTValues.getAppID());
	}

	/** Sets the property's current value, and sets it again whenever the property reports a new one. */
	public void registerSuperProperty(final MixpanelSuperProperty property) {
		setSuperProperty(property.getName(), property.getValue());
		property.registerPropertyValueObserver(new MixpanelSuperPropertyChangeObserver() {
			@Override
			public void mixpanelSuperPropertyDidUpdateValue(String newValue) {
				setSuperProperty(property.getName(), newValue);
			}
		});
	}

	public void trackCohort(String engagedState) {
		setSuperProperty("engagedCohort", engagedState);
	}

	/** Stores the entry counts of a data type on the user's profile, e.g. numBloodPressureLifeTime. */
	public void trackUpdatedProfileProperty(String propertyName, int totalCount, int thisMonthCount) {
		String name = propertyName.replace(" ", "");
		getMixpanel().getPeople().set("num" + name + "LifeTime", totalCount);
		getMixpanel().getPeople().set("num" + name + "ThisMonth", thisMonthCount);
	}

	public void track(String eventName, JSONObject properties) {
		getMixpanel().track(eventName, properties);
	}

	private void setSuperProperty(String name, String value) {
		try {
			getMixpanel().registerSuperProperties(new JSONObject().put(name, value == null ? JSONObject.NULL : value));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
