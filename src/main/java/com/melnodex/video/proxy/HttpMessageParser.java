package com.melnodex.video.proxy;

import com.melnodex.video.proxy.HttpConstants.ProxyRequest;
import com.melnodex.video.proxy.HttpConstants.ProxyResponse;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the proxy's HTTP messages: gathers the player's request and the server's response
 * header, points the request at the remote host and reads the byte positions of the response.
 */
public class HttpMessageParser {
    private static final Pattern RANGE = Pattern.compile("(?im)^Range:\\s*bytes=(\\d*)-.*$");
    private static final Pattern CONNECTION = Pattern.compile("(?im)^Connection:.*$");
    private static final Pattern STATUS = Pattern.compile("^HTTP/\\S+\\s+(\\d+)");
    private static final Pattern CONTENT_LENGTH = Pattern.compile("(?im)^Content-Length:\\s*(\\d+)");
    private static final Pattern CONTENT_RANGE = Pattern.compile("(?im)^Content-Range:\\s*bytes\\s+(\\d+)-(\\d+)/(\\d+)");

    private final String remote;
    private final String local;
    private final ByteArrayOutputStream request = new ByteArrayOutputStream();
    private final ByteArrayOutputStream response = new ByteArrayOutputStream();

    public HttpMessageParser(String remoteHost, int remotePort, String localHost, int localPort) {
        remote = remotePort == -1 ? remoteHost : remoteHost + ":" + remotePort;
        local = localHost + ":" + localPort;
    }

    /** The request header once it is whole, else null. */
    public byte[] feedRequest(byte[] buf, int len) {
        request.write(buf, 0, len);
        return takeHeader(request);
    }

    public ProxyRequest parseRequest(byte[] req) {
        ProxyRequest r = new ProxyRequest();
        String text = new String(req, StandardCharsets.ISO_8859_1).replace(local, remote);
        // the relay reads each answer to its end, so the server is to close it there
        Matcher c = CONNECTION.matcher(text);
        text = c.find() ? c.replaceFirst("Connection: close") : addHeader(text, "Connection: close");
        r.requestText = text;
        Matcher m = RANGE.matcher(text);
        r.position = r.offset = m.find() && m.group(1).length() > 0 ? Long.parseLong(m.group(1)) : 0;
        r.parseMethod();
        return r;
    }

    /** The response once its header is whole, else null; position and contentLength are absolute offsets. */
    public ProxyResponse parseResponse(byte[] buf, int len) {
        response.write(buf, 0, len);
        byte[] header = takeHeader(response);
        if (header == null) {
            return null;
        }
        ProxyResponse r = new ProxyResponse();
        r.header = header;
        r.body = response.size() > 0 ? response.toByteArray() : null;
        response.reset();
        String text = new String(header, StandardCharsets.ISO_8859_1);
        Matcher m = STATUS.matcher(text);
        r.statusCode = m.find() ? Integer.parseInt(m.group(1)) : 0;
        Matcher range = CONTENT_RANGE.matcher(text);
        Matcher length = CONTENT_LENGTH.matcher(text);
        if (range.find()) {
            r.position = Long.parseLong(range.group(1));
            r.duration = Long.parseLong(range.group(3));
        } else {
            r.position = r.statusCode == HttpURLConnection.HTTP_OK ? 0 : -1;
            r.duration = length.find() ? Long.parseLong(length.group(1)) : 0;
        }
        r.contentLength = r.duration;
        return r;
    }

    public String buildRangeRequest(String requestText, int start) {
        Matcher m = RANGE.matcher(requestText);
        String range = "Range: bytes=" + start + "-";
        return m.find() ? m.replaceFirst(range) : addHeader(requestText, range);
    }

    private static String addHeader(String header, String line) {
        return header.substring(0, header.length() - 2) + line + HttpConstants.HTTP_BODY_END;
    }

    /** Removes the header through the blank line from the buffer, leaving what follows; null while incomplete. */
    private static byte[] takeHeader(ByteArrayOutputStream buffer) {
        byte[] all = buffer.toByteArray();
        byte[] end = HttpConstants.HTTP_BODY_END.getBytes(StandardCharsets.ISO_8859_1);
        for (int i = 0; i + end.length <= all.length; i++) {
            if (all[i] == end[0] && all[i + 1] == end[1] && all[i + 2] == end[2] && all[i + 3] == end[3]) {
                buffer.reset();
                buffer.write(all, i + end.length, all.length - i - end.length);
                return Arrays.copyOf(all, i + end.length);
            }
        }
        return null;
    }
}
