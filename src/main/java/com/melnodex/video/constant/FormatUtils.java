/*
 * Static helpers that turn raw counts, sizes, timestamps and durations into display text, plus two
 * soft-keyboard helpers that go through the activity's InputMethodManager. No method keeps state
 * between calls. Number formatting uses either the LOCALE captured when the class loads or
 * Locale.getDefault() read at call time.
 */
package com.melnodex.video.constant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melnodex.core.time.DateTime;
import com.melnodex.app.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FormatUtils {
    public static String TAG;

    private static int TEN_THOUSAND = 10000;
    private static Locale LOCALE = Locale.getDefault();

    public static String formatRelativeTime(String dateStr) {
        String result;
        // Null or empty input returns an empty string without building any DateTime.
        if (StringUtils.isEmpty(dateStr)) {
            result = "";
        } else {
            DateTime date = new DateTime(dateStr);
            // The shift is made on a separate copy so that date keeps its original value for the
            // later branches.
            DateTime d1h = new DateTime(dateStr).increase(3600);
            DateTime now = new DateTime();
            // within the last hour
            if (d1h.after(now)) {
                result = "刚刚";
            } else {
                String today = now.toDateString();
                String testDate = date.toDateString();
                // Equal date strings mean the same calendar day, so only the hour and minute are
                // appended to the fixed prefix.
                if (today.equals(testDate)) {
                    result = "今天" + date.toFormatString("HH:mm");
                } else {
                    // 31536000 is 365 × 86400. A result of zero picks the short month-day form;
                    // any other value falls back to the full date string.
                    long years = now.sub(date, 31536000);
                    if (years == 0) {
                        result = date.toFormatString("MM-dd");
                    } else {
                        result = date.toDateString();
                    }
                }
            }
        }
        return result;
    }

    public static String formatCount(long count) {
        // Both tests are strict. 123456 is above 10000, and 123456 / 10000 = 12.3456 prints as
        // "12.3万". Exactly 10000 stays "10000". Counts above 100000000 are divided by 10000 twice
        // and use "亿".
        return count > 100000000 ? String.format(LOCALE, "%.1f亿", (count * 1.0 / TEN_THOUSAND / TEN_THOUSAND)) : count > TEN_THOUSAND ? String.format(LOCALE, "%.1f万", (count * 1.0 / TEN_THOUSAND)) : String.valueOf(count);
    }

    public static String formatPlayCount(long count) {
        // Counts 0 to 99 give the fixed text; 100 and above go through formatCount.
        return count < 100 ? "少于100" : formatCount(count);
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDate(String fmt, long timeStamp) {
        Date date = new Date(timeStamp);
        SimpleDateFormat sdf = new SimpleDateFormat(fmt);
        // The zone is pinned to Asia/Shanghai, so one timestamp prints the same on any device; fmt
        // must be a valid SimpleDateFormat pattern.
        TimeZone time = TimeZone.getTimeZone("Asia/Shanghai");
        sdf.setTimeZone(time);
        return sdf.format(date);
    }

    public static String formatFileSize(int len) {
        // Each step is 1024, so 1536 gives "1.50 K". Because len is an int, the G branch only
        // covers 1073741824 up to Integer.MAX_VALUE.
        if (len < 1024) {
            return len + "B";
        } else if (len < 1048576) {
            return String.format(Locale.getDefault(), "%.2f K", len * 1.0 / 1024);
        } else if (len < 1073741824) {
            return String.format(Locale.getDefault(), "%.2f M", len * 1.0 / 1024 / 1024);
        } else {
            return String.format(Locale.getDefault(), "%.2f G", len * 1.0 / 1024 / 1024 / 1024);
        }
    }

    public static String formatDateTime(long timeStamp) {
        // Unlike formatDate, this uses the device's default time zone.
        CharSequence format = DateFormat.format("yyyy-MM-dd kk:mm:ss", timeStamp);
        return format.toString();
    }

    public static String formatDuration(long duration) {
        // duration is in seconds and minutes are not capped at 59, so 3725 gives "62:05".
        String min = ((int) (duration / 60)) < 10 ? ("0" + ((int) (duration / 60))) : ("" + ((int) (duration / 60)));
        String sec = ((int) (duration % 60)) < 10 ? ("0" + ((int) (duration % 60))) : ("" + ((int) (duration % 60)));
        return min + ":" + sec;
    }

    public static String formatSecondsMillis(long millis) {
        // The cast applies to millis before the division, so the long is narrowed first; 65000
        // becomes 65, which prints as "01:05".
        return formatSeconds((int) millis / 1000);
    }

    public static String formatSeconds(int second) {
        StringBuffer sb = new StringBuffer();
        // A zero is prepended only below 10, so minutes of 100 or more print in full.
        sb.append(second / 60 < 10 ? "0" : "").append(second / 60);
        sb.append(":");
        sb.append((second % 60) < 10 ? "0" : "").append(second % 60);
        return sb.toString();
    }

    public static void hideKeyboard(FragmentActivity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The view must be attached to a window, since its window token tells the manager which
        // window to hide the keyboard from.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void toggleKeyboard(FragmentActivity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static String formatDurationMs(int ms) {
        // For 125000 ms: min = 2, sec = 125 % 60 = 5, and %02d gives "02:05".
        int sec = (ms / 1000) % 60;
        int min = ms / 60000;
        return String.format(Locale.getDefault(), "%02d:%02d", min, sec);
    }
}
