/*
 * Flattens the top level of a JSON object text into a HashMap, so the key order is not kept.
 */
package com.example.ec_service.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/** JSON对象的各字段转成Map，值均为字符串（嵌套对象/数组为其JSON文本） */
	public static Map<String, Object> getMap(String json) throws JSONException {
		// Throws JSONException when the text is not a JSON object.
		JSONObject jsonObject = new JSONObject(json);
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// getString turns numbers and booleans into text; for example, 3 becomes "3".
			map.put(key, jsonObject.getString(key));
		}
		return map;
	}
}
