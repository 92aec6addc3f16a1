package com.melnodex.video.proxy;

import com.melnodex.video.proxy.HttpConstants.ProxyRequest;
import com.melnodex.video.proxy.HttpConstants.ProxyResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpMessageParserTest {
    @Test
    public void pointsRequestsAtTheServerAndReadsTheirRange() {
        HttpMessageParser parser = new HttpMessageParser("media.example", 8080, "127.0.0.1", 5000);
        byte[] get = "GET /v/1.mp4 HTTP/1.1\r\nHost: 127.0.0.1:5000\r\nRange: bytes=300-\r\nConnection: keep-alive\r\n\r\n".getBytes();
        assertNull(parser.feedRequest(get, 20));
        ProxyRequest request = parser.parseRequest(parser.feedRequest(Arrays.copyOfRange(get, 20, get.length), get.length - 20));
        assertEquals("GET /v/1.mp4 HTTP/1.1\r\nHost: media.example:8080\r\nRange: bytes=300-\r\nConnection: close\r\n\r\n", request.requestText);
        assertEquals(300, request.offset);
        assertEquals(300, request.position);
        assertFalse(request.isHeadRequest);
        assertEquals("GET /v/1.mp4 HTTP/1.1\r\nHost: media.example:8080\r\nRange: bytes=1000-\r\nConnection: close\r\n\r\n",
                parser.buildRangeRequest(request.requestText, 1000));

        ProxyRequest seek = parser.parseRequest("GET /v/80.mp4 HTTP/1.1\r\nHost: 127.0.0.1:5000\r\nRange: bytes=80-\r\n\r\n".getBytes());
        seek.rewriteRange(500);
        assertEquals("GET /v/80.mp4 HTTP/1.1\r\nHost: media.example:8080\r\nRange: bytes=500-\r\nConnection: close\r\n\r\n", seek.requestText);

        ProxyRequest head = new HttpMessageParser("media.example", -1, "127.0.0.1", 5000)
                .parseRequest("HEAD /v/1.mp4 HTTP/1.1\r\nHost: 127.0.0.1:5000\r\n\r\n".getBytes());
        assertTrue(head.isHeadRequest);
        assertEquals(0, head.offset);
        assertEquals("HEAD /v/1.mp4 HTTP/1.1\r\nHost: media.example\r\nConnection: close\r\nRange: bytes=7-\r\n\r\n",
                parser.buildRangeRequest(head.requestText, 7));
    }

    @Test
    public void readsAbsolutePositionsFromResponses() {
        HttpMessageParser parser = new HttpMessageParser("media.example", -1, "127.0.0.1", 5000);
        byte[] partial = "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes 300-999/1000\r\nContent-Length: 700\r\n\r\nabc".getBytes();
        assertNull(parser.parseResponse(partial, 30));
        ProxyResponse response = parser.parseResponse(Arrays.copyOfRange(partial, 30, partial.length), partial.length - 30);
        assertEquals(206, response.statusCode);
        assertEquals(300, response.position);
        assertEquals(1000, response.duration);
        assertEquals(1000, response.contentLength);
        assertEquals(partial.length - 3, response.header.length);
        assertEquals("abc", new String(response.body));

        byte[] whole = "HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n".getBytes();
        response = parser.parseResponse(whole, whole.length);
        assertEquals(0, response.position);
        assertEquals(1000, response.contentLength);
        assertNull(response.body);
        byte[] missing = "HTTP/1.1 404 Not Found\r\nContent-Length: 9\r\n\r\n".getBytes();
        assertEquals(-1, parser.parseResponse(missing, missing.length).position);
    }

    @Test
    public void servesASeekWhileTheFirstRequestStillStreams() throws Exception {
        ServerSocket remote = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        List<Socket> held = new CopyOnWriteArrayList<>();
        new Thread(() -> {
            try {
                while (true) {
                    Socket s = remote.accept();
                    held.add(s);
                    s.getInputStream().read(new byte[4096]);
                    // the header and the first bytes, then the server holds the rest back
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\nabc".getBytes());
                }
            } catch (IOException e) {
                // closed at the end
            }
        }).start();
        HttpGetProxy proxy = new HttpGetProxy(null);
        String url = proxy.getProxyUrl("http://127.0.0.1:" + remote.getLocalPort() + "/v.mp4");
        HttpURLConnection first = (HttpURLConnection) new URL(url).openConnection();
        HttpURLConnection seek = (HttpURLConnection) new URL(url).openConnection();
        first.setReadTimeout(5000);
        seek.setReadTimeout(5000);
        seek.setRequestProperty("Range", "bytes=50000-");
        assertEquals(200, first.getResponseCode());
        assertEquals(200, seek.getResponseCode());
        proxy.stop();
        remote.close();
        for (Socket s : held) {
            s.close();
        }
    }
}
