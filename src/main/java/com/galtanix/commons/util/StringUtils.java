/*
 * Repeats a character sequence count times; null gives null, and empty input or counts below 1
 * give "".
 */
package com.galtanix.commons.util;

public class StringUtils {
	public static String repeat(CharSequence str, int count) {
		if (str == null)
			return null;
		if ((str.length() == 0) || (count < 1))
			return "";
		StringBuilder buf = new StringBuilder(str.length() * count);
		for (int i = 0; i < count; ++i) {
			buf.append(str);
		}
		return buf.toString();
	}
}
