package com.melnodex.video.download2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.melnodex.base.io.StreamUtils;
import com.melnodex.core.thread.ThreadPool;
import com.melnodex.video.event.EventCenter;
import com.melnodex.video.event.EventType;
import com.melnodex.video.factory.Factory;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.player2.PlayerListener;
import com.melnodex.video.storage.PathUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import standin.server.LocalServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MvCacheManagerTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final PlayerListener listener = new PlayerListener() {
        public void onStateChanged(int state) { events.add("state " + state); }
        public void onBufferChanged(int percent) { }
        public void onStarted() { }
        public void onSourceChanged(Uri uri) { events.add("proxy " + uri); }
        public void onSourceSwitched(Uri uri) { events.add("download " + uri); }
        public void onPlayingChanged(boolean playing) { }
        public void onPositionChanged(int position) { events.add("error " + position); }
        public void onDurationChanged(long duration) { }
        public void onMessage(String msg) { events.add("message " + msg); }
        public void onSourceSet(Uri uri, boolean finished) { events.add((finished ? "finished " : "unfinished ") + uri); }
    };
    private final Downloader downloader = Factory.getDownloader();

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        PathUtil.init();
        EventCenter.getInstance().register(EventType.OBSERVER_MVCACHE, listener);
    }

    @After
    public void tearDown() {
        EventCenter.getInstance().unregister(EventType.OBSERVER_MVCACHE, listener);
        downloader.pause();
    }

    @Test
    public void streamsThroughProxyCachesAndPicksEachSource() throws Exception {
        MediaItem item = item(1001);
        byte[] served = read(item.url, null);
        item.fileSize = served.length;
        network(false);
        downloader.saveTo(item, "MP4");
        assertEquals("error 3", next());

        network(true);
        downloader.saveTo(item, "MP4");
        String proxy = next().substring("proxy ".length());
        assertTrue(proxy, proxy.startsWith("http://127.0.0.1:") && !proxy.startsWith(System.getProperty("duovideo.api.base")));
        assertArrayEquals(Arrays.copyOfRange(served, 100, 200), read(proxy, "bytes=100-199"));
        assertArrayEquals(served, read(proxy, null));
        File mp4 = cacheFile(item, ".mp4");
        LocalServer.await(() -> mp4.exists());
        assertArrayEquals(served, Files.readAllBytes(mp4.toPath()));

        network(false);
        downloader.saveTo(item, "MP4");
        assertEquals("finished " + Uri.fromFile(mp4), next());
        // a bad cache file is deleted, and the item is fetched anew
        downloader.retry(item, "MP4");
        assertFalse(mp4.exists());
        network(true);
        downloader.saveTo(item, "MP4");
        assertArrayEquals(served, read(next().substring("proxy ".length()), null));
        LocalServer.await(() -> mp4.exists());

        // export to the download directory, which is then the source
        downloader.resume(item, "MP4");
        assertEquals("finished " + Uri.fromFile(mp4), next());
        File exported = new File(PathUtil.getDir(2), mp4.getName());
        assertEquals("message " + exported.getAbsolutePath(), next());
        assertEquals(Uri.fromFile(exported), Factory.getTaskQueue().getCachedUri(item, "MP4"));
        downloader.saveTo(item, "MP4");
        assertEquals("download " + Uri.fromFile(exported), next());
    }

    @Test
    public void resumesAnUnfinishedCache() throws Exception {
        MediaItem item = item(1004);
        byte[] served = read(item.url, null);
        item.fileSize = served.length;
        downloader.saveTo(item, "MP4");
        // the player stops reading part way
        assertEquals(120000, read(next().substring("proxy ".length()), "bytes=0-119999").length);
        File cat = cacheFile(item, ".cat");
        LocalServer.await(() -> cat.length() == 120000);

        downloader.saveTo(item, "MP4");
        assertEquals("unfinished " + Uri.fromFile(cat), next());
        assertTrue(downloader.enqueueSized(item, "MP4", 120000));
        assertArrayEquals(served, read(next().substring("proxy ".length()), null));
        File mp4 = cacheFile(item, ".mp4");
        LocalServer.await(() -> mp4.exists());
        assertArrayEquals(served, Files.readAllBytes(mp4.toPath()));
        assertFalse(cat.exists());
        downloader.clear();
        assertFalse(mp4.exists());
    }

    @Test
    public void pausingBeforeAQueuedExportRunsLeavesItUndone() throws Exception {
        MediaItem item = item(1006);
        item.fileSize = 2000;
        Files.write(cacheFile(item, ".mp4").toPath(), new byte[2000]);
        downloader.saveTo(item, "MP4");
        assertTrue(next().startsWith("finished "));
        // both workers are busy, so the export waits in the queue while the page is left
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < 2; i++) {
            ThreadPool.execute(ThreadPool.ThreadType.NORMAL, () -> {
                try { busy.await(); } catch (InterruptedException e) { }
            });
        }
        downloader.resume(item, "MP4");
        downloader.pause();
        busy.countDown();
        LocalServer.await(() -> events.contains("state 4"));
    }

    private MediaItem item(int id) {
        MediaItem item = new MediaItem();
        item.tableId = id;
        item.url = System.getProperty("duovideo.api.base") + "/media/" + id + ".mp4";
        return item;
    }

    private static File cacheFile(MediaItem item, String ext) {
        return new File(PathUtil.getDir(13) + item.tableId + "-" + item.fileSize + ext);
    }

    private static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper until the manager has told the player something, and returns it. */
    private String next() throws Exception {
        LocalServer.await(() -> !events.isEmpty());
        return events.remove(0);
    }

    static byte[] read(String url, String range) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Connection", "close");
        if (range != null) {
            c.setRequestProperty("Range", range);
        }
        try (InputStream in = c.getInputStream()) {
            return StreamUtils.readBytes(in);
        }
    }
}
