package com.melnodex.video.task;

public class Tasks {

    /** A task for ThreadPool: run() runs run2(). */
    public static class EventListener implements Runnable {
        @Override
        public void run() {
            run2();
        }

        public void run2() {
        }
    }
}
