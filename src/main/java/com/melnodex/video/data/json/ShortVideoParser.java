/*
 * Maps between ShortVideo and a flat JSON object whose keys match the field names one for one, so
 * the output of toJson carries every key that fromJson reads. Like MediaParser, it implements the
 * raw JsonParser, and parse and serialize delegate to the typed fromJson and toJson.
 */
package com.melnodex.video.data.json;

import com.melnodex.core.utils.JsonUtils;
import com.melnodex.video.bean.ShortVideo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because the type is raw, serialize casts to ShortVideo and throws ClassCastException for any
 * other object.
 */
public class ShortVideoParser implements JsonParser {
    @Override
    public Object parse(JSONObject jsonObject) throws JSONException {
        return fromJson(jsonObject);
    }

    @Override
    public JSONObject serialize(Object object) {
        return toJson((ShortVideo) object);
    }

    /**
     * A null object gives null rather than an empty ShortVideo, so JsonArrayUtils drops it from a
     * parsed list.
     */
    public ShortVideo fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        ShortVideo shortVideo = new ShortVideo();
        // Every numeric key defaults to 0 and every text key to an empty string, so a missing
        // field cannot be told apart from a real zero or empty value.
        shortVideo.id = JsonUtils.getInt(jsonObject, "id", 0);
        shortVideo.name = JsonUtils.getString(jsonObject, "name", "");
        shortVideo.duration = JsonUtils.getInt(jsonObject, "duration", 0);
        shortVideo.playcnt = JsonUtils.getInt(jsonObject, "playcnt", 0);
        shortVideo.share = JsonUtils.getInt(jsonObject, "share", 0);
        shortVideo.praise = JsonUtils.getInt(jsonObject, "praise", 0);
        shortVideo.ctime = JsonUtils.getString(jsonObject, "ctime", "");
        shortVideo.uid = JsonUtils.getInt(jsonObject, "uid", 0);
        shortVideo.method = JsonUtils.getInt(jsonObject, "method", 0);
        shortVideo.downurl = JsonUtils.getString(jsonObject, "downurl", "");
        shortVideo.uname = JsonUtils.getString(jsonObject, "uname", "");
        shortVideo.uavatar = JsonUtils.getString(jsonObject, "uavatar", "");
        shortVideo.desc = JsonUtils.getString(jsonObject, "desc", "");
        shortVideo.picl = JsonUtils.getString(jsonObject, "picl", "");
        shortVideo.width = JsonUtils.getInt(jsonObject, "width", 0);
        shortVideo.height = JsonUtils.getInt(jsonObject, "height", 0);
        shortVideo.snapshot = JsonUtils.getString(jsonObject, "snapshot", "");
        shortVideo.snapwidth = JsonUtils.getInt(jsonObject, "snapwidth", 0);
        shortVideo.snapheight = JsonUtils.getInt(jsonObject, "snapheight", 0);
        shortVideo.md5 = JsonUtils.getString(jsonObject, "md5", "");
        return shortVideo;
    }

    /**
     * Builds the object from a HashMap, so the key order of the output is unspecified. All 20 keys
     * are written even when a value is 0 or empty.
     */
    public JSONObject toJson(ShortVideo shortVideo) {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("id", shortVideo.id);
        dataMap.put("name", shortVideo.name);
        dataMap.put("duration", shortVideo.duration);
        dataMap.put("playcnt", shortVideo.playcnt);
        dataMap.put("share", shortVideo.share);
        dataMap.put("praise", shortVideo.praise);
        dataMap.put("ctime", shortVideo.ctime);
        dataMap.put("uid", shortVideo.uid);
        dataMap.put("method", shortVideo.method);
        dataMap.put("downurl", shortVideo.downurl);
        dataMap.put("uname", shortVideo.uname);
        dataMap.put("uavatar", shortVideo.uavatar);
        dataMap.put("desc", shortVideo.desc);
        dataMap.put("picl", shortVideo.picl);
        dataMap.put("width", shortVideo.width);
        dataMap.put("height", shortVideo.height);
        dataMap.put("snapshot", shortVideo.snapshot);
        dataMap.put("snapwidth", shortVideo.snapwidth);
        dataMap.put("snapheight", shortVideo.snapheight);
        dataMap.put("md5", shortVideo.md5);
        return new JSONObject(dataMap);
    }

}
