/*
 * Thin wrappers over fastjson that parse JSON text into typed objects or lists. They read either
 * the whole document or the value under one top-level key. parseListModel parses in two passes so
 * that the list elements end up with the requested class.
 */
package com.melnodex.video.constant;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.melnodex.video.bean.BaseListModel;

import java.util.List;

/**
 * Json解析工具类.
 */

public class JsonUtils {
    /**
     * 使用fastjson将json转换成java对象.
     *
     * @param json
     * @param type 对象类型
     * @return java对象
     */
    public static <T> T parseObject(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static <T> List<T> parseArray(String json, Class<T> type) {
        return JSON.parseArray(json, type);
    }

    public static <T> T parseObject(String json, String key, Class<T> type) {
        JSONObject object = JSONObject.parseObject(json);
        // getObject converts the value under key to type; the whole document is parsed first, so
        // text that is not valid JSON fails before the key is looked up.
        return object.getObject(key, type);
    }

    public static <T> BaseListModel<T> parseListModel(String json, final Class<T> type) {
        BaseListModel<T> model = JSON.parseObject(json, new TypeReference<BaseListModel<T>>() {
        });
        // The first pass cannot know T at run time, so list is turned back into JSON text and
        // parsed again with type to give each element the right class.
        model.list = JSONArray.parseArray(model.list.toString(), type);
        return model;
    }

    public static <T> List<T> parseArray(String json, String key, Class<T> type) {
        JSONObject object = JSONObject.parseObject(json);
        // getString returns the raw text of the array under key, which is then parsed as a list of
        // type.
        return JSON.parseArray(object.getString(key), type);
    }

    public static String getJsonString(String json, String key) {
        return JSONObject.parseObject(json).getString(key);
    }
}
