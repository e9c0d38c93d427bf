/*
 * Reads and writes the app's export and import settings in the default SharedPreferences, fetching
 * the store anew from the given context on every call. Getters turn stored strings into ready
 * values, such as date formats, a line break or a sort order string, and fall back to defaults
 * when a key is absent. Setters remove their key when given null, so the matching getter returns
 * null again.
 */
package com.galtanix.lntotext;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.galtanix.commons.util.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Prefs {
	public static DateFormat getDateFormat(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String format = prefs.getString("date_format", "yyyy-MM-dd");
		// An empty pattern falls back to the system date format. Any other pattern is parsed with
		// Locale.US, so month and day names stay in English whatever the device language.
		return (format.length() == 0) ? DateUtils.getSystemDateFormat(context) : new SimpleDateFormat(format, Locale.US);
	}

	public static void setLastImportFile(Context context, String filePath) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		if (filePath != null)
			editor.putString("last_import_file", filePath);
		else
			editor.remove("last_import_file");
		// commit writes to storage before returning.
		editor.commit();
	}

	public static DateFormat getTimeFormat(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String format = prefs.getString("time_format", "HH:mm:ss");
		// Same rule as the date format: an empty pattern means the system time format.
		return (format.length() == 0) ? DateUtils.getTimeFormat(context) : new SimpleDateFormat(format, Locale.US);
	}

	public static void setMyName(Context context, String name) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		if (name != null)
			editor.putString("my_name", name);
		else
			editor.remove("my_name");
		editor.commit();
	}

	public static String getNewLine(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String type = prefs.getString("new_line", "win");
		// 'unix' gives LF, 'mac' gives CR, and 'win' or any other value gives CRLF.
		return type.equals("unix") ? "\n" : type.equals("mac") ? "\r" : "\r\n";
	}

	public static boolean getBom(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("bom", false);
	}

	public static String getSortOrder(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		StringBuilder sortOrder = new StringBuilder(36);
		// With sort1 'name' and sort2 'timestamp', the result is 'name,timestamp'. When sort2 is
		// empty or absent, only sort1 is used, which defaults to 'timestamp,_id'.
		sortOrder.append(prefs.getString("sort1", "timestamp,_id"));
		String sort2 = prefs.getString("sort2", "");
		if (!TextUtils.isEmpty(sort2))
			sortOrder.append(',').append(sort2);
		return sortOrder.toString();
	}

	public static String getLastImportFile(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns null when no file was recorded or when the key was cleared by passing null to
		// the setter.
		return prefs.getString("last_import_file", null);
	}

	public static String getMyName(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("my_name", null);
	}
}
