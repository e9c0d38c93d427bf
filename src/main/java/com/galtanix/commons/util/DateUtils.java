/*
 * Calendar helpers in the default time zone and locale, each using a fresh Calendar from
 * Calendar.getInstance. Fields follow Calendar numbering with months from 0, and getToday,
 * createDate and truncateToField produce the local-midnight dates the filter classes compare.
 */
package com.galtanix.commons.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	public static int getDayOfMonth(Date date) {
		return getField(date, Calendar.DAY_OF_MONTH);
	}

	public static DateFormat getSystemDateFormat(Context context) {
		// A non-empty system pattern is used if SimpleDateFormat accepts it; an invalid one throws
		// IllegalArgumentException and, like an empty setting, falls back to the medium date
		// format.
		String sysDateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
		if (!TextUtils.isEmpty(sysDateFormat)) {
			try {
				return new SimpleDateFormat(sysDateFormat, Locale.getDefault());
			}
			catch (IllegalArgumentException e) {
			}
		}
		return DateFormat.getDateInstance(DateFormat.MEDIUM);
	}

	public static Date getToday() {
		// Truncating to DAY_OF_MONTH clears hours through milliseconds, giving local midnight of
		// the current day.
		return truncateToField(new Date(), Calendar.DAY_OF_MONTH);
	}

	public static Date createDate(int year, int month, int day) {
		return createDateTime(year, month, day, 0, 0, 0, 0);
	}

	public static Date createDateTime(int year, int month, int day, int hour, int minute, int second, int millisecond) {
		Calendar calendar = Calendar.getInstance();
		// This set leaves the current time's milliseconds, hence the separate MILLISECOND call;
		// out-of-range values roll over in the lenient default calendar, so day 32 of month 0
		// becomes day 1 of month 1.
		calendar.set(year, month, day, hour, minute, second);
		calendar.set(Calendar.MILLISECOND, millisecond);
		return new Date(calendar.getTimeInMillis());
	}

	public static Date addDays(Date date, int amount) {
		return addToField(date, Calendar.DAY_OF_MONTH, amount);
	}

	public static Date addToField(Date date, int field, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(field, amount);
		return calendar.getTime();
	}

	public static int getMonth(Date date) {
		return getField(date, Calendar.MONTH);
	}

	public static DateFormat getTimeFormat(Context context) {
		return android.text.format.DateFormat.getTimeFormat(context);
	}

	public static Date addMonths(Date date, int amount) {
		return addToField(date, Calendar.MONTH, amount);
	}

	public static int getYear(Date date) {
		return getField(date, Calendar.YEAR);
	}

	public static int getField(Date date, int field) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(field);
	}

	public static Date setFieldToMaximum(Date date, int field) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// The maximum depends on the date, e.g. 28 for DAY_OF_MONTH in a non-leap February and 31
		// in March.
		calendar.set(field, calendar.getActualMaximum(field));
		return new Date(calendar.getTimeInMillis());
	}

	public static Date truncateToField(Date date, int field) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// each case falls through to clear all smaller fields
		switch (field) {
		case Calendar.YEAR:
			calendar.set(Calendar.MONTH, Calendar.JANUARY);
		case Calendar.MONTH:
			calendar.set(Calendar.DAY_OF_MONTH, 1);
		case Calendar.DAY_OF_MONTH:
			calendar.set(Calendar.HOUR_OF_DAY, 0);
		case Calendar.HOUR_OF_DAY:
			calendar.set(Calendar.MINUTE, 0);
		case Calendar.MINUTE:
			calendar.set(Calendar.SECOND, 0);
		case Calendar.SECOND:
			calendar.set(Calendar.MILLISECOND, 0);
			break;
		// Walks back one day at a time, at most six steps, to the latest Sunday and clears the
		// time.
		case Calendar.DAY_OF_WEEK:
			while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
				calendar.add(Calendar.DATE, -1);
			}
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			break;
		// Any other field, such as WEEK_OF_YEAR, is rejected.
		default:
			throw new IllegalArgumentException("Illegal field: " + field);
		}
		return calendar.getTime();
	}
}
