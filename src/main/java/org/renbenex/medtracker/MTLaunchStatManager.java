package org.renbenex.medtracker;

import java.util.Calendar;
import java.util.Date;

import org.renbenex.medtracker.util.MTPreferenceUtil;

/**
 * App-open statistics kept in preferences: the last launch, opens this calendar month and in total.
 */
public class MTLaunchStatManager {

	private static MTLaunchStatManager instance;

	public static synchronized MTLaunchStatManager getInstance() {
		if (instance == null) {
			instance = new MTLaunchStatManager();
		}
		return instance;
	}

	/** Called by MTApp.handleAppOpen. */
	public synchronized void recordAppOpen() {
		// The first open stamps the installation time (first launch); later calls only read it.
		MTPreferenceUtil.getInstallationTime();
		String month = currentMonth();
		int monthCount = month.equals(MTPreferenceUtil.getStringForKey("launch_stat_month")) ? getMonthAppOpenCount() : 0;
		MTPreferenceUtil.setStringForKey(month, "launch_stat_month");
		MTPreferenceUtil.setIntForKey(monthCount + 1, "launch_stat_month_count");
		MTPreferenceUtil.setIntForKey(getLifeTimeAppOpenCount() + 1, "launch_stat_lifetime_count");
		MTPreferenceUtil.setDateForKey(new Date(), "launch_stat_last_launch");
	}

	/** Null before the first recorded open. */
	public Date getLastLaunchDate() {
		return MTPreferenceUtil.getDateForKey("launch_stat_last_launch");
	}

	public int getMonthAppOpenCount() {
		if (!currentMonth().equals(MTPreferenceUtil.getStringForKey("launch_stat_month"))) {
			return 0;
		}
		return MTPreferenceUtil.getIntForKey("launch_stat_month_count", 0);
	}

	public int getLifeTimeAppOpenCount() {
		return MTPreferenceUtil.getIntForKey("launch_stat_lifetime_count", 0);
	}

	private static String currentMonth() {
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1);
	}
}
