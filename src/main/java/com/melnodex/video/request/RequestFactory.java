/*
 * Creates a DuoRequest that parses responses as JSON; both methods return a new instance per call,
 * which matters since a DuoRequest keeps per-call state.
 */
package com.melnodex.video.request;

import org.json.JSONObject;

import com.melnodex.video.parser.JsonParser;

public class RequestFactory {
    /** A new request each call. */
    public static DuoRequest<JSONObject, JsonParser> getInstance() {
        return createJsonRequest();
    }

    public static DuoRequest<JSONObject, JsonParser> createJsonRequest() {
        return new DuoRequest<JSONObject, JsonParser>(JsonParser.getInstance());
    }
}
