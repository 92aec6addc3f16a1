package com.melnodex.video.task;

public class Tasks {

    /** A task for ThreadPool: run() runs runTask(). */
    public static class EventListener implements Runnable {
        @Override
        public void run() {
            runTask();
        }

        public void runTask() {
        }
    }
}
