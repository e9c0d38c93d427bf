/*
 * Formats a long with a DecimalFormat pattern, building a new format on each call.
 */
package com.galtanix.commons.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberFormatUtils {
	public static String formatNumber(String pattern, long number) {
		return createDecimalFormat(pattern).format(number);
	}

	public static NumberFormat createDecimalFormat(String pattern) {
		return new DecimalFormat(pattern);
	}
}
