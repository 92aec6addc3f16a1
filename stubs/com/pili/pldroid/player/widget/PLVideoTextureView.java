// Stand-in for the Qiniu PLDroid player's view (com.pili.pldroid.player, not served; its native
// player is replaced by android.media.MediaPlayer on a TextureView). The cover view shows until the
// clip is prepared, the buffering indicator while it prepares; "open-retry-times" reopens a clip
// that fails. The other AVOptions (decoder, timeout, log level, cache dir) are not used.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;

public class PLVideoTextureView extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener {
    public static final int ASPECT_RATIO_FIT_PARENT = 1;
    public static final int ASPECT_RATIO_PAVED_PARENT = 2;
    private static final int STATE_IDLE = 0, STATE_PREPARING = 1, STATE_PLAYING = 2, STATE_PAUSED = 3;

    private final TextureView textureView;
    private Surface surface;
    private MediaPlayer player;
    private AVOptions options = new AVOptions();
    private String path;
    private boolean looping, prepared, startWhenPrepared;
    private int aspectRatio = ASPECT_RATIO_FIT_PARENT, retries;
    private long prepareStart;
    private View coverView, bufferingIndicator;
    private PLOnPreparedListener preparedListener;
    private PLOnCompletionListener completionListener;

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    /** 1: the whole clip inside the view; 2: the view filled, the clip cropped. */
    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
        fitVideo();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void setCoverView(View view) {
        coverView = view;
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        completionListener = listener;
    }

    public void setVideoPath(String path) {
        stopPlayback();
        this.path = path;
        retries = 0;
        open();
    }

    private void open() {
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnVideoSizeChangedListener(this);
        show(coverView, true);
        show(bufferingIndicator, true);
        try {
            player.setDataSource(path);
            player.setLooping(looping);
            if (surface != null) {
                player.setSurface(surface);
            }
            prepareStart = SystemClock.uptimeMillis();
            player.prepareAsync();
        } catch (Exception e) {
            Log.w("PLVideoTextureView", "cannot open " + path, e);
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        if (prepared) {
            player.start();
        } else {
            startWhenPrepared = true;
            if (player == null && path != null) {
                open();
            }
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void stopPlayback() {
        startWhenPrepared = false;
        prepared = false;
        show(bufferingIndicator, false);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public int getPlayerState() {
        if (player == null) {
            return STATE_IDLE;
        }
        return !prepared ? STATE_PREPARING : player.isPlaying() ? STATE_PLAYING : STATE_PAUSED;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        show(bufferingIndicator, false);
        show(coverView, false);
        fitVideo();
        if (preparedListener != null) {
            preparedListener.onPrepared((int) (SystemClock.uptimeMillis() - prepareStart));
        }
        if (startWhenPrepared) {
            startWhenPrepared = false;
            mp.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (completionListener != null) {
            completionListener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        boolean start = startWhenPrepared || isPlaying();
        stopPlayback();
        if (retries++ < options.getInteger("open-retry-times", 0)) {
            open();
            startWhenPrepared = start;
        }
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        fitVideo();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitVideo();
    }

    // Sizes the texture to the clip's shape: inside the view (fit) or covering it (paved).
    private void fitVideo() {
        int videoWidth = prepared ? player.getVideoWidth() : 0;
        int videoHeight = prepared ? player.getVideoHeight() : 0;
        if (videoWidth <= 0 || videoHeight <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scaleX = getWidth() / (float) videoWidth, scaleY = getHeight() / (float) videoHeight;
        float scale = aspectRatio == ASPECT_RATIO_PAVED_PARENT ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        textureView.setLayoutParams(new LayoutParams(Math.round(videoWidth * scale), Math.round(videoHeight * scale), Gravity.CENTER));
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // a TextureView draws only on a hardware canvas; on a software one (a screenshot) it is left out
        return canvas.isHardwareAccelerated() && super.drawChild(canvas, child, drawingTime);
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
