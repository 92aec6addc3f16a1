/*
 * Contract for turning the array under a given key into a ResultList, using an item parser, an
 * optional filter and a per-item callback.
 */
package com.melnodex.video.data.json;

import com.melnodex.core.base.ItemFilter;
import com.melnodex.core.base.ResultCallback;
import com.melnodex.video.model.ResultList;

import org.json.JSONObject;

public interface JsonListParser<T> {
	ResultList<T> parseList(JSONObject json, String arrayKey, JsonParser<T> itemParser, ItemFilter<T> itemFilter,
                            ResultCallback<T> resultCallback);
}
