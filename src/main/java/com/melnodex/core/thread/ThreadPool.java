package com.melnodex.core.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs background work by kind, and posts to the main thread.
 */
public class ThreadPool {

    public enum ThreadType {
        NET, NORMAL, IMMEDIATELY
    }

    private static final ThreadFactory FACTORY = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ThreadPool");
            thread.setDaemon(true);
            return thread;
        }
    };
    private static final ExecutorService NET = Executors.newFixedThreadPool(4, FACTORY);
    private static final ExecutorService NORMAL = Executors.newFixedThreadPool(2, FACTORY);
    private static final ExecutorService IMMEDIATELY = Executors.newCachedThreadPool(FACTORY);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void execute(ThreadType type, Runnable runnable) {
        (type == ThreadType.NET ? NET : type == ThreadType.NORMAL ? NORMAL : IMMEDIATELY).execute(runnable);
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
