/*
 * Wraps an Android MediaPlayer behind MediaController.MediaPlayerControl and tracks two states:
 * playState, which the engine has reached, and targetState, which callers last asked for. A video
 * opens only when a URI, a Context and a display target (SurfaceHolder or Surface) are all set.
 * setVideoUri, setDisplay and setSurface each call openVideo, which releases any old player,
 * builds a new one, wires the inner listeners and starts asynchronous preparation. The listeners
 * update the shared fields and forward events to the inherited listener and onPlayStateChanged.
 * Before preparation finishes, start only records the target and seekTo caches its position in
 * pendingSeek.
 */
package com.melnodex.video.player.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.MediaController;

import com.melnodex.app.log.Logger;

import java.io.IOException;

/**
 * 封装Android原生播放器MediaPlayer，并管理播放状态
 */
@SuppressLint("NewApi")
public final class CustomMediaPlayer extends VideoFragment implements MediaController.MediaPlayerControl {

	private static final String TAG = "SystemVideoPlayer";
	
	//播放状态
	public static final int STATE_ERROR = -1; //错误
	/**
	 * isPlayerReady is false in ERROR, IDLE and PREPARING; only PREPARED, PAUSED, PLAYING and
	 * COMPLETED let calls reach mediaPlayer.
	 */
	public static final int STATE_IDLE = 0; //空
	public static final int STATE_PREPARING = 1; //准备中
	public static final int STATE_PREPARED = 2; //准备完毕
	public static final int STATE_PAUSED = 3; //暂停
	public static final int STATE_PLAYING = 4; //播放
	public static final int STATE_COMPLETED = 5; //播放结束 

	/**
	 * 创建播放器
	 */
	public static CustomMediaPlayer create() {
		return new CustomMediaPlayer();
	}

	/**
	 * 允许暂停
	 */
	private boolean pauseAllowed;
	/**
	 * 允许快进
	 */
	private boolean seekForwardAllowed;
	/**
	 * 允许快退
	 */
	private boolean seekBackwardAllowed;
	/**
	 * 上下文环境
	 */
	private Context context;
	/**
	 * 缓冲百分比
	 */
	private int bufferPercent;
	/**
	 * 视频地址
	 */
	private Uri uri;
	/**
	 * 视频大小
	 */
	private int videoHeight, videoWidth;
	/**
	 * Surface Holder
	 */
	private SurfaceHolder surfaceHolder = null;
	/**
	 * Surface
	 */
	private Surface surface = null;

	/**
	 * 当前播放器的状态
	 */
	private int playState = STATE_IDLE;
	
	/**
	 * 目标状态
	 */
	private int targetState = STATE_IDLE;
	
	/**
	 * 是否自动播放，默认为是
	 */
	protected boolean autoStart = true;
	
	/**
	 * 缓冲进度监听器
	 */
	private OnBufferingUpdateListener bufferingListener = new BufferingListener();
	/**
	 * 播放完毕监听器
	 */
	private OnCompletionListener completionListener = new CompletionListener();
	/**
	 * 播放错误监听器
	 */
	private OnErrorListener errorListener = new ErrorListener();
	/**
	 * 播放器实例
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Both listeners are installed on every new MediaPlayer that openVideo creates.
	 */
	MediaPlayer.OnPreparedListener preparedListener = new PreparedListener();
	MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoSizeListener();
	/**
	 * Stays null unless set, and is attached only inside openVideo, so a listener set after a
	 * video opened applies from the next open onward.
	 */
	private OnSeekCompleteListener seekCompleteListener = null;

	/** 等待seek操作的进度值缓存，播放器就绪后再执行 */
	private int pendingSeek;

	/**
	 * 当前上下文
	 */
	public void setContext(Context context) {
		// Does not call openVideo, so a context supplied after the URI and surface opens nothing
		// until another setter runs.
		this.context = context;
	}

	public boolean isSameContext(Context context) {
		// Compares by reference; with no stored context it returns false even for a null argument.
		return this.context != null && this.context == context;
	}

	/**
	 * 根据状态判断展示是否就绪
	 */
	private boolean isPlayerReady() {
		return mediaPlayer != null && playState != STATE_ERROR && playState != STATE_IDLE
				&& playState != STATE_PREPARING;
	}

	/**
	 * 视频尺寸监听事件实现
	 */
	class VideoSizeListener implements OnVideoSizeChangedListener {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			// Stores the dimensions read from the player, while the listener receives the
			// callback's own width and height.
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			if (listener != null) {
				listener.onVideoSizeChanged(CustomMediaPlayer.this, width, height);
			}
		}
	}

	/**
	 * 准备完毕监听事件实现
	 */
	class PreparedListener implements OnPreparedListener {

		@Override
		public void onPrepared(MediaPlayer mp) {
			// Preparation is complete, so isPlayerReady becomes true from here and queued calls
			// such as start can now reach the player.
			playState = STATE_PREPARED;
			Logger.log(TAG, "onPrepared, set play state : prepared");
			onPlayStateChanged(playState);
			seekForwardAllowed = true;
			seekBackwardAllowed = true;
			pauseAllowed = true;
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			if (listener != null) {
				listener.onPrepared(CustomMediaPlayer.this);
			}

		}
	}

	/**
	 * 打开视频
	 */
	private void openVideo() {
		if (uri == null || ((surfaceHolder == null) && (surface == null)) || context == null) {
			return;
		}

		// Passing false keeps targetState, so a start or pause requested before this reopen is
		// preserved.
		release(false);
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);

			// Clearing the cache makes getDuration query the new video's length.
			duration = -1;
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
			mediaPlayer.setOnErrorListener(errorListener);
			bufferPercent = 0;

			mediaPlayer.setDataSource(context, uri);
			// 设置SurfaceHolder或者Surface
			if (surfaceHolder != null) {
				mediaPlayer.setDisplay(surfaceHolder);
			} else {
				mediaPlayer.setSurface(surface);
			}

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			if (seekCompleteListener != null) {
				mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
			}
			// Returns at once; PreparedListener later moves the state from PREPARING to PREPARED.
			mediaPlayer.prepareAsync();
			// we don't set the target state here either, but preserve the
			// target state that was there before.
			playState = STATE_PREPARING;
			onPlayStateChanged(playState);
		} catch (IOException ex) {
			// Each failure path sets both states to ERROR and runs errorListener directly with
			// MEDIA_ERROR_UNKNOWN and extra 0, so the outer listener is notified as for an engine
			// error.
			Log.w(TAG, "Unable to open content: " + uri, ex);
			playState = STATE_ERROR;
			targetState = STATE_ERROR;
			onPlayStateChanged(playState);
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		} catch (IllegalArgumentException ex) {
			Log.w(TAG, "Unable to open content: " + uri, ex);
			playState = STATE_ERROR;
			targetState = STATE_ERROR;
			onPlayStateChanged(playState);
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		} catch (Exception e) {
			playState = STATE_ERROR;
			targetState = STATE_ERROR;
			onPlayStateChanged(playState);
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}

	}

	/**
	 * Set when ErrorListener declines an error, since MediaPlayer then calls onCompletion; it
	 * makes that completion count as real. reset clears it.
	 */
	private boolean pendingCompletion;

	/**
	 * Cached length in milliseconds; -1 means not yet known.
	 */
	private int duration;

	/**
	 * 监听播放完毕
	 */
	class CompletionListener implements OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			final int duration = getDuration();
			final int curpos = getCurrentPosition();
			Logger.log(TAG, "onCompletion, 收到播放完毕的通知, curpos:" + curpos + ",duration:" + duration);

			// Example: duration 600000 and position 120000 leave 480000, more than 10000, so the
			// listener gets an IO error and playState is unchanged. In ERROR state getDuration
			// gives -1 and the position 0, so the difference is negative and completion is taken.
			if (getDuration() - getCurrentPosition() > 10 * 1000 && !pendingCompletion) {
				Logger.log(TAG, "onCompletion, 收到播放完毕的通知,但是没到真正的尾部，当做IO错误处理, 以便可以继续缓冲在线资源");
				if (listener != null) {
					listener.onError(CustomMediaPlayer.this, MediaPlayer.MEDIA_ERROR_UNKNOWN,
							MediaPlayer.MEDIA_ERROR_IO);
				}
			} else {
				playState = STATE_COMPLETED;
				Logger.log(TAG, "onCompletion listener, set play state : completed");
				onPlayStateChanged(playState);
				targetState = STATE_COMPLETED;
				if (listener != null) {
					listener.onCompletion(CustomMediaPlayer.this);
				}
			}
		}
	}

	/**
	 * 释放播放器
	 */
	private void release(boolean cleartargetstate) {
		// Without a player nothing happens, so the IDLE notification only fires when a player
		// existed; the reference is nulled even if stop or release throws.
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mediaPlayer.release();
			} catch (Exception e) {

			}

			mediaPlayer = null;
			playState = STATE_IDLE;
			if (cleartargetstate) {
				targetState = STATE_IDLE;
			}
			Logger.log(TAG, "release, set play state : idle");
			onPlayStateChanged(playState);
		}
	}

	/**
	 * 监听播放错误
	 */
	class ErrorListener implements OnErrorListener {

		@Override
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
			Logger.log(TAG, "onError: " + framework_err + "," + impl_err);
			// This exact pair is consumed: returning true stops MediaPlayer from calling
			// onCompletion, and state and listener are left untouched.
			if (framework_err == -1 && impl_err == 0) {
				Logger.log(TAG, "onError 1, return true");
				return true;
			}
			/* If an error handler has been supplied, use it and finish. */
			playState = STATE_ERROR;
			onPlayStateChanged(playState);
			Logger.log(TAG, "onError, set play state : error");
			targetState = STATE_ERROR;
			// A true result from the outer listener means it handled the error and no completion
			// callback follows.
			if (listener != null && listener.onError(CustomMediaPlayer.this, framework_err, impl_err)) {
				Logger.log(TAG, "onError 2, return true");
				return true;
			}
			Logger.log(TAG, "onError 3, return false, will cause oncompletion");
			pendingCompletion = true;
			return false;
		}
	}

	/**
	 * 处理缓冲更新
	 */
	class BufferingListener implements OnBufferingUpdateListener {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			bufferPercent = percent;
			if (listener != null) {
				listener.onBufferingUpdate(CustomMediaPlayer.this, percent);
			}
		}
	}

	/**
	 * These flags start false and are only ever set to true, in onPrepared.
	 */
	@Override
	public boolean canPause() {
		return pauseAllowed;
	}

	@Override
	public boolean canSeekBackward() {
		return seekBackwardAllowed;
	}

	@Override
	public boolean canSeekForward() {
		return seekForwardAllowed;
	}

	/**
	 * 获取缓冲百分比
	 */
	@Override
	public int getBufferPercentage() {
		return mediaPlayer != null ? bufferPercent : 0;
	}

	/**
	 * 获取当前位置
	 */
	@Override
	public int getCurrentPosition() {
		return (isPlayerReady() ? mediaPlayer.getCurrentPosition() : 0);
	}

	/**
	 * 获取视频时长
	 */
	@Override
	public int getDuration() {
		// Caches the first positive length; while not ready it resets the cache to -1. Example:
		// the engine reports 90000, later calls return 90000 without querying, and after release
		// the next call returns -1.
		if (isPlayerReady()) {
			if (duration > 0) {
				return duration;
			}
			return duration = mediaPlayer.getDuration();
		}
		return duration = -1;
	}

	/**
	 * 判断是否在播放
	 */
	@Override
	public boolean isPlaying() {
		return isPlayerReady() && mediaPlayer.isPlaying();
	}

	/**
	 * 暂停播放
	 */
	@Override
	public void pause() {
		// The player is paused only if it is actually playing, but the requested state becomes
		// PAUSED in every case.
		if (isPlayerReady() && mediaPlayer.isPlaying()) {
			try {
				mediaPlayer.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
			playState = STATE_PAUSED;
			Logger.log(TAG, "pause, set play state : paused");
			onPlayStateChanged(playState);
		}
		targetState = STATE_PAUSED;
	}

	public int getTargetState() {
		return targetState;
	}

	/**
	 * Example: size 800 with AT_MOST 600 gives 600, with EXACTLY 600 gives 600, and with
	 * UNSPECIFIED keeps 800.
	 */
	public int resolveSize(int size, int measureSpec) {
		int result = size;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);

		switch (specMode) {
		case View.MeasureSpec.AT_MOST:
			result = Math.min(size, specSize);
			break;
		case View.MeasureSpec.EXACTLY:
			result = specSize;
			break;
		case View.MeasureSpec.UNSPECIFIED:
		}
		return result;
	}

	/**
	 * 快进到指定位置
	 */
	@Override
	public void seekTo(int msec) {
		// A seek performed now clears any cached one; otherwise the value waits for start.
		if (isPlayerReady()) {
			try {
				mediaPlayer.seekTo(msec);
			} catch (Exception e) {
				e.printStackTrace();
			}
			pendingSeek = 0;
		} else {
			// MediaPlayer is not ready,cache seek
			pendingSeek = msec;
		}
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
		seekCompleteListener = l;
	}

	public void setVideoPath(String path) {
		setVideoUri(Uri.parse(path));
	}

	public void setVideoUri(Uri uri) {
		this.uri = uri;
		// Drops a cached seek from the previous video before the new one opens.
		pendingSeek = 0;
		openVideo();
	}

	/**
	 * 播放器启动
	 */
	@Override
	public void start() {
		if (isPlayerReady()) {
			// Zero means no cached seek, so a request to seek to 0 is never replayed.
			if (pendingSeek > 0) {
				seekTo(pendingSeek);
			}
			try {
				mediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// PLAYING is recorded even when mediaPlayer.start threw.
			playState = STATE_PLAYING;
			Logger.log(TAG, "start play, set play state : playing");
			onPlayStateChanged(playState);
		}
		targetState = STATE_PLAYING;
	}

	/**
	 * 停止播放
	 */
	public void release() {
		release(true);
	}

	@Override
	public int getVideoHeight() {
		return videoHeight;
	}

	@Override
	public int getVideoWidth() {
		return videoWidth;
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		// A null holder releases the player and clears the target state. When both holder and
		// surface are set, openVideo uses the holder.
		surfaceHolder = holder;
		if (surfaceHolder != null) {
			openVideo();
		} else {
			clearSurface();
		}
	}

	public void setSurface(Surface s) {
		surface = s;
		if (surface != null) {
			openVideo();
		} else {
			clearSurface();
		}
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public void resume() {
		start();
	}

	/**
	 * 播放指定URL
	 * 
	 * @param path
	 *            视频地址
	 * @return 是否成功
	 */
	@Override
	public boolean playVideo(String path) {
		// The player is still preparing after setVideoPath, so start only sets targetState here;
		// the method returns true whether or not a video opened.
		reset();
		setVideoPath(path);
		start();
		return true;
	}

	@Override
	public void reset() {
		pendingCompletion = false;
		release();
		// Runs after the player is gone and pendingCompletion cleared, so a fresh video starts
		// from a blank state.
		onReset(true);
	}

	@Override
	public void clearSurface() {
		// Dropping the display target releases the player and resets targetState to IDLE.
		release(true);
	}

}
