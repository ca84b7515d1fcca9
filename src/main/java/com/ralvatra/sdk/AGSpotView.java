package com.ralvatra.sdk;

import android.content.Context;
import android.location.LocationManager;

/** Spot (ad view) types and the location check that geolocated ad requests make. */
public class AGSpotView {

	/** The ad JSON "template" without its "mobileapp::m" / "tabletapp::t" prefix, upper-cased. */
	public enum AGSpotType {
		IMAGE,
		HTML5
	}

	/** True when the network or the GPS location provider is switched on. */
	public static boolean locationProvidersEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
	}
}
