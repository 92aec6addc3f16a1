/*
 * Parses the array under arrayKey into a ResultList. Unlike JsonArrayUtils, it treats any failure
 * as a failure of the whole list.
 */
package com.melnodex.video.data.json;

import com.melnodex.core.base.ItemFilter;
import com.melnodex.core.base.ResultCallback;
import com.melnodex.video.model.ResultList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListParser<T> implements JsonListParser<T> {
	@Override
	public ResultList<T> parseList(JSONObject json, String arrayKey, JsonParser<T> itemParser, ItemFilter<T> itemFilter,
			ResultCallback<T> resultCallback) {
		ResultList<T> list = null;
		if (json != null) {
			JSONArray jsonArr = null;
			try {
				jsonArr = json.getJSONArray(arrayKey);
			} catch (Exception e) {
			}

			if (jsonArr != null) {
				ResultList<T> parsed = new ResultList<T>();
				try {
					int arrLen = jsonArr.length();
					T t;
					for (int i = 0; i < arrLen; i++) {
						t = itemParser.parse(jsonArr.getJSONObject(i));
						// Items are not null-checked. The filter runs first, and only accepted
						// items reach the callback; its return value, given a null second
						// argument, replaces the item before it is added.
						if (itemFilter == null || itemFilter.accept(t)) {
							if (resultCallback != null) {
								t = resultCallback.onResult(t, null);
							}
							parsed.add(t);
						}
					}
					// 解析中途出错时返回 null
					list = parsed;
				} catch (JSONException e) {

				}catch(Exception e){
				}
			}
		}
		return list;
	}
}
