package com.melnodex.video.parser;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * The whole JSON body is the data; its "code" defaults to 200.
 */
public class JsonParser implements DataParser<JSONObject> {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final JsonParser INSTANCE = new JsonParser();

    public static JsonParser getInstance() {
        return INSTANCE;
    }

    @Override
    public JSONObject parseEntity(byte[] data) {
        try {
            return new JSONObject(new String(data, UTF8));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Response<JSONObject> parseResponse(byte[] body) {
        JSONObject json = parseEntity(body);
        if (json == null) {
            return null;
        }
        Response<JSONObject> response = new Response<JSONObject>();
        response.data = json;
        response.code = json.optInt("code", 200);
        response.sign = json.optString("sign", null);
        return response;
    }

    @Override
    public byte[] toBytes(JSONObject value) {
        return value.toString().getBytes(UTF8);
    }
}
