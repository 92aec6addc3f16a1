/*
 * Turns JSON arrays into typed lists through a JsonParser, and turns lists back into a JSON object
 * that holds the array under the key "list". The keyed overloads look up the array and pass it to
 * the core loop, so a missing key gives an empty list rather than null. PlayListParser reads and
 * writes this "list" shape.
 */
package com.melnodex.video.data.json;

import com.melnodex.core.base.ItemFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonArrayUtils {

	/**
	 * Bad elements are skipped one at a time: a JSONException from getJSONObject or parse drops
	 * only that element, and null results are dropped too.
	 */
	public static <T, V extends JsonParser<T>> List<T> parseArray(JSONArray jsonArray, V parser, ItemFilter<T> filter) {
		List<T> result = new ArrayList<T>();
		if (jsonArray != null) {
			T item;
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					item = parser.parse(jsonArray.getJSONObject(i));
					if (item != null && (filter == null || filter.accept(item))) {
						result.add(item);
					}
				} catch (JSONException e) {
				}
			}
		}
		return result;
	}

	public static <T, V extends JsonParser<T>> List<T> parseArray(JSONObject jsonObject, String key, V parser,
			ItemFilter<T> filter) {
		JSONArray array = null;
		try {
			array = jsonObject.getJSONArray(key);
		} catch (JSONException e) {
		}
		
		return parseArray(array, parser, filter);
	}
	public static <T, V extends JsonParser<T>> List<T> parseArray(JSONObject jsonObject, String key, V parser) {
		return parseArray(jsonObject, key, parser, null);
	}
	public static <T, V extends JsonParser<T>> JSONObject serializeList(List<T> list, V parser) {
		JSONArray jsonArr = new JSONArray();
		JSONObject json;
		for(T item : list){
			json = parser.serialize(item);
			if(json != null){
				jsonArr.put(json);
			}
		}
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("list", jsonArr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

}
