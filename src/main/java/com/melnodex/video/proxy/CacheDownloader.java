/*
 * Downloads a URL into a local file on its own thread, resuming from whatever the file already
 * holds by sending an HTTP Range request. The constructor measures the existing file to seed the
 * byte counter. startDownload launches the thread, and download then streams 1 KB chunks until it
 * is cancelled, the target length is reached or the stream ends. Other threads poll progress
 * through the volatile fields. Errors set failed, and an empty file is deleted when the download
 * stops.
 */
package com.melnodex.video.proxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CacheDownloader extends Thread {
    private String url;
    private String path;
    /**
     * Byte count at which the copy loop stops and isComplete turns true.
     */
    private int targetLength;
    private volatile boolean cancelled;
    private volatile boolean running;
    private boolean started;
    // set when the download stopped because of an error
    private volatile boolean failed;
    /**
     * Volatile so polling threads see progress; only the download thread writes it after
     * construction.
     */
    private volatile long downloaded;

    public CacheDownloader(String url, String path, int length) {
        this.url = url;
        this.path = path;
        File f = new File(path);
        // An existing file is resumed: a 4096-byte file makes downloaded 4096, so the request
        // later asks for "bytes=4096-".
        if (f.exists()) {
            downloaded = f.length();
        } else {
            downloaded = 0;
        }
        this.targetLength = length;
        cancelled = false;
        running = false;
        started = false;
        failed = false;
    }
    
    @Override
    public void run() {
        running = true;
        download();
    }
    
    public void startDownload() {
        // The started flag keeps a second call from calling start() again, which Thread would
        // reject.
        if (!started) {
            start();
            started = true;
        }
    }
    
    public void cancel() {
        cancelled = true;
    }
    
    public boolean isRunning() {
        return running;
    }
    
    public boolean isFailed() {
        return failed;
    }
    
    public long getDownloaded() {
        return downloaded;
    }
    
    public boolean isComplete() {
        // The non-zero check means a missing or empty file is never complete, even when
        // targetLength is 0.
        return downloaded != 0 && downloaded >= targetLength;
    }
    
    private void download() {
        if (isComplete()) {
            return;
        }
        if (cancelled) {
            return;
        }
        
        InputStream in = null;
        FileOutputStream out = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setInstanceFollowRedirects(true);
            if (downloaded > 0) {
                conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
            }
            in = conn.getInputStream();
            // A fresh download truncates the file; a resumed one appends, so new bytes follow the
            // ones already counted in downloaded.
            if (downloaded == 0) {
                out = new FileOutputStream(path);
            } else {
                out = new FileOutputStream(path, true);
            }
            byte b[] = new byte[1024];
            int numread;
            // Cancellation is checked again after the connection is open, because opening it can
            // block for a while.
            if (cancelled) {
                return;
            }
            // The limit is tested before each read, so the last chunk can pass targetLength by up
            // to 1023 bytes: at 9500 of 10000, a full 1024-byte read ends at 10524.
            while (!cancelled && downloaded < targetLength && (numread = in.read(b)) != -1) {
                out.write(b, 0, numread);
                downloaded += numread;
            }
        } catch (Exception e) {
            // Any exception, including an HTTP error status raised by getInputStream, lands here;
            // bytes already written stay counted, so a later downloader can resume from them.
            failed = true;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    
                }
            }
            // Cleared in finally so it drops on success, cancellation and error alike.
            running = false;
            File f = new File(path);
            // Removing an empty file lets the next constructor start again from 0 and truncate
            // instead of append.
            if (f.exists() && f.length() == 0) {
                f.delete();
            }
        }
    }
}
