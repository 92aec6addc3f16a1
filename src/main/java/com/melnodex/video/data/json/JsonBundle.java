/*
 * Copies the top-level entries of a JSONObject into an Android Bundle, keeping int, double and
 * boolean values typed and storing every other value as its string form.
 */
package com.melnodex.video.data.json;

import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONObject;

public class JsonBundle {
    public static Bundle toBundle(JSONObject json) {
        Bundle b = new Bundle();
        if (json != null && json.keys() != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object obj = null;
                try {
                    obj = json.get(key);
                } catch (Exception e) {
                }
                if (obj == null) {
                    continue;
                }
                // Any value that is not an Integer, Double or Boolean falls through to putString.
                // This includes a Long, a nested object or array, and JSONObject.NULL, so a nested
                // {"a":1} is stored as the text {"a":1}.
                if (obj instanceof Integer) {
                    b.putInt(key, (Integer) obj);
                    continue;
                }
                if (obj instanceof Double) {
                    b.putDouble(key, (Double) obj);
                    continue;
                }
                if (obj instanceof Boolean) {
                    b.putBoolean(key, (Boolean) obj);
                    continue;
                }

                b.putString(key, obj.toString());

            }
        }
        return b;
    }

}
