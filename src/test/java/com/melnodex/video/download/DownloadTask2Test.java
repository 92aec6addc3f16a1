package com.melnodex.video.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melnodex.base.io.StreamUtils;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.storage.PathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.LocalServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadTask2Test {

    @Test
    public void downloadsResumesAfterAPauseAndReports() throws Exception {
        LocalServer.start();
        PathUtil.init();
        MediaItem item = new MediaItem();
        item.tableId = 1005;
        item.url = System.getProperty("duovideo.api.base") + "/media/1005.mp4";
        byte[] served = StreamUtils.readBytes(new URL(item.url).openStream());
        item.fileSize = served.length;
        final List<Integer> events = new CopyOnWriteArrayList<>();
        final DownloadTask2[] download = new DownloadTask2[1];
        // messages are seen on the download thread as they are sent; the first progress pauses the download
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                if (msg.what == DownloadEventType.PROGRESS_REPORT.ordinal() && !events.contains(msg.what)) {
                    download[0].pause(true);
                }
                events.add(msg.what);
                return true;
            }
        };
        AtomicReference<DownloadTask> done = new AtomicReference<>();
        download[0] = new DownloadTask2(item, handler, (first, second) -> {
            done.set(first);
            return null;
        });
        download[0].start();
        LocalServer.await(() -> download[0].getState() == DownloadStatus.PAUSE);
        String name = item.tableId + "-" + item.fileSize;
        assertEquals(64 * 1024, new File(FilePaths.tempFilePath(name, "mp4")).length());

        download[0].start();
        LocalServer.await(() -> done.get() != null);
        assertArrayEquals(served, Files.readAllBytes(new File(FilePaths.filePath(name, "mp4")).toPath()));
        assertEquals(100, done.get().getProgress());
        assertEquals(DownloadStatus.COMPELETED, download[0].getState());
        assertTrue(events.contains(DownloadEventType.FILELENGTH_REPORT.ordinal()));
        assertTrue(events.contains(DownloadEventType.STATE_CHANGED.ordinal()));
    }

    @Test
    public void completesAReplyWithoutLengthAndResumesACutOne() throws Exception {
        PathUtil.init();
        byte[] served = new byte[100000];
        new Random(5).nextBytes(served);
        AtomicInteger cuts = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            boolean chunked = ex.getRequestURI().getPath().equals("/chunked");
            // the first reply of /cut ends half way, as when the server drops the connection
            int to = !chunked && cuts.getAndIncrement() == 0 ? served.length / 2 : served.length;
            ex.sendResponseHeaders(range == null ? 200 : 206, chunked ? 0 : served.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(served, from, to - from);
            }
        });
        server.start();
        for (String path : new String[] {"/chunked", "/cut"}) {
            MediaItem item = new MediaItem();
            item.tableId = path.length();
            item.url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
            AtomicReference<DownloadTask> done = new AtomicReference<>();
            new DownloadTask2(item, null, (first, second) -> {
                done.set(first);
                return null;
            }).start();
            LocalServer.await(() -> done.get() != null);
            assertArrayEquals(path, served, Files.readAllBytes(new File(FilePaths.filePath(item.tableId + "-0", "mp4")).toPath()));
        }
        server.stop(0);
    }
}
