/*
 * Left-pads a number or string with '0' characters up to bitLimit; input already at least that
 * long is returned unchanged, never cut.
 */
package com.pridevel.util;

public class Fill2String {
	private static final char zero = '0';

	public static String fillInt2String(long iTarget, int bitLimit) {
		StringBuilder sBuilder = new StringBuilder();

		String strTarget = String.valueOf(iTarget);
		// Example: 42 with bitLimit 5 gives "00042"; a minus sign counts toward the length, so -7
		// with width 3 gives "0-7".
		for (int i = 0; i < bitLimit - strTarget.length(); i++) {
			sBuilder.append(zero);
		}

		sBuilder.append(strTarget);
		return sBuilder.toString();
	}

	public static String fillString2String(String strTarget,
			int bitLimit) {
		StringBuilder sBuilder = new StringBuilder();

		for (int i = 0; i < bitLimit - strTarget.length(); i++) {
			sBuilder.append(zero);
		}

		sBuilder.append(strTarget);
		return sBuilder.toString();
	}
}
