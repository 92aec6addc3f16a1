package com.melnodex.video.event;

import android.os.Handler;
import android.os.Looper;

import com.melnodex.core.thread.ThreadPool;
import com.melnodex.video.observer.BaseObserver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observers registered by event type; tasks run on the main thread or in the background.
 */
public class EventCenter {

    /** Runs on the main thread. */
    public interface EventListener extends Runnable {
    }

    /** Runs in the background. */
    public abstract static class WorkerTask {
        public abstract void call();
    }

    /** Runs once for each registered observer, which it finds in observer. */
    public abstract static class ObserverTask<T extends BaseObserver> {
        protected T observer;

        public abstract void call();
    }

    private static final EventCenter instance = new EventCenter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<EventType, List<BaseObserver>> observers = new HashMap<>();

    public static EventCenter getInstance() {
        return instance;
    }

    private synchronized List<BaseObserver> list(EventType type) {
        List<BaseObserver> list = observers.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            observers.put(type, list);
        }
        return list;
    }

    public void register(EventType type, BaseObserver observer) {
        if (!list(type).contains(observer)) {
            list(type).add(observer);
        }
    }

    public void unregister(EventType type, BaseObserver observer) {
        list(type).remove(observer);
    }

    public <T extends BaseObserver> void notifyObservers(final EventType type, final ObserverTask<T> task) {
        handler.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                for (BaseObserver observer : list(type)) {
                    task.observer = (T) observer;
                    task.call();
                }
            }
        });
    }

    public void post(EventListener listener) {
        handler.post(listener);
    }

    public void post(final WorkerTask task) {
        ThreadPool.execute(ThreadPool.ThreadType.NORMAL, new Runnable() {
            @Override
            public void run() {
                task.call();
            }
        });
    }
}
