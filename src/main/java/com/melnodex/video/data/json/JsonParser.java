/*
 * Two-way mapping between one JSON object and one T value.
 */
package com.melnodex.video.data.json;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonParser<T> {
    T parse(JSONObject json) throws JSONException;

    JSONObject serialize(T data);
}
