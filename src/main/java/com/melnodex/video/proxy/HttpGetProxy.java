/*
 * Runs a single-client HTTP proxy on loopback that relays a media player's requests to the real
 * server and feeds the bytes into ProxyCache. The constructor binds an ephemeral port and starts
 * an accept thread, and getProxyUrl rewrites a media URL to point at it while recording the real
 * host and port. Each accepted socket becomes a ClientConnection handled on its own thread; the
 * previous connection is closed first, so only the newest transfer stays open. handleRequest
 * answers HEAD requests, forwards the GET and relays the reply while caching every chunk under
 * currentVideo. When continuePlay is set, it first sends the cached prefix and then re-requests
 * the rest.
 */
package com.melnodex.video.proxy;

import android.text.TextUtils;

import com.melnodex.app.log.Logger;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.proxy.cache.ProxyCache;
import com.melnodex.video.proxy.HttpConstants.ProxyRequest;
import com.melnodex.video.proxy.HttpConstants.ProxyResponse;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;

public class HttpGetProxy {
    public static final String TAG = "Video_httpGetProxy";

    /**
     * Set to null by stop, after which every cache helper below does nothing.
     */
    private ProxyCache storage;
    private ServerSocket serverSocket = null;
    private String localHost;
    private int localPort;
    private String rawUrl;
    private String requestUrl;
    private String host;
    /**
     * Real server address that each new ClientConnection connects to; it uses port 80 when the URL
     * names no port.
     */
    private SocketAddress remoteAddress;
    private MediaItem currentVideo;
    /**
     * -1 means the URL named no port; it is passed to HttpMessageParser along with host.
     */
    private int remotePort = -1;

    /**
     * True only when binding the socket and starting the accept thread both succeeded; getProxyUrl
     * falls back to the original URL otherwise.
     */
    private boolean running = false;
    /**
     * The one live connection; acceptLoop replaces it on every accept, and stop and
     * closeProxySockets close it.
     */
    private ClientConnection currentConnection = null;

    /**
     * When true, handleRequest sends the unfinished cache file to the player before fetching the
     * rest from the server.
     */
    private boolean continuePlay;
    
    public HttpGetProxy(ProxyCache storage) {
        try {
            this.storage = storage;
            localHost = HttpConstants.LOCAL_IP_ADDRESS;
            serverSocket = new ServerSocket(0, 1, InetAddress.getByName(localHost));
            localPort = serverSocket.getLocalPort();
            new Thread() {
                @Override
                public void run() {
                    acceptLoop();
                }
            }.start();
            // Set after the thread starts; any exception, such as a failed bind, leaves running
            // false.
            running = true;
        } catch (Exception e) {
            running = false;
        }
    }

    public boolean isRunning() {
        return running;
    }
    
    public String getProxyUrl(String url) {
        String ret = null;
        if (TextUtils.isEmpty(url)) {
            // Empty or null input gives "" rather than null.
            ret = "";
        } else {
            rawUrl = url;
            if (!isRunning()) {
                // With no proxy running, the original URL is returned unchanged so the player
                // fetches it directly.
                ret = rawUrl;
            } else {
                requestUrl = rawUrl;
                URI uri = null;
                try {
                    // A malformed URL throws here; the exception is swallowed and ret stays null,
                    // as it also does when the URI has no host.
                    uri = URI.create(requestUrl);
                } catch (Exception e) {
                }
                if (uri != null) {
                    host = uri.getHost();
                    if (!TextUtils.isEmpty(host)) {
                        if (uri.getPort() == -1) {
                            remoteAddress = new InetSocketAddress(host, HttpConstants.HTTP_PORT);
                            remotePort = -1;
                            ret = requestUrl.replace(host, localHost + ":" + localPort);
                        } else {
                            remoteAddress = new InetSocketAddress(host, uri.getPort());
                            remotePort = uri.getPort();
                            // "host:port" is replaced as a unit so the old port does not remain
                            // after the proxy address.
                            ret = requestUrl.replace(host + ":" + uri.getPort(), localHost + ":" + localPort);
                        }
                    }
                }
            }
        }
        return ret;
    }
    
    private void acceptLoop() {
        // Runs until stop sets serverSocket to null or accept throws; stop closing the socket is
        // what makes a blocked accept throw.
        while (serverSocket != null) {
            try {
                Socket socket = serverSocket.accept();
                Logger.info(TAG, "......after accept...........");
                // Closing the old sockets makes the blocking reads in that connection's
                // handleRequest thread fail, which ends that transfer before the new one starts.
                if (currentConnection != null) {
                    Logger.info(TAG, "......close Sockets...........");
                    currentConnection.closeSockets();
                }
                Logger.info(TAG, "......started...........");
                final ClientConnection connection = new ClientConnection(socket);
                currentConnection = connection;
                // Each request is handled on its own thread so accept can take the next connection
                // immediately.
                new Thread() {
                    @Override
                    public void run() {
                        connection.handleRequest();
                    }
                }.start();
            } catch (IOException e) {
                // Any failure ends the loop for good, and the live connection is closed with it.
                if (currentConnection != null) {
                    currentConnection.closeSockets();
                    currentConnection = null;
                }
                Logger.info(TAG, "......return...........");
                return;
            } catch (Throwable e) {
                if (currentConnection != null) {
                    currentConnection.closeSockets();
                    currentConnection = null;
                }
                return;
            }
        }

        if (currentConnection != null) {
            currentConnection.closeSockets();
            currentConnection = null;
        }
        Logger.info(TAG, "......break...........");
    }
    
    public MediaItem getCurrentVideo() {
        return currentVideo;
    }
    
    public void setVideo(MediaItem video, boolean continuePlay) {
        this.currentVideo = video;
        this.continuePlay = continuePlay;
    }
    
    public void writeCache(byte[] data, int len, long pos) {
        // Callers pass response.position before advancing it, so pos is the resource offset of
        // data's first byte.
        if (storage != null) {
            storage.appendCacheToFile(currentVideo, data, len, pos);
        }
    }

    public boolean hasUnfinishedCache() {
        // Returns false after stop, because storage is null then.
        return storage != null && storage.isCached(currentVideo);
    }

    public void saveUnfinished() {
        if (storage != null) {
            storage.saveUnfinishCacheFile(currentVideo);
        }
    }
    
    public void saveFinished() {
        if (storage != null) {
            storage.saveFinishCacheFile(currentVideo);
        }
    }

    public void loadCacheFile(int start, long end) {
        if (storage != null) {
            storage.loadCacheFileToAppend(currentVideo, start, end);
        }
    }

    public File getCacheFile() {
        if (storage != null) {
            return storage.getUnfinishFile(currentVideo);
        }
        return null;
    }

    /**
     * Called only with the first response's duration and position, to start a new cache file from
     * the bytes that came with the header.
     */
    public void writeCacheFromOffset(byte[] data, long offset, long curPos) {
        if (storage != null) {
            storage.createCacheFile(currentVideo, data, offset, curPos);
        }
    }
    
    public void closeProxySockets() {
        if (currentConnection != null) {
            Logger.debug(TAG, "closeProxySockets");
            currentConnection.closeSockets();
        }
    }

    public void stop() {
        // Nulling storage first makes cache calls from a still-running handler do nothing; closing
        // the server socket then ends acceptLoop.
        running = false;
        storage = null;
        if (currentConnection != null) {
            currentConnection.closeSockets();
            currentConnection = null;
        }
        if (serverSocket != null) {
            try {
                serverSocket.close();
                
            } catch (IOException e) {
                e.printStackTrace();
            }

            serverSocket = null;
        }
    }
    
    /**
     * Holds the player-side socket and the server-side socket of one proxied transfer.
     */
    private class ClientConnection {
        private Socket clientSocket = null;
        private Socket remoteSocket = null;
        
        public ClientConnection(Socket socket) {
            clientSocket = socket;
        }
        
        /**
         * It can be called from the accept thread while handleRequest is blocked reading; it sets
         * the fields to null, which also ends the relay loop.
         */
        public void closeSockets() {
            try {
                if (null != clientSocket) {
                    clientSocket.close();
                    clientSocket = null;
                }
                if (remoteSocket != null) {
                    remoteSocket.close();
                    remoteSocket = null;
                }
            } catch (Exception e) {
                
            }
        }
        
        public void handleRequest() {
            // Requests are read in 1 KB pieces; server data is relayed in 8 KB chunks.
            final int bufRequestSize = 1024;
            final int bufResponseSize = 8192;
            byte[] bufRequest = new byte[bufRequestSize];
            byte[] bufResponse = new byte[bufResponseSize];
            ProxyRequest proxyRequest = null;
            ProxyResponse response = null;
                
            try {
                int numread = 0;
                Logger.info(TAG, "<--------------begin request data--------------------->");
                Logger.info(TAG, "thread id:" + Thread.currentThread().getId());
                // The parser captures the current host and port fields, so a later getProxyUrl
                // call does not change a connection already in progress.
                HttpMessageParser httpMessageParser = new HttpMessageParser(host, remotePort, localHost, localPort);
                HttpGetProxy2 httpGetProxy2 = new HttpGetProxy2(clientSocket, remoteAddress);
                
                long cachePos = 0L;
                // Keeps reading because a request header can span several reads, and HEAD requests
                // may come before the GET on the same socket.
                while ((numread = clientSocket.getInputStream().read(bufRequest)) != -1) {
                    Logger.debug(TAG, "读取mediaplayer的请求字符串header信息");

                    byte[] requestHeader = httpMessageParser.feedRequest(bufRequest, numread);
                    // A null result is treated as an incomplete header, so the loop reads more
                    // bytes.
                    if (requestHeader == null) {
                        continue;
                    }

                    proxyRequest = httpMessageParser.parseRequest(requestHeader);

                    // A HEAD request is relayed and only the response header is sent back; its
                    // duration is kept in cachePos for the GET that follows.
                    if (proxyRequest.isHeadRequest) {
                        Logger.info(TAG, "is head request");
                        remoteSocket = httpGetProxy2.connectAndSend(proxyRequest.requestText);
                        if (remoteSocket != null) {
                            if ((numread = remoteSocket.getInputStream().read(bufResponse)) != -1) {
                                response = httpMessageParser.parseResponse(bufResponse, numread);
                                if (response != null) {
                                    cachePos = response.duration;
                                    httpGetProxy2.writeAll(response.header);
                                }
                            }
                        }
                    } else {
                        // For example, a GET for "bytes=500-" after a HEAD that reported 3000
                        // becomes "bytes=3000-"; a GET with no positive start is left unchanged by
                        // rewriteRange.
                        if (cachePos != 0 && cachePos != proxyRequest.position) {
                            proxyRequest.rewriteRange(cachePos);
                        }
                        // The first non-HEAD request ends the request phase; it is forwarded
                        // below.
                        break;
                    }
                }

                boolean hasUnFinishCacheFile = hasUnfinishedCache();
                Logger.info(TAG, "hasUnFinishCacheFile: " + hasUnFinishCacheFile);
                // The player closed the connection before sending a complete request.
                if (null == proxyRequest) {
                    closeSockets();
                    Logger.error(TAG, Thread.currentThread().getId() + " request is null---->so close scokets and return ");
                    return;
                }

                // connect with remote server
                remoteSocket = httpGetProxy2.connectAndSend(proxyRequest.requestText);
                boolean isFirstConnServer = true;
                long totalReadSize = 0L;
                int readServerNum = 0;
                // Ends when the stream or content length runs out, on a relay error, or when
                // closeSockets sets remoteSocket to null from another thread.
                while (null != remoteSocket) {
                    readServerNum++;
                    // Stops once position reaches contentLength without waiting for the server to
                    // close, for example at position 1048576 with contentLength 1048576.
                    if (null != response && response.position > 0 && response.position >= response.contentLength) {
                        Logger.debug(TAG, "read to content_length, total read size is:" + totalReadSize + ", contentLength:" + response.contentLength + ", currentPosition:" + response.position);
                        break;
                    }
                    numread = remoteSocket.getInputStream().read(bufResponse);
                    if (numread == -1) {
                        Logger.debug(TAG, "read to the stream end, break, total read size is:" + totalReadSize);
                        break;
                    }
                    // After the header phase, each chunk goes to the player first and then into
                    // the cache at the current position.
                    if (!isFirstConnServer) { // 已经接收过服务器的http响应头
                        try {
                            httpGetProxy2.writeBytes(bufResponse, numread);
                            writeCache(bufResponse, numread, response.position);
                            totalReadSize += numread;
                            // A position of -1 means the offset is unknown, so it is left as it
                            // is.
                            if (response.position != -1) {
                                response.position += numread;
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            Logger.error(TAG, Thread.currentThread().getId() + " appendCacheToFile---->Exception:" + e2.getMessage());
                            Logger.error(TAG, "一共读取了：" + totalReadSize + "字节");
                            Logger.error(TAG, "一共读取了：" + readServerNum + "次");
                            Logger.error(TAG, proxyRequest.requestText);
                            break;
                        }
                        if (response == null) {
                            Logger.debug(TAG, Thread.currentThread().getId() + " sentResponseHeader--proxyResponse is null?");
                        }
                    } else { // 服务器的http响应内容解析
                        // The first server read is parsed into header and body; null means the
                        // header is not complete yet, so another read follows.
                        response = httpMessageParser.parseResponse(bufResponse, numread);
                        if (response == null) {
                            Logger.debug(TAG, Thread.currentThread().getId() + "：：from server get response is null, so continue next read server data");
                            continue;
                        }

                        Logger.debug(TAG, "send header to mediaplayer");
                        // The player receives this header once; responses fetched later on this
                        // connection are not forwarded as headers.
                        httpGetProxy2.writeAll(response.header);

                        { 
                            // 如果是续播--把缓存文件发送给MediaPlayer
                            Logger.debug(TAG, "是否为续播文件：" + continuePlay);
                            // A resumed video with a partial cache file is played from the cache
                            // first.
                            if (hasUnFinishCacheFile && continuePlay) {
                                Logger.info(TAG, "----------------->需要发送预加载到MediaPlayer");
                                int sentLen = httpGetProxy2.sendPrebufferToPlayer(getCacheFile(), proxyRequest.offset); // 把缓存的文件先发送给MediaPlayer
                                Logger.debug(TAG, Thread.currentThread().getId() + " 预加载结束，预加载字节数:" + sentLen);
                                if (sentLen > 0) {
                                    // load server data
                                    int loadCacheSize = (int) (sentLen + proxyRequest.offset);
                                    String getRequest = httpMessageParser.buildRangeRequest(proxyRequest.requestText, loadCacheSize);
                                    Logger.info(TAG, getRequest);

                                    // The first server connection's remaining body is dropped by
                                    // closing it; a ranged request replaces it.
                                    try {
                                        if (null != remoteSocket) {
                                            remoteSocket.close();
                                            Logger.debug(TAG, Thread.currentThread().getId() + " close---server socket----> ");
                                        }
                                    } catch (IOException e) {
                                        Logger.debug(TAG, Thread.currentThread().getId() + " close---server socket----exception>" + e.getMessage());
                                    }
                                    
                                    if (null != response) {
                                        Logger.debug(TAG, Thread.currentThread().getId() + " sent cachefile to mediaplayer,loadcachefile start append!");
                                        loadCacheFile(loadCacheSize, response.duration);

                                    } else {
                                        Logger.debug(TAG, Thread.currentThread().getId() + " sent cachefile to mediaplayer failed,response is null");
                                    }

                                    remoteSocket = httpGetProxy2.connectAndSend(getRequest);
                                    // isFirstConnServer becomes false so later chunks from the new
                                    // connection are relayed and cached directly.
                                    response = httpGetProxy2.readResponse(remoteSocket, httpMessageParser);
                                    isFirstConnServer = false;
                                    if (response.body != null) {
                                        Logger.debug(TAG, Thread.currentThread().getId() + " loadcachefile start append,save append first other data size:" + response.body.length);
                                        // Body bytes read along with the ranged response's header
                                        // are appended to the cache at its position.
                                        writeCache(response.body, response.body.length, response.position);
                                        totalReadSize += response.body.length;
                                        response.position += response.body.length;
                                    }
                                    // Cleared so the cached prefix is sent at most once per
                                    // connection; continue returns to the relay loop.
                                    hasUnFinishCacheFile = false;
                                    continue;
                                }
                                // If nothing was sent from the cache, the current response is used
                                // as on a normal first request.
                                hasUnFinishCacheFile = false;
                            }
                        }
                        
                        // Body bytes that arrived in the same read as the header go to the player
                        // and start a new cache file.
                        if (response.body != null) {
                            httpGetProxy2.writeAll(response.body);
                            Logger.debug(TAG, Thread.currentThread().getId()
                                    + " first request server,server sent video data "
                                    + response.body.length
                                    + "  so create cache File!");
                            
                            Logger.debug(TAG, "file size:" + response.duration + ", curPos:" + response.position);
                            writeCacheFromOffset(response.body, response.duration, response.position);
                            totalReadSize += response.body.length;
                            response.position += response.body.length;
                            isFirstConnServer = false;
                        } else {
                            Logger.debug(TAG, Thread.currentThread().getId()
                                    + " first request server,server no video data, so create empty cache File!");
                            // A header with no body still creates an empty cache file, so later
                            // chunks have a file to append to.
                            writeCacheFromOffset(null, response.duration, response.position);
                            isFirstConnServer = false;
                        }
                        continue;
                    }
                }

                // Finished only when position reached a positive contentLength; any other ending,
                // or no parsed response, saves the cache as unfinished.
                if (response != null) {
                    if (response.position >= response.contentLength && response.position > 0 && response.contentLength > 0) {
                        Logger.debug(TAG, "end cache all,so save finish File size:" + response.duration + ", currentPosition:" + response.position);
                        saveFinished();
                    } else {
                        Logger.debug(TAG, "end cache,so save unfinish File, total read size:" + totalReadSize + ", file size" + response.position);
                        saveUnfinished();
                    }
                } else {
                    Logger.debug(TAG, "proxyResponse is null or socket is except:,save unfinish File");
                    saveUnfinished();
                }
                
                Logger.debug(TAG, "closeSockets");
                closeSockets();

            } catch (Exception e) {
                Logger.error(TAG, Thread.currentThread().getId() + " =http socket==Exception=======" + e.getMessage());
                if (proxyRequest != null) {
                    Logger.error(TAG, proxyRequest.requestText);
                }
                closeSockets();
            }

            Logger.debug(TAG, "run return");
        }
    }
}
