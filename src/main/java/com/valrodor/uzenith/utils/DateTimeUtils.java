/*
 * Static helpers convert between epoch milliseconds, date strings and Calendar objects, using
 * either the device's default zone or a zone passed in, and count calendar days between two
 * calendars. Parse and format failures are swallowed, so callers get 0 or an empty string instead
 * of an exception. The weekday-name lookups read localized strings through
 * UZenithApplication.sGlobalContext, which must be set before they run.
 */
package com.valrodor.uzenith.utils;

import com.valrodor.uzenith.R;
import com.valrodor.uzenith.UZenithApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class DateTimeUtils {
	/**
	 * Read on every getGmt8Calendar call, so reassigning it changes the zone of calendars created
	 * afterwards but not of ones already made.
	 */
	public static String timeZoneId = "GMT+8";

	public static Calendar getGmt8Calendar() {
		return Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
	}

	/**
	 * Any failure of the pattern, the input or the parse returns 0, which cannot be told apart
	 * from the epoch instant; the text is read as default-zone local time.
	 */
	public static long parseDate(String date, String pattern) {
		long ret = 0;

		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
			dateFormat.setTimeZone(TimeZone.getDefault());
			ret = dateFormat.parse(date).getTime();
		} catch (Exception e) {
		}

		return ret;
	}

	/**
	 * An id that TimeZone cannot resolve falls back to GMT instead of failing.
	 */
	public static long parseDateWithZone(String date, String pattern, String zoneId) {
		long ret = 0;

		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
			dateFormat.setTimeZone(TimeZone.getTimeZone(zoneId));
			ret = dateFormat.parse(date).getTime();
		} catch (Exception e) {
		}

		return ret;
	}

	/**
	 * Formats in the calendar's own zone, whereas formatTime always uses the device default.
	 */
	public static String formatCalendar(Calendar calendar, String pattern) {
		return formatTimeWithZone(calendar.getTimeInMillis(), pattern, calendar.getTimeZone());
	}

	public static String formatTime(long time, String pattern) {
		String ret = "";

		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
			dateFormat.setTimeZone(TimeZone.getDefault());
			ret = dateFormat.format(time);
		} catch (Exception e) {
		}

		return ret;
	}

	public static String formatTimeWithZone(long time, String pattern, TimeZone zone) {
		String ret = "";

		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
			dateFormat.setTimeZone(zone);
			ret = dateFormat.format(time);
		} catch (Exception e) {
		}

		return ret;
	}

	public static Calendar toCalendar(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// Setting the zone after the instant keeps the same millisecond value and only changes how
		// the fields are read.
		calendar.setTimeZone(TimeZone.getDefault());

		return calendar;
	}

	/**
	 * Counts calendar-day boundaries from each calendar's DAY_OF_YEAR in its own zone and ignores
	 * time of day. For example, day 364 of a 365-day year to day 2 of the next year gives 2 - 364
	 * = -362, then the loop adds 365 once, giving 3.
	 */
	public static int daysBetween(Calendar start, Calendar end) {
		int day = end.get(Calendar.DAY_OF_YEAR) - start.get(Calendar.DAY_OF_YEAR);
		int endYear = end.get(Calendar.YEAR);

		// A start in a later year is handled by swapping the arguments and negating, so the loop
		// below only walks forward.
		if (start.get(Calendar.YEAR) > endYear) {
			return -daysBetween(end, start);
		}

		if (start.get(Calendar.YEAR) != endYear) {
			Calendar clone = (Calendar) start.clone();

			do {
				// Adds each year's length from the start year up to, but not including, the end
				// year; getActualMaximum gives 366 for a leap year.
				day += clone.getActualMaximum(Calendar.DAY_OF_YEAR);
				clone.add(Calendar.YEAR, 1);
			} while (clone.get(Calendar.YEAR) != endYear);
		}

		return day;
	}

	/**
	 * Values outside Calendar.SUNDAY..SATURDAY match no case and return an empty string.
	 */
	public static String getWeekdayName(int dayOfWeek) {
		String ret = "";

		switch (dayOfWeek) {
		case Calendar.MONDAY:
			ret = UZenithApplication.sGlobalContext.getString(R.string.monday);
			break;

		case Calendar.TUESDAY:
			ret = UZenithApplication.sGlobalContext.getString(R.string.tuesday);
			break;

		case Calendar.WEDNESDAY:
			ret = UZenithApplication.sGlobalContext.getString(R.string.wednesday);
			break;

		case Calendar.THURSDAY:
			ret = UZenithApplication.sGlobalContext.getString(R.string.thursday);
			break;

		case Calendar.FRIDAY:
			ret = UZenithApplication.sGlobalContext.getString(R.string.friday);
			break;

		case Calendar.SATURDAY:
			ret = UZenithApplication.sGlobalContext.getString(R.string.saturday);
			break;

		case Calendar.SUNDAY:
			ret = UZenithApplication.sGlobalContext.getString(R.string.sunday);
			break;
		}

		return ret;
	}

	public static String getShortWeekdayName(int dayOfWeek) {
		String ret = "";

		switch (dayOfWeek) {
		case Calendar.MONDAY:
			ret = UZenithApplication.sGlobalContext.getString(R.string.monday_short);
			break;

		case Calendar.TUESDAY:
			ret = UZenithApplication.sGlobalContext.getString(R.string.tuesday_short);
			break;

		case Calendar.WEDNESDAY:
			ret = UZenithApplication.sGlobalContext.getString(R.string.wednesday_short);
			break;

		case Calendar.THURSDAY:
			ret = UZenithApplication.sGlobalContext.getString(R.string.thursday_short);
			break;

		case Calendar.FRIDAY:
			ret = UZenithApplication.sGlobalContext.getString(R.string.friday_short);
			break;

		case Calendar.SATURDAY:
			ret = UZenithApplication.sGlobalContext.getString(R.string.saturday_short);
			break;

		case Calendar.SUNDAY:
			ret = UZenithApplication.sGlobalContext.getString(R.string.sunday_short);
			break;
		}

		return ret;
	}

	/**
	 * The digit is the Calendar constant's own value, Sunday 1 through Saturday 7; any other input
	 * returns an empty string.
	 */
	public static String toWeekdayDigit(int dayOfWeek) {
		String ret = "";

		switch (dayOfWeek) {
		case Calendar.MONDAY:
			ret = "2";
			break;

		case Calendar.TUESDAY:
			ret = "3";
			break;

		case Calendar.WEDNESDAY:
			ret = "4";
			break;

		case Calendar.THURSDAY:
			ret = "5";
			break;

		case Calendar.FRIDAY:
			ret = "6";
			break;

		case Calendar.SATURDAY:
			ret = "7";
			break;

		case Calendar.SUNDAY:
			ret = "1";
			break;
		}

		return ret;
	}

}
