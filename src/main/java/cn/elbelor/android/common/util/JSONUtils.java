/*
 * Parses JSON text into string maps: a single object becomes one map of its top-level keys, and an
 * array becomes a list with one map per object element. Both public entry points build their maps
 * through the shared toMap helper, which stores every value as its string form.
 */
package cn.elbelor.android.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JSONUtils {

	/**
	 * json 对象的第一层键值，值都是字符串（嵌套的对象、数组为其 json 文本）；不是 json 对象时为 null
	 */
	public static Map<String, String> parseKeyAndValueToMap(String json) {
		if (json == null) {
			return null;
		}
		try {
			return toMap(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * json 数组里每个对象的键值；不是数组时为空列表
	 */
	public static ArrayList<Map<String, String>> parseKeyAndValueToMapList(String jsonArray) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (jsonArray == null) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(jsonArray);
			for (int i = 0; i < array.length(); i++) {
				// Elements that are not objects, such as numbers, strings, nested arrays or null,
				// give null from optJSONObject and are skipped, so the list can be shorter than
				// the array.
				JSONObject object = array.optJSONObject(i);
				if (object != null) {
					list.add(toMap(object));
				}
			}
		} catch (JSONException e) {
			// Clearing means callers get an empty list, never a partly filled one, whenever
			// parsing throws.
			list.clear();
		}
		return list;
	}

	private static Map<String, String> toMap(JSONObject object) throws JSONException {
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, object.getString(key));
		}
		return map;
	}
}
