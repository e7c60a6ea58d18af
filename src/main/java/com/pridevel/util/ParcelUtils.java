package com.pridevel.util;

import android.os.Parcel;

/**
 * String fields of the beans' parcels. Null is kept: a null written comes back as null.
 */
public class ParcelUtils {

	protected ParcelUtils() {
	}

	public static String readString(Parcel in) {
		return in.readString();
	}

	public static void writeString(Parcel dest, String s) {
		dest.writeString(s);
	}
}
