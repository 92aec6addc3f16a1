package com.melnodex.video.http;

import com.melnodex.base.io.StreamUtils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import standin.server.LocalServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    private static final String BASE = System.getProperty("duovideo.api.base");

    @Test
    public void fetchesTextAndBytesAndPostsAForm() throws Exception {
        LocalServer.start();
        assertTrue(HttpUtil.fetchText(BASE + "/baby/game.php?act=getconf").contains("\"adEnable\""));
        assertNull(HttpUtil.fetchText(BASE + "/missing"));
        byte[] png = HttpUtil.fetchBytes(BASE + "/img/1.png");
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));

        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("act", "fb"),
                    new BasicNameValuePair("data", "a b"));
            HttpResponse response = HttpUtil.postForm(BASE + "/logs/log.php", form);
            assertEquals("ok", EntityUtils.toString(response.getEntity()));
        } finally {
            System.setOut(stdout);
        }
        assertTrue(printed.toString("UTF-8").contains("POST /logs/log.php body: act=fb&data=a+b"));
    }

    @Test
    public void downloadsToAFileAndResumesFromAnOffset() throws Exception {
        LocalServer.start();
        String url = BASE + "/media/77.mp4";
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/77.mp4");
        assertTrue(HttpUtil.downloadToFile(url, file.getPath(), false, 5000, 5000));
        byte[] whole = Files.readAllBytes(file.toPath());
        assertFalse(HttpUtil.downloadToFile(BASE + "/media.mp4", file.getPath() + "x", false, 5000, 5000));

        HttpURLConnection conn = HttpUtil.openConnectionAt(url, 100, null);
        assertEquals(206, conn.getResponseCode());
        byte[] rest = StreamUtils.readBytes(conn.getInputStream());
        assertArrayEquals(Arrays.copyOfRange(whole, 100, whole.length), rest);

        URI server = URI.create(BASE);
        conn = HttpUtil.openConnectionWithProxy("http://media.example/media/77.mp4",
                new InetSocketAddress(server.getHost(), server.getPort()));
        assertEquals(whole.length, conn.getContentLength());
    }
}
