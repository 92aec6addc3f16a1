package com.analytics.event;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK (not available here): every page, session and event call is
 * written to the log under the tag "EventStats".
 */
public class EventStats {
    private static final String TAG = "EventStats";

    private static void record(String what) {
        Log.i(TAG, what);
    }

    public static void onResume(Context context) {
        record("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("pause " + context.getClass().getSimpleName());
    }

    public static void resumeSession(Context context) {
        record("resumeSession " + context.getClass().getSimpleName());
    }

    public static void pauseSession(Context context) {
        record("pauseSession " + context.getClass().getSimpleName());
    }

    public static void startPage(String page) {
        record("startPage " + page);
    }

    public static void endPage(String page) {
        record("endPage " + page);
    }

    public static void onEvent(Context context, String event) {
        record("event " + event);
    }

    public static void onEvent(Context context, String event, String label) {
        record("event " + event + " " + label);
    }

    public static void onEventWithLabel(Context context, String event, String label) {
        onEvent(context, event, label);
    }

    public static void logEvent(Context context, String event) {
        onEvent(context, event);
    }
}
