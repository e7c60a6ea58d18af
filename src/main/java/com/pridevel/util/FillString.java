package com.pridevel.util;

public class FillString {

	/**
	 * fill the given string up to the width
	 */
	public static String fillw(String str, int w) {
		StringBuffer builder = new StringBuffer();
		while (builder.length() < w) {
			builder.append(str);
		}
		return builder.substring(0, w);
	}

	/**
	 * pad the given string to the specified width
	 * 
	 * @param str
	 *            the given string
	 * @param w
	 *            the specified width
	 * @param spaceAtStart
	 *            if true, the space will add to the start of the str, otherwise
	 *            add to the end of the str
	 * @param onlyASCII
	 *            if true, only consider about the ascii.
	 * @return the str be filled
	 */
	public static String setw(String str, int w, boolean spaceAtStart,
			boolean onlyASCII) {
		// A null str is returned as null.
		if (str != null) {
			StringBuffer builder = new StringBuffer();
			if (onlyASCII) {
				// In this branch every char counts as one column. A string longer than w is cut
				// into w-char lines joined by "\n", and only the last line is padded. For example,
				// ("abcdefg", 3, false, true) gives "abc\ndef\ng  ".
				int spaceCount = w - str.length();
				if (spaceCount > 0) {
					if (spaceAtStart) {
						for (int i = 0; i < spaceCount; i++) {
							builder.append(" ");
						}
						builder.append(str);
					} else {
						builder.append(str);
						for (int i = 0; i < spaceCount; i++) {
							builder.append(" ");
						}
					}
					str = builder.toString();
				} else if (spaceCount != 0) {
					builder.append(str.substring(0, w));
					builder.append("\n");
					builder.append(setw(str.substring(w), w, false, onlyASCII));
					str = builder.toString();
				}
			} else {
				// Chars at or above 0x0800 count as two columns. filledCount is the number of
				// columns used so far on the current line.
				int count, filledCount;
				count = filledCount = 0;
				if (spaceAtStart) {
					for (int i = 0, len = str.length(); i < len; i++) {
						char chart = str.charAt(i);
						if (chart >= 0x0800) {
							count += 2;
						} else {
							count += 1;
						}
					}
					// Leading padding is the free width, or none if the text is already too wide.
					if (w > count) {
						filledCount = w - count;
					} else {
						filledCount = 0;
					}
					for (int i = 0; i < filledCount; i++) {
						builder.append(" ");
					}
				}

				for (int i = 0, len = str.length(); i < len; i++) {
					char chart = str.charAt(i);
					if (chart >= 0x0800) {
						// A two-column char needs two free columns. With one or none left, the
						// rest goes to a new line, which is never padded at the start.
						if (filledCount == w || filledCount == w - 1) {
							builder.append("\n");
							builder.append(setw(str.substring(i), w, false,
									onlyASCII));
							str = builder.toString();
							return str;
						} else {
							builder.append(str.charAt(i));
							filledCount += 2;
						}
					} else {
						if (filledCount == w) {
							builder.append("\n");
							builder.append(setw(str.substring(i), w, false,
									onlyASCII));
							str = builder.toString();
							return str;
						} else {
							builder.append(str.charAt(i));
							filledCount += 1;
						}
					}
				}
				// The last line is padded at the end out to w columns.
				for (int i = 0, len = w - filledCount; i < len; i++) {
					builder.append(" ");
				}
				str = builder.toString();
			}
		}
		return str;
	}
}
