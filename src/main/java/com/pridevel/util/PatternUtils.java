package com.pridevel.util;

import java.util.regex.Pattern;

public class PatternUtils {

	/**
	 * A mainland China mobile number: 11 digits starting with 1 and a second digit from 3 to 9.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private PatternUtils() {
	}

	/**
	 * Null, empty or partly typed text gives false.
	 */
	public static boolean isMobile(String text) {
		return text != null && MOBILE.matcher(text).matches();
	}
}
