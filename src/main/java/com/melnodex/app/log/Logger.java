package com.melnodex.app.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Writes to android.util.Log, and to the debug log (every message) and the trace log (errors)
 * files when they are enabled.
 */
public class Logger {
    private static final Logger instance = new Logger();
    private static String debugLog;
    private static String traceLog;
    private int level = Log.VERBOSE;

    public static Logger getInstance() {
        return instance;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public static void initDebugLog(boolean enable, String path) {
        debugLog = enable ? path : null;
        init();
    }

    public static void initTraceLog(boolean enable, String path) {
        traceLog = enable ? path : null;
        init();
    }

    /** Creates the folders of the enabled log files. */
    public static void init() {
        for (String path : new String[]{debugLog, traceLog}) {
            if (path != null) {
                new File(path).getParentFile().mkdirs();
            }
        }
    }

    public static void log(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void error(String tag, Throwable e) {
        write(Log.ERROR, tag, Log.getStackTraceString(e));
    }

    private static synchronized void write(int priority, String tag, String msg) {
        if (priority < instance.level) {
            return;
        }
        msg = String.valueOf(msg);
        Log.println(priority, tag, msg);
        append(debugLog, tag, msg);
        if (priority >= Log.ERROR) {
            append(traceLog, tag, msg);
        }
    }

    private static void append(String path, String tag, String msg) {
        if (path == null) {
            return;
        }
        try {
            FileWriter writer = new FileWriter(path, true);
            try {
                writer.write(new Date() + " " + tag + ": " + msg + "\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            Log.w("Logger", e);
        }
    }
}
