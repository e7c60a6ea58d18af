package com.pridevel.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic on doubles. Each value goes through its shortest decimal text
 * (Double.toString), so 3 × 2.5 gives exactly 7.5 and 0.1 + 0.2 gives 0.3. Values must be
 * finite, except that compareTo takes NaN.
 */
public class Arith {

	private Arith() {
	}

	private static BigDecimal decimal(double v) {
		return new BigDecimal(Double.toString(v));
	}

	public static double add(double v1, double v2) {
		return decimal(v1).add(decimal(v2)).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return decimal(v1).multiply(decimal(v2)).doubleValue();
	}

	/**
	 * Rounds half up to a whole number. The result stays a double, so a remainder by a rounded 0
	 * gives NaN rather than an ArithmeticException.
	 */
	public static double round(double v) {
		return round(v, 0);
	}

	/**
	 * Rounds half up to scale decimals: 1.45 gives 1.5 at scale 1, 1.4 gives 1 at scale 0.
	 */
	public static double round(double v, int scale) {
		return scale(v, scale, RoundingMode.HALF_UP);
	}

	/**
	 * Rounds towards positive infinity at scale decimals: 1.4 gives 2 at scale 0.
	 */
	public static double ceil(double v, int scale) {
		return scale(v, scale, RoundingMode.CEILING);
	}

	/**
	 * Rounds towards negative infinity at scale decimals: 1.4 gives 1 at scale 0.
	 */
	public static double floor(double v, int scale) {
		return scale(v, scale, RoundingMode.FLOOR);
	}

	private static double scale(double v, int scale, RoundingMode mode) {
		return decimal(v).setScale(scale, mode).doubleValue();
	}

	/**
	 * Decimal equality: 0 and 0.0 are equal, as are 0.1 + 0.2 and 0.3 when added here.
	 */
	public static boolean equals(double v1, double v2) {
		return compareTo(v1, v2) == 0 && !Double.isNaN(v1) && !Double.isNaN(v2);
	}

	/**
	 * Equality after rounding both values half up to scale decimals, so 3 and 3.0000001 are equal
	 * at scale 6.
	 */
	public static boolean equals(double v1, double v2, int scale) {
		return equals(round(v1, scale), round(v2, scale));
	}

	/**
	 * Returns exactly -1, 0 or 1. NaN is ordered against nothing and gives 0, so a missing total
	 * (NaN) is neither above nor below a limit.
	 */
	public static int compareTo(double v1, double v2) {
		if (Double.isNaN(v1) || Double.isNaN(v2)) {
			return 0;
		}
		return decimal(v1).compareTo(decimal(v2));
	}
}
