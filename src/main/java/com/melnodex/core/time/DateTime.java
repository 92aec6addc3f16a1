package com.melnodex.core.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A point in time, parsed from and written as "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd").
 */
public class DateTime {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";
    /** Units of increase(amount, type): 1 millisecond, 2 second, 3 minute, 4 hour, 5 day. */
    private static final long[] UNITS = {0, 1, 1000, 60000, 3600000, 86400000};
    private long millis;

    public DateTime() {
        millis = System.currentTimeMillis();
    }

    /** Parses a date and time or a date; what neither parses stands for now. */
    public DateTime(String text) {
        this();
        for (String pattern : new String[]{DATE_TIME, DATE}) {
            try {
                millis = new SimpleDateFormat(pattern, Locale.US).parse(text.trim()).getTime();
                return;
            } catch (ParseException | RuntimeException e) {
                // try the next pattern
            }
        }
    }

    public DateTime increase(int seconds) {
        return increase(seconds, 2);
    }

    public DateTime increase(int amount, int type) {
        millis += amount * UNITS[type];
        return this;
    }

    public boolean after(DateTime other) {
        return millis > other.millis;
    }

    public boolean before(DateTime other) {
        return millis < other.millis;
    }

    /** Whole units of unitSeconds from other to this. */
    public long sub(DateTime other, int unitSeconds) {
        return (millis - other.millis) / (unitSeconds * 1000L);
    }

    public String toDateString() {
        return toFormatString(DATE);
    }

    public String toDateTimeString() {
        return toFormatString(DATE_TIME);
    }

    public String toFormatString(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
