package com.pridevel.util;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	private JSONUtils() {
	}

	/**
	 * Returns a new object with the keys of both arguments; neither argument is changed. On a
	 * clash the value from json2 wins, except that two nested objects under the same key are
	 * merged in turn. A null argument counts as empty.
	 */
	public static JSONObject merge(JSONObject json1, JSONObject json2) throws JSONException {
		JSONObject merged = new JSONObject();
		for (JSONObject source : new JSONObject[] { json1, json2 }) {
			if (source == null) {
				continue;
			}
			Iterator<String> keys = source.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = source.get(key);
				Object existing = merged.opt(key);
				if (existing instanceof JSONObject && value instanceof JSONObject) {
					value = merge((JSONObject) existing, (JSONObject) value);
				}
				merged.put(key, value);
			}
		}
		return merged;
	}
}
