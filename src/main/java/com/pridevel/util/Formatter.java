/*
 * Holds shared formatters with fixed patterns: numbers with zero, one or two decimals, and date
 * and time layouts from full timestamp to hours and minutes, all in the China locale.
 */
package com.pridevel.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Formatter {
	public static final DecimalFormat decimalDotNone = new DecimalFormat("0");
	public static final DecimalFormat decimalDotOne = new DecimalFormat("0.0");
	public static final DecimalFormat decimalDotTwo = new DecimalFormat("0.00");

	/**
	 * These static instances are shared, and SimpleDateFormat is not synchronized, so concurrent
	 * callers can get mixed results.
	 */
	public static final SimpleDateFormat dateTimeFull = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
	public static final SimpleDateFormat dateTime = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	public static final SimpleDateFormat date = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.CHINA);
	public static final SimpleDateFormat time = new SimpleDateFormat(
			"HH:mm:ss", Locale.CHINA);
	public static final SimpleDateFormat timeShort = new SimpleDateFormat(
			"HH:mm", Locale.CHINA);

	/**
	 * Returns a new instance on each call, so it is never shared.
	 */
	public static final SimpleDateFormat getDateFormatter(String formater) {
		return new SimpleDateFormat(formater, Locale.CHINA);
	}
}
