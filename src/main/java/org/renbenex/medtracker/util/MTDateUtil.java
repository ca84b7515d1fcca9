package org.renbenex.medtracker.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers in the device's local time zone. The zone is cached; MTBaseActivity clears the
 * cache on every resume so a zone change made while away is picked up.
 */
public class MTDateUtil {

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	private static TimeZone cachedTimeZone;

	public static synchronized void resetCachedTimeZone() {
		cachedTimeZone = null;
	}

	private static synchronized TimeZone getTimeZone() {
		if (cachedTimeZone == null) {
			cachedTimeZone = TimeZone.getDefault();
		}
		return cachedTimeZone;
	}

	private static Calendar localCalendar(long millis) {
		Calendar cal = Calendar.getInstance(getTimeZone());
		cal.setTimeInMillis(millis);
		return cal;
	}

	/** A new Calendar at local midnight of the given one's day; the argument is left unchanged. */
	public static Calendar getLocalMidnight(Calendar cal) {
		return getLocalMidnight(cal.getTimeInMillis());
	}

	public static Calendar getLocalMidnight(long millis) {
		Calendar cal = localCalendar(millis);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	public static Calendar getTodayMidnightInLocal() {
		return getLocalMidnight(System.currentTimeMillis());
	}

	public static Calendar getCurrentMonthStartDayMidnightInLocal() {
		Calendar cal = getTodayMidnightInLocal();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal;
	}

	public static String formatDateToLocal(Date d, String pattern) {
		return formatDate(d, pattern, getTimeZone());
	}

	public static String formatDate(Date d, String pattern, TimeZone tz) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		format.setTimeZone(tz);
		return format.format(d);
	}

	/** Whole calendar days from b to a; positive when b is earlier. */
	public static long getDifferenceInDays(Calendar a, Calendar b) {
		long diff = getLocalMidnight(a).getTimeInMillis() - getLocalMidnight(b).getTimeInMillis();
		// Rounded, since a day across a daylight-saving change is 23 or 25 hours long.
		return Math.round((double) diff / DAY_MILLIS);
	}

	/** Earlier than any real record date; start of the "whole time" range. */
	public static Date getBeginningOfTime() {
		return new Date(0);
	}

	public static Date getEndOfTime() {
		return new Date(Long.MAX_VALUE);
	}

	/** Age in whole years on the date now. */
	public static int getAge(Date dob, Date now) {
		Calendar birth = localCalendar(dob.getTime());
		Calendar today = localCalendar(now.getTime());
		int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
						&& today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	public static boolean isToday(Date d) {
		return isSameDay(d, new Date());
	}

	public static boolean isSameDay(Date a, Date b) {
		return getLocalMidnight(a.getTime()).getTimeInMillis() == getLocalMidnight(b.getTime()).getTimeInMillis();
	}

	/** Seconds since midnight as a short local time, e.g. "8:05 AM". */
	public static String convertHourAndMinuteByTimeOfDayInSecondToString(int secondsOfDay) {
		Calendar cal = getTodayMidnightInLocal();
		cal.set(Calendar.HOUR_OF_DAY, secondsOfDay / 3600);
		cal.set(Calendar.MINUTE, (secondsOfDay % 3600) / 60);
		DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
		format.setTimeZone(getTimeZone());
		return format.format(cal.getTime());
	}

	/** Seconds since local midnight of the given time. */
	public static int getTimeOfDayInSeconds(Date d) {
		return (int) ((d.getTime() - getLocalMidnight(d.getTime()).getTimeInMillis()) / 1000);
	}
}
