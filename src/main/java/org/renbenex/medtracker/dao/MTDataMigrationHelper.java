package org.renbenex.medtracker.dao;

import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;

public class MTDataMigrationHelper {

	/**
	 * Rows whose time column is missing or not seconds of a day get the time of day of their date.
	 * Runs synchronously; sync state is left alone since the record itself is unchanged.
	 */
	public static void fixTimeOfDayValues() {
		for (MTHealthData hd : DBQuery.query("time IS NULL OR time < 0 OR time >= 86400", null, null)) {
			hd.setTimeOfDay(MTDateUtil.getTimeOfDayInSeconds(hd.getDate()));
			DBQuery.store(hd);
		}
	}
}
