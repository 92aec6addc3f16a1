package com.melnodex.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.melnodex.core.thread.ThreadPool;
import com.melnodex.core.time.DateTime;
import com.melnodex.video.storage.PathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

    @Test
    public void dateTimeParsesWhatItWritesAndAdds() {
        DateTime t = new DateTime("2020-01-31 23:59:30");
        assertEquals("2020-01-31 23:59:30", t.toDateTimeString());
        assertEquals("2020-02-01 00:00:40", new DateTime(t.toDateTimeString()).increase(70, 2).toDateTimeString());
        assertEquals("2020-02-01", new DateTime("2020-01-31").increase(1).increase(1, 5).toDateString());
        assertTrue(new DateTime("2020-02-01").after(t));
        assertTrue(t.before(new DateTime("2020-02-01")));
        assertEquals(2, new DateTime("2022-03-01").sub(new DateTime("2020-01-31"), 365 * 24 * 3600));
    }

    @Test
    public void threadPoolPostsFromAWorkerToTheMainThread() throws Exception {
        final AtomicReference<Thread> worker = new AtomicReference<Thread>();
        final AtomicReference<Thread> posted = new AtomicReference<Thread>();
        ThreadPool.execute(ThreadPool.ThreadType.NET, new Runnable() {
            @Override
            public void run() {
                worker.set(Thread.currentThread());
                ThreadPool.post(new Runnable() {
                    @Override
                    public void run() {
                        posted.set(Thread.currentThread());
                    }
                });
            }
        });
        LocalServer.await(() -> posted.get() != null);
        assertFalse(worker.get() == Looper.getMainLooper().getThread());
        assertTrue(posted.get() == Looper.getMainLooper().getThread());
    }

    @Test
    public void pathUtilCreatesItsNumberedDirectories() {
        PathUtil.init();
        for (int id : new int[]{2, 3, 10, 11, 13, 14, 20}) {
            assertTrue(PathUtil.getDir(id).endsWith(File.separator + id + File.separator));
            assertTrue(new File(PathUtil.getDir(id)).isDirectory());
        }
    }

    @Test
    public void preferencesRoundTrip() {
        assertNull(PreferenceUtils.getString("k"));
        PreferenceUtils.putString("k", "v");
        PreferenceUtils.putLong("n", 1L << 40);
        assertEquals("v", PreferenceUtils.getString("k"));
        assertEquals(1L << 40, PreferenceUtils.getLong("n", 0));
        PreferenceUtils.remove("k");
        assertEquals("d", PreferenceUtils.getString("k", "d"));
    }

    @Test
    public void netUtilFollowsTheNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(NetUtil.isNetworkAvailable());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetUtil.isMobileNetwork());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(NetUtil.isMobileNetwork());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetUtil.isNetworkAvailable());
    }
}
