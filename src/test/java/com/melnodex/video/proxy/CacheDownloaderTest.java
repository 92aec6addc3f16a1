package com.melnodex.video.proxy;

import com.melnodex.base.io.StreamUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import standin.server.LocalServer;

import static org.junit.Assert.assertArrayEquals;

public class CacheDownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void resumesAPartialFile() throws Exception {
        LocalServer.start();
        String url = System.getProperty("duovideo.api.base") + "/media/1002.mp4";
        byte[] served = StreamUtils.readBytes(new URL(url).openStream());
        File file = folder.newFile();
        Files.write(file.toPath(), Arrays.copyOf(served, 50000));
        CacheDownloader downloader = new CacheDownloader(url, file.getPath(), served.length);
        downloader.startDownload();
        downloader.join();
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
    }
}
