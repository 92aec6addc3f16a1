package com.melnodex.video.event;

import android.os.Handler;
import android.os.Looper;

import com.melnodex.core.thread.ThreadPool;
import com.melnodex.video.observer.BaseObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Observers by event type; observer tasks and listeners run on the main thread, worker tasks in the background.
 */
public class EventCenter {
    private static final EventCenter INSTANCE = new EventCenter();
    private final Map<EventType, List<BaseObserver>> observers = new HashMap<EventType, List<BaseObserver>>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static EventCenter getInstance() {
        return INSTANCE;
    }

    public synchronized void register(EventType type, BaseObserver observer) {
        List<BaseObserver> list = observers.get(type);
        if (list == null) {
            list = new ArrayList<BaseObserver>();
            observers.put(type, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void unregister(EventType type, BaseObserver observer) {
        List<BaseObserver> list = observers.get(type);
        if (list != null) {
            list.remove(observer);
        }
    }

    @SuppressWarnings("unchecked")
    public void notifyObservers(EventType type, final ObserverTask<? extends BaseObserver> task) {
        final List<BaseObserver> list;
        synchronized (this) {
            list = observers.containsKey(type) ? new ArrayList<BaseObserver>(observers.get(type)) : new ArrayList<BaseObserver>();
        }
        final ObserverTask<BaseObserver> t = (ObserverTask<BaseObserver>) task;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BaseObserver observer : list) {
                    t.observer = observer;
                    t.call();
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

    /** Runs on the main thread. */
    public interface EventListener extends Runnable {
    }

    public static abstract class WorkerTask {
        public abstract void call();
    }

    public static abstract class ObserverTask<T extends BaseObserver> {
        protected T observer;

        public abstract void call();
    }
}
