package com.pridevel.util;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	private JSONUtils() {
	}

	/**
	 * Returns a new object with the keys of both arguments; neither argument is changed. On a
	 * clash the value from json2 wins.
	 */
	public static JSONObject merge(JSONObject json1, JSONObject json2) throws JSONException {
		JSONObject merged = new JSONObject();
		for (JSONObject source : new JSONObject[] { json1, json2 }) {
			Iterator<String> keys = source.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				merged.put(key, source.get(key));
			}
		}
		return merged;
	}
}
