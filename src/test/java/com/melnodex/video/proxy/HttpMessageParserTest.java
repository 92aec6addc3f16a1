package com.melnodex.video.proxy;

import com.melnodex.video.proxy.HttpConstants.ProxyRequest;
import com.melnodex.video.proxy.HttpConstants.ProxyResponse;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
}
