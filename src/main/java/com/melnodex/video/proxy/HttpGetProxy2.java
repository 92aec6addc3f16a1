/*
 * Relays data for one proxy connection between a client socket and a remote address given at
 * construction. sendFile and sendPrebufferToPlayer copy a file from an offset to the client
 * socket. connectAndSend opens a new socket to the remote address and writes a raw request.
 * readResponse reads from a given socket until the parser yields a response, then forwards its
 * body to the client. Every write goes to the constructor's socket, and no method closes it.
 */
package com.melnodex.video.proxy;

import com.melnodex.app.log.Logger;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class HttpGetProxy2 {
    public static final String TAG = "HttpGetProxy";
    private String hostName;
    /**
     * Used by connectAndSend; when null, hostName and requestLine stay null.
     */
    private SocketAddress address;
    /**
     * Client-side socket; all write methods send to it.
     */
    private Socket socket = null;
    private String requestLine = null;


    public HttpGetProxy2(Socket socket, SocketAddress address) {
        this.socket = socket;
        this.address = address;

        // A non-null address must be an InetSocketAddress or the cast throws ClassCastException;
        // getHostName may do a reverse name lookup and block.
        if (this.address != null) {
            InetSocketAddress inetSocketAddress = ((InetSocketAddress) this.address);

            hostName = inetSocketAddress.getHostName();

            // Holds only the method, scheme, host and port, with no path or protocol version.
            requestLine = String.format("GET http://%s:%d", hostName, inetSocketAddress.getPort());
        }

    }

    /**
     * Returns the count of bytes written; 0 for a null or missing file, a file under 102400 bytes,
     * or startPos past its end.
     */
    public int sendFile(String file, long startPos) {
        int sentLen = 0;
        if (file == null) {
            return sentLen;
        }
        byte[] buf = null;
        try {
            buf = new byte[1024];
        } catch (Exception e) {
            return sentLen;
        }
        File tmpFile = new File(file);
        // only files of at least 100 KB are sent
        if (!tmpFile.exists() || startPos > tmpFile.length() || tmpFile.length() < 102400L) {
            return sentLen;
        }

        FileInputStream fileinputstream = null;
        try {
            fileinputstream = new FileInputStream(tmpFile);
            if (startPos > 0) {
                // Example: a 200,000-byte file from 150,000 sends 50,000 bytes as 48 full
                // 1024-byte chunks plus one chunk of 848.
                fileinputstream.skip(startPos);
            }
            while (true) {
                int i = fileinputstream.read(buf);
                if (-1 == i) {
                    break;
                }
                socket.getOutputStream().write(buf, 0, i);
                sentLen += i;
            }
            // Flush once after the loop so the last buffered bytes reach the client.
            socket.getOutputStream().flush();

        } catch (Exception e) {
        } finally {
            if (fileinputstream != null) {
                try {
                    fileinputstream.close();
                } catch (IOException e) {
                }
            }
        }
        return sentLen;
    }

    /**
     * Same copy as sendFile but for a File; it logs and rethrows any failure instead of returning
     * a partial count, while failed preconditions still return 0.
     */
    public int sendPrebufferToPlayer(File file, long startPos) throws Exception {
        Logger.debug(TAG, "sendPrebufferToMP, rangge:" + startPos);
        int sentLen = 0;
        byte[] buf = null;
        try {
            buf = new byte[1024];
        } catch (Exception e) {
            return sentLen;
        }
        // only files of at least 100 KB are sent
        if (file == null || !file.exists() || startPos > file.length() || file.length() < 102400L) {
            return sentLen;
        }

        FileInputStream fileinputstream = null;
        try {
            fileinputstream = new FileInputStream(file);
            if (startPos > 0) {
                fileinputstream.skip(startPos);
            }

            while (true) {
                int i = fileinputstream.read(buf);
                if (-1 == i) {
                    break;
                }
                socket.getOutputStream().write(buf, 0, i);
                sentLen += i;
            }

            socket.getOutputStream().flush();
        } catch (Exception e3) {
            e3.printStackTrace();
            Logger.error(TAG, "sendPrebufferToMP exception");
            throw e3;
        } finally {
            if (fileinputstream != null) {
                try {
                    fileinputstream.close();
                } catch (IOException e) {
                }
            }
        }
        return sentLen;
    }

    /**
     * Hands each 1024-byte block alone to the parser until it returns a response or the stream
     * ends, returning null if the stream ends first.
     */
    public HttpConstants.ProxyResponse readResponse(Socket s, HttpMessageParser parser) throws IOException {
        byte buf[] = new byte[1024];
        HttpConstants.ProxyResponse msg = null;
        int len;
        while (true)
        {
            len = s.getInputStream().read(buf);
            if (len == -1)
            {
                break;
            }

            msg = parser.parseResponse(buf, len);
            if(msg != null)
            {
                break;
            }
        }

        // A write failure while forwarding the body is printed, and the parsed response is still
        // returned.
        if (msg != null && msg.body != null) {
            try {
                this.writeAll(msg.body);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return msg;
    }

    /**
     * len beyond the array length makes write throw IndexOutOfBoundsException.
     */
    public void writeBytes(byte bytes[], int len) throws IOException {
        socket.getOutputStream().write(bytes, 0, len);
        socket.getOutputStream().flush();
    }

    public void writeAll(byte[] bytes) throws IOException {
        // Empty input is a no-op; a null array throws NullPointerException here.
        if (bytes.length == 0)
            return;
        socket.getOutputStream().write(bytes);
        socket.getOutputStream().flush();
    }

    /**
     * Blocks with no connect timeout, and a null address makes connect throw
     * IllegalArgumentException; the request is encoded in the platform default charset, and the
     * caller owns the returned open socket, e.g. for readResponse.
     */
    public Socket connectAndSend(String request) throws IOException {
        Socket remoteServer = new Socket();
        remoteServer.connect(address);
        remoteServer.getOutputStream().write(request.getBytes());
        remoteServer.getOutputStream().flush();
        return remoteServer;
    }
}
