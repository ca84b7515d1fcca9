package org.renbenex.medtracker;

import java.util.Calendar;
import java.util.Date;

import org.renbenex.hapi.RenbeNex;
import org.renbenex.medtracker.util.MTValues;

/**
 * App-wide constants: RenbeNex server endpoints, defaults and the database marker interfaces.
 */
public class MTC {

	public static class url {

		private static String api() {
			return RenbeNex.getServerURL() + "/api/v1";
		}

		public static String getServerConfigUrl() {
			return api() + "/config?app_id=" + MTValues.getAppID();
		}

		public static String getUpgradeURL(String baseURL) {
			return baseURL + "/api/v1/upgrade?app_id=" + MTValues.getAppID();
		}

		public static String getResetStepUrl() {
			return api() + "/steps/reset_notification";
		}

		public static String getDeviceConnectionUrl_Old() {
			return api() + "/native_devices";
		}

		public static String getDeviceConnectionUrl() {
			return api() + "/devices";
		}

		/** GET with fields/from/to, POST with {"data":[record]}; both with the account headers. */
		public static String getHealthDataUrl() {
			return api() + "/health_data";
		}
	}

	public static class defaults {

		/** Only seeds the birth-date picker, so it is never null: 1 January 1980, local time. */
		public static Date getDefaultDOB() {
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.set(1980, Calendar.JANUARY, 1);
			return cal.getTime();
		}
	}

	/** Marker for the health-data database helper (mt_healthdata.sqlite). */
	public interface db {
	}

	/** Marker for the foods database helper (my_diet_diary.sqlite). */
	public interface postHapiData {
	}
}
