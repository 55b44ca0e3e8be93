package com.jalderia.erfsa.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Date arithmetic and formatting helpers.
 */
public final class DateUtils {

	private DateUtils() {
	}

	/**
	 * Distance from one date to another in the given unit, truncated toward zero (36 hours are 1
	 * day); negative if to lies before from.
	 */
	public static long distance(Date from, Date to, TimeUnit unit) {
		// convert truncates toward zero, e.g. 90 minutes in HOURS give 1 and -90 minutes give -1.
		return unit.convert(to.getTime() - from.getTime(), TimeUnit.MILLISECONDS);
	}

	/**
	 * @return a new date amount units after date (before it for a negative amount)
	 */
	public static Date addToDate(Date date, int amount, TimeUnit unit) {
		// amount is widened to long before toMillis, so day counts beyond the int range of
		// milliseconds do not overflow.
		return new Date(date.getTime() + unit.toMillis(amount));
	}

	/**
	 * @return the start (00:00:00.000, local time) of the day of date
	 */
	public static Date dateAtMidnight(Date date) {
		// Calendar.getInstance uses the default time zone and locale, so the resulting instant
		// depends on them.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * @return the date formatted with the SimpleDateFormat pattern, null for a null date
	 */
	public static String formatDate(String pattern, Date date) {
		if (date == null) {
			return null;
		}
		// A new formatter on every call, as SimpleDateFormat instances must not be shared between
		// threads. An invalid pattern throws IllegalArgumentException.
		return new SimpleDateFormat(pattern).format(date);
	}
}
