/*
 * Plays a video inside a RelativeLayout: it asks the downloader for a playable source of the
 * current playlist item, waits until both that source and a TextureView surface exist, then hands
 * them to a CustomMediaPlayer whose start is gated by the controller view. Sources arrive through
 * urlListener, which the constructor registers on the event center and release removes. Player
 * states and errors come back through mvListener, which drives the controller's play state. An
 * MvTimer ticking every tickInterval milliseconds refreshes progress and counts ticks without
 * playback, re-requesting the source once per item and then reporting an error. Pause and resume
 * keep the position per quality type, and error counts are kept per item id.
 */
package com.melnodex.video.player.impl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnodex.app.log.Logger;
import com.melnodex.app.util.MvTimer;
import com.melnodex.app.util.NetUtil;
import com.melnodex.device.ToastUtil;
import com.melnodex.core.base.ResultCallback;
import com.melnodex.app.util.StringUtils;
import com.melnodex.video.stat.PlayLogSender;
import com.melnodex.video.factory.Factory;
import com.melnodex.video.event.EventCenter;
import com.melnodex.video.event.EventType;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.model.ResType;
import com.melnodex.video.player.PlayerControl;
import com.melnodex.video.player.PlayerController;
import com.melnodex.video.player.PlayerView;
import com.melnodex.video.player.data.PlayState;
import com.melnodex.video.player.manager.PlayerManager;
import com.melnodex.video.player2.PlayerListener;

import java.io.File;

/**
 * Both host and controller come from the constructing context, so the context must implement
 * PlayerController or the constructor throws a ClassCastException.
 */
@SuppressLint("NewApi")
public class DuoMvPlayer extends RelativeLayout implements MvTimer.TimerListener, PlayerControl {

	public static final String Tag = "DuoMvPlayer";
	/**
	 * Owner that receives exit and next requests; it is the same object as the constructing
	 * context.
	 */
	private PlayerController host;

	private boolean isPlayingMv = false;// 标识mv播放状态

	private Uri videoUri = null;
	public String qualityType = null;// 当前正在播放的mv的清晰度类型

	private VideoTextureView videoView = null;// mv播放控件。
	private Surface surface = null;

	/**
	 * 播放控制计时器
	 */
	MvTimer timer = new MvTimer(this);

	/**
	 * Position in ms handed to seekTo when the next source starts; zero means start from the
	 * beginning.
	 */
	int resumePosition = 0;// 缓存收进度，进行断点续看

	int duration = 0;// 当前播放的mvduration
	int currentPosition = 0;
	boolean isPreparing = false;// 是否正在准备播放
	/**
	 * Timer ticks spent waiting without playback; values below zero switch counting off, and
	 * startPlayback and requestMvUrl set it back to 0 to begin a new wait.
	 */
	int stallCounter = -1;// 计时计数，用于判断是否超时
	private static final int URL_WAIT_MS = 12000;// url获取超时，ms
	private static final int PLAY_TIMEOUT_MS = 32000;// 播放超时，ms
	/**
	 * Timer period in ms; both timeouts are divided by it to get tick counts, so changing it keeps
	 * the timeouts in milliseconds.
	 */
	int tickInterval = 1000;

	private boolean isCachedPlay = false;// 是否播放已下载当地址
	private boolean isDestroyed = false;
	private PlayerView controller = null;
	private Context context = null;

	/**
	 * Registering urlListener here means downloader results can arrive at any time after
	 * construction, until release unregisters it.
	 */
	public DuoMvPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.isDestroyed = false;
		this.host = (PlayerController) this.context;
		this.controller = ((PlayerController) this.context).createView(this, ResType.Melnodex);
		// Releases any downloader work still held from a previous player before new requests are
		// made.
		Factory.getDownloader().release();
		EventCenter.getInstance().register(EventType.OBSERVER_MVCACHE, urlListener);
		showBeanInfo(PlayerManager.getInstance().getCurrentBean());
	}

	@Override
	public boolean canSeek() {
		return true;
	}

	@Override
	public int getOriTopMargin() {
		return 0;
	}

	@Override
	public int getOriLeftMargin() {
		return 0;
	}

	/**
	 * 创建mv播放控件，并注册相应的监听事件。
	 */
	private void createVideoView() {
		// Removing the old view destroys its texture, and the surface listener then clears the
		// surface, so playback waits for the new view's texture.
		removeVideoView();
		videoView = new VideoTextureView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		videoView.setLayoutParams(layoutParams);
		// 设置 背景颜色
		videoView.setBackgroundColor(Color.TRANSPARENT);
		addVideoView(videoView, layoutParams);
		// The listener sets surface and calls startPlayback once the texture is ready, which may
		// happen after the source has already arrived.
		videoView.setSurfaceTextureListener(surfaceListener);
	}

	public void addVideoView(VideoTextureView videoView, RelativeLayout.LayoutParams params) {
		this.setClipChildren(true);
		this.addView(this.videoView, params);// 暂时先这样处理吧
		this.setVisibility(View.VISIBLE);// 加入界面的时候才显示
	}

	/**
	 * 移除mv播放控件。
	 */
	public void removeVideoView() {
		removeAllViews();
		setVisibility(View.GONE);// 移除的时候不在占空间
	}

	/**
	 * 退出停止播放,彻底释放资源。
	 */
	public void release() {
		// Stops the timer first so no tick runs against a player that is being released.
		if (null != this.timer) {
			timer.stop();
		}
		EventCenter.getInstance().unregister(EventType.OBSERVER_MVCACHE, urlListener);
		// Set before the downloader and player are released so listener callbacks that arrive
		// afterwards return early.
		isDestroyed = true;
		Factory.getDownloader().release();
		if (null != mediaPlayer) {
			mediaPlayer.release();
		}
		if (null != surface) {
			surface.release();
			surface = null;
		}
	}

	/**
	 * 获取当前播放器。
	 */
	synchronized CustomMediaPlayer getMediaPlayer() {
		// Lazily creates the player and wires both listeners; most callers rely on this never
		// returning null.
		if (mediaPlayer == null) {
			Logger.debug(Tag, "create new media player");
			mediaPlayer = CustomMediaPlayer.create();
			mediaPlayer.setPlayerListener(mvListener);
			mediaPlayer.setOnSeekCompleteListener(seekListener);
			mediaPlayer.setContext(context);// 统一从外面把上下文传进来

		}
		return mediaPlayer;
	}

	/**
	 * 启动视频播放。
	 */
	private void startPlayback() {
		// Both the source and the surface must be present; whichever of onSourceXxx or
		// onSurfaceTextureAvailable arrives second is the one that actually starts playback.
		if (null != videoUri && null != surface) {
			CustomMediaPlayer player = getMediaPlayer();
			if (null != player) {
				player.setSurface(surface);
				player.setVideoUri(videoUri);
				// Seeking before the start request makes a resumed item continue from the saved
				// position instead of from 0.
				if (resumePosition != 0) {
					player.seekTo(resumePosition);
				}
				startPlayer(player);
				if (null != controller) {
					controller.reset();
				}
				// Starts the stall countdown that onTimer checks while playback has not begun.
				stallCounter = 0;
			}
		}
	}

	public static final String QUALITYTYPE_HIGH = "MP4";

	protected boolean isMp4() {
		return QUALITYTYPE_HIGH.equals(qualityType);
	}

	protected static final int MAX_NETWORK_RETRY = 5;// 网络不可用时重试次数上限
	private int networkRetryCount = 0;

	/**
	 * Drops the current player so the next getMediaPlayer call builds a fresh one, then asks the
	 * downloader for the source.
	 */
	private void resetAndRequestUrl() {
		qualityType = QUALITYTYPE_HIGH;
		isPreparing = true;
		needReload = false;
		getMediaPlayer().release();// 释放播放器
		mediaPlayer = null;
		requestMvUrl();
	}

	private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
			Logger.info(Tag, "onSurfaceTextureAvailable");
			surface = new Surface(surfaceTexture);
			startPlayback();
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
			surface = null;// 纹理已销毁，等新控件的纹理可用后再播放
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
		}
	};

	boolean useLocalFile = false;// 服务器给出了反盗链地址，但是但前使用的是本地缓存文件

	/**
	 * Receives downloader results: onPositionChanged reports a failed source request, while the
	 * three onSource callbacks deliver a network source, a cached source or a switched source;
	 * each delivery rebuilds the video view and starts playback.
	 */
	private PlayerListener urlListener = new PlayerListener() {

		@Override
		public void onPositionChanged(int pos) {
			// A failed request clears the saved address and counts an error for the current item
			// before showing the error state.
			mvUrl = "";
			useLocalFile = false;
			Logger.info(Tag, "get mv antistealingurl error:" + pos);
			updateErrorCount();
			controller.setPlayState(PlayState.ERROR);
		}

		@Override
		public void onSourceChanged(Uri url) {
			if (isDestroyed) {
				return;
			}
			// A network source uses the player's own buffer percentage, not the file size, when
			// seeking is checked.
			isCachedPlay = false;
			if (null != url) {
				useLocalFile = false;
				createVideoView();
				videoUri = url;
				startPlayback();
			} else {
				Logger.info(Tag, "get mv antistealingurl error!");
			}
		}

		@Override
		public void onSourceSet(Uri url, boolean playLocal) {
			Logger.info(Tag, "onGetMVPlayerCacheFile");
			if (isDestroyed) {
				return;
			}
			isCachedPlay = true;
			mvUrl = "";
			if (null != url) {
				// useLocalFile is set when the source is not played locally, and getBufferPercent
				// then measures progress from the file on disk.
				useLocalFile = !playLocal;
				createVideoView();
				videoUri = url;
				startPlayback();
				if (useLocalFile) {
					// Picks the position saved under the current quality type by onPause.
					if (isMp4()) {
						resumePosition = mp4Position;
					} else {
						resumePosition = defaultPosition;
					}
				}
				Logger.debug(Tag, "startplay：" + url.toString() + " pos:" + resumePosition);
			} else {
				Logger.info(Tag, "get cache mv antistealingurl error!");
			}
		}

		@Override
		public void onDurationChanged(long duration) {
			// A new duration means the source is readable again, which ends the IO-error retry
			// started in onError.
			isRetrying = false;
		}

		@Override
		public void onSourceSwitched(Uri url) {
			if (isDestroyed) {
				return;
			}
			isCachedPlay = true;
			mvUrl = "";
			if (null != url) {
				useLocalFile = false;
				createVideoView();
				videoUri = url;
				startPlayback();
				Logger.debug(Tag, "startplay：" + url.toString() + " pos:" + resumePosition);
				// A switched source is treated as fully buffered, so the progress bar shows 100 at
				// once.
				controller.setBufferPercent(100);
			} else {
				Logger.info(Tag, "get download mv antistealingurl error!");
			}

		}

		@Override
		public void onMessage(String msg) {
		}

		@Override
		public void onStarted() {
		}

		@Override
		public void onStateChanged(int state) {
		}

		@Override
		public void onPlayingChanged(boolean isPlaying) {
			// Any playing change reported here closes the player through the host.
			host.exit();
		}

		@Override
		public void onBufferChanged(int pos) {
		}
	};

	private boolean isFirstResume = true;

	public void onResume() {
		Logger.debug(Tag, "fragment resume");

		// The first resume follows construction and is skipped; later resumes restart the timer
		// and reload the source that onPause stopped.
		if (this.isFirstResume) {
			this.isFirstResume = false;

		} else {
			if (null != this.timer) {
				this.timer.start(this.tickInterval);
			}
			loadMvUrl();
		}

	}

	/**
	 * mp4Position and defaultPosition hold the pause position of each quality type so a cached
	 * source can resume at the right place.
	 */
	private boolean wasPlaying = true;
	private int mp4Position = 0;
	private int defaultPosition = 0;

	private void reportPlayStart() {
		MediaItem bean = PlayerManager.getInstance().getPlaylist().getCurBean();
		if (null != bean) {
			PlayLogSender.sendPlayLog("play_net_video", "start_play", "&rid=" + bean.tableId);
		}
	}

	/**
	 * Decides how to get a source for the current item: a cached uri or a downloaded path, or else
	 * a working network, leads to resetAndRequestUrl; with no network it skips to the next item a
	 * few times and then offers a dialog.
	 */
	public void loadMvUrl() {
		Logger.info(Tag, "loadMVUrl in, thread id:" + Thread.currentThread().getId());
		this.isCachedPlay = false;
		this.qualityType = QUALITYTYPE_HIGH;
		// 启动菊花转定时器
		if (null != this.timer) {
			// The timer must run while the source is loading so stall ticks can be counted.
			this.timer.start(tickInterval);
		}
		MediaItem bean = PlayerManager.getInstance().getPlaylist().getCurBean();

		if (bean != null && !StringUtils.isEmpty(bean.getPlayUrl())) {
			Uri uri = Factory.getTaskQueue().getCachedUri(bean, qualityType);
			String path = Factory.getDownloader().resolvePath(bean, qualityType);
			// A cached copy can be played even without a network, so this check comes before the
			// network test.
			if (null != uri || !TextUtils.isEmpty(path)) {// 无网络的时候播放缓存资源
				networkRetryCount = 0;
				resetAndRequestUrl();
				return;
			} else {
				if (NetUtil.isNetworkAvailable()) {
					networkRetryCount = 0;
					if (NetUtil.isMobileNetwork()) {
						ToastUtil.show("\u5f53\u524d\u6b63\u5728\u8bd5\u7528\u79fb\u52a8\u7f51\u7edc\uff0c\u8bf7\u6ce8\u610f\u6d41\u91cf");
					}
					resetAndRequestUrl();
					return;
				} else {
					// Counts consecutive items skipped because the network is down; with
					// MAX_NETWORK_RETRY of 5 the sixth failure shows the dialog instead of
					// skipping again.
					networkRetryCount++;
					if (networkRetryCount > MAX_NETWORK_RETRY && null != context) {
						// 网络不可达 弹出提示框
						new AlertDialog.Builder(context).setMessage("\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u5efa\u8bae\u60a8\u64ad\u653e\u5df2\u4e0b\u8f7d\u8d44\u6e90\u3002").setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								host.exit();
							}
						}).show();
					} else {
						Logger.debug(Tag, "no network, try next one, times:" + networkRetryCount);
						switchToNextSource();// 网络不可达，尝试下一个
						return;
					}
				}

			}
		} else {
			ToastUtil.show("\u8be5\u89c6\u9891\u65e0\u6cd5\u64ad\u653e");
		}
	}

	/**
	 * Saves the position and playing flag, then stops playback completely so that onResume can
	 * reload the source.
	 */
	public void onPause() {
		Logger.debug(Tag, "fragment pasue");

		if (null != this.timer) {
			this.timer.stop();
		}
		CustomMediaPlayer pl = getMediaPlayer();
		int pos = 0;
		// In the STATE_PREPARED state the saved position stays 0.
		if (pl.getState() != CustomMediaPlayer.STATE_PREPARED) {
			pos = pl.getCurrentPosition();
		}
		wasPlaying = pl.isPlaying();
		stopPlay();
		// These assignments come after stopPlay because stopPlay calls resetState, which sets all
		// saved positions to zero.
		resumePosition = pos;
		if (isMp4()) {
			mp4Position = pos;
		} else {
			defaultPosition = pos;
		}
	}

	String mvUrl = "";

	private void requestMvUrl() {
		MediaItem bean = PlayerManager.getInstance().getCurrentBean();
		if (null != bean) {
			Logger.debug(Tag, "requestMvUrl");
			// Restarts the stall count for the new request so the retry and timeout windows begin
			// now.
			stallCounter = 0;
			Factory.getDownloader().saveTo(bean, qualityType);
		}
	}

	@Override
	public View getVideoView() {
		return videoView;
	}

	@Override
	public boolean canFullScreen() {
		return true;
	}

	/**
	 * Does not start the player directly: it registers a callback and the player starts only when
	 * the controller calls it.
	 */
	private void startPlayer(final CustomMediaPlayer player) {
		controller.setResultListener(new ResultCallback<Object>() {

			@Override
			public Object onResult(Object first, Object second) {
				player.start();
				return null;
			}
		});
	}

	/**
	 * Reaches 0 on a new item or when playback begins; onError shows the error once it exceeds 3.
	 */
	protected int errorCount = 0;// 播放错误次数。主要用于判断当前视频播放失败
	protected long lastBeanId = 0;

	@Override
	public void onTimer() {
		// Progress is refreshed on every tick, even when the user has paused.
		updateProgress();

		if (controller.isUserPaused()) {
			return;
		}

		if (getMediaPlayer() != null && getMediaPlayer().isPlaying()) {
			return;
		}

		if (isDestroyed) {
			Logger.debug(Tag, "onTimer, Frg has destroyed, return");
			timer.stop();
			return;
		}

		// Counting runs only while stallCounter is 0 or more; with 1000 ms ticks the source is
		// re-requested once at tick 13 (more than 12000/1000) and the error state is set at tick
		// 33 (more than 32000/1000), after which the counter is -1 and counting stops.
		if (stallCounter >= 0) {
			stallCounter++;
			MediaItem bean = PlayerManager.getInstance().getCurrentBean();
			// 超过最大缓存等待时间。开始重试
			if (stallCounter > URL_WAIT_MS / tickInterval && null != bean && !checkRetryForBean(bean.tableId)) {
				Factory.getDownloader().saveTo(bean, qualityType);
				// Marks the re-request so later ticks for this item do not repeat it.
				markRetryForBean(bean.tableId);
				return;
			}

			// 超过最大播放等待时间，置为错误状态
			if (stallCounter > PLAY_TIMEOUT_MS / tickInterval) {
				stallCounter = -1;
				Logger.info(Tag, "playNextMv");
				updateErrorCount();
				if (null != controller) {
					controller.setPlayState(PlayState.ERROR);
				}
				// Clears the retry mark so a later wait on the same item may re-request once more.
				isRetryPending = false;
				return;
			}
		}
	}

	protected boolean wasOnMobileNetwork = false;// 已切换为移动网络
	protected boolean hasSwitchedToMobile = false;// 切换到移动网络的标记，只设置一次

	private boolean isRetryPending = false;
	private long retryBeanId = 0;

	/**
	 * Returns whether the retry for this item is already used; a different item id resets the mark
	 * first, so each item gets its own retry.
	 */
	private boolean checkRetryForBean(long beanId) {
		if (retryBeanId != beanId) {
			retryBeanId = beanId;
			isRetryPending = false;
		}
		return isRetryPending;
	}

	private void markRetryForBean(long beanId) {
		if (retryBeanId != beanId) {
			retryBeanId = beanId;
		}
		isRetryPending = true;
	}

	/**
	 * Works out how far playback may seek: with a local file it is file length over the item's
	 * fileSize, so 3 MB of 12 MB gives 25; other cached sources give 100; network sources use the
	 * player's buffer percentage.
	 */
	private int getBufferPercent() {
		int percent = 0;
		// 本地播放，默认拿到的百分比为100，否则按实际下载进度来
		if (isCachedPlay) {
			if (useLocalFile) {
				String path = Factory.getDownloader().resolvePath(PlayerManager.getInstance().getCurrentBean(), qualityType);
				if (!TextUtils.isEmpty(path)) {
					File file = new File(path);
					if (file.exists()) {
						long length = file.length();
						/***
						 * 获取当前文件 相对于 总大小的 比例。
						 */
						float downloadPercent = length * 1.0f / PlayerManager.getInstance().getCurrentBean().fileSize * 1.0f;
						/***
						 * 百分比
						 */
						percent = (int) (downloadPercent * 100.0f);
					}
				}
			} else {
				percent = 100;
			}
		} else {
			CustomMediaPlayer mp = getMediaPlayer();
			if (null != mp) {
				percent = mp.getBufferPercentage();
			}
		}
		return percent;
	}

	/**
	 * 更新播放器状态条 功能。 把当前播放的进度保存下来。 更新控制器中seekbar的进度。 只要当前在播放状态，就一直刷新状态条。
	 */
	void updateProgress() {
		if (isDestroyed) {
			return;
		}

		// The position is read here but the controller is updated in a task posted through
		// EventCenter, not in this call.
		final CustomMediaPlayer player = getMediaPlayer();
		if (player.isPlaying()) {
			currentPosition = player.getCurrentPosition();
			if (null != controller) {
				EventCenter.getInstance().post(new EventCenter.EventListener() {
					@Override
					public void run() {
						controller.setPosition(currentPosition);
						controller.setDuration(player.getDuration());
					}
				});
			}
		}
	}

	/**
	 * 显示 当前视频数据的 信息。 包括 标题等。
	 */
	public void showBeanInfo(MediaItem bean) {
		// With no item or controller there is nothing to show, so this returns.
		if (bean == null || controller == null) {
			return;
		}

		controller.setTitle(bean.title);
		controller.setDuration(bean.duration);

	}

	@Override
	public boolean isPlaying() {
		return getMediaPlayer().getState() == CustomMediaPlayer.STATE_PLAYING;
	}

	@Override
	public void pauseOrResume() {
		// Any state other than playing is treated as paused and resumed.
		CustomMediaPlayer player = getMediaPlayer();
		if (player.getState() == CustomMediaPlayer.STATE_PLAYING) {
			player.pause();
		} else {
			player.resume();
		}
	}

	/**
	 * 自动播放下一首mv
	 */
	public void switchToNextSource() {
		// Stops this item before the host moves the playlist on.
		stopPlay();
		host.next();
	}

	private void resetState() {
		resumePosition = 0;
		// Clearing both per-quality positions means a later item starts at 0 unless onPause saves
		// a new one.
		mp4Position = defaultPosition = 0;
		isPlayingMv = false;// mv缓冲中也需要转圈。
		duration = 0;
		currentPosition = 0;
		isCachedPlay = false;
	}

	/**
	 * 播放指定的Mv。
	 */
	private void playNext(MediaItem bean) {
		if (bean != null) {
			showBeanInfo(bean);
			resumePosition = 0;
			currentPosition = 0;
			// On a mobile network the two flags are set the first time only; hasSwitchedToMobile
			// keeps them from being set again.
			if (NetUtil.isMobileNetwork()) {// 移动网络下只标记一次
				if (!hasSwitchedToMobile) {
					hasSwitchedToMobile = true;
					wasOnMobileNetwork = true;
				}
			}
			getMediaPlayer().release();
			Logger.debug(Tag, "playNext");
			loadMvUrl();
		}
	}

	@Override
	public void stopPlay() {
		Logger.debug(Tag, "Stop play mv");
		CustomMediaPlayer player = getMediaPlayer();
		// The surface and uri are cleared so that startPlayback cannot run until a new source and
		// texture both arrive.
		player.release();
		player.setSurface(null);
		surface = null;// 标记Surface可使用状态。surface释放后，需要把它移除掉。
		videoUri = null;
		removeVideoView();
		resetState();
	}

	@Override
	public void playNext() {
		playNext(PlayerManager.getInstance().getCurrentBean());
	}

	@Override
	public int getDuration() {
		return getMediaPlayer().getDuration();
	}

	/**
	 * 调整进度。超出缓冲范围且缓冲不可用时，无法调整进度。
	 * 
	 * @param progress
	 *            目标进度
	 */
	@Override
	public boolean changeProgress(int progress) {
		// Seeks only inside the playable range: with duration 200000 and progress 50000,
		// playPercent is 25; if bufPercent is 40 it seeks at once, and if bufPercent is 10 it
		// seeks only while the downloader is running. It returns true only in that buffering case,
		// and a playPercent of 100 or more does nothing.
		boolean needWait = false;
		CustomMediaPlayer player = getMediaPlayer();
		if (null != player) {
			int duration = player.getDuration();
			int bufPercent = getBufferPercent();
			int playPercent = (int) ((progress * 1.0f / duration) * 100);
			Logger.debug(Tag, "changeProgress, bufPercent:" + bufPercent + ", playPercent:" + playPercent);

			// 已经播放完了，不再触发seekto
			if (playPercent < 100) {
				// 当且仅当 步进度在缓存范围内，才允许快进快退
				if (playPercent <= bufPercent) {
					// Negative targets are clamped to 0 before seeking.
					int seekPos = progress >= 0 ? progress : 0;
					Logger.info("SeekTo", "track seeTo::" + progress);
					player.seekTo(seekPos);
					player.start();
				} else {
					// 超出缓冲范围
					progress = progress > duration ? duration : progress;
					// 缓冲可用时跳转并等待缓冲，否则提示无法调整
					if (Factory.getDownloader().isRunning()) {
						// Resumes downloading so that data reaches the target; the controller
						// shows buffering until playback catches up.
						Factory.getDownloader().begin();
						currentPosition = progress;
						player.seekTo(progress);
						player.start();
						Logger.debug("SeekTo", "at buffer outter:" + playPercent + ">" + bufPercent + ",but <" + duration);
						controller.setPlayState(PlayState.BUFFERING);
						needWait = true;
					} else if (!toastShown) {
						// Nothing in this class sets toastShown back to false, so the message
						// appears at most once for this object.
						toastShown = true;
						ToastUtil.show("\u65e0\u6cd5\u8c03\u6574\u8fdb\u5ea6\uff0c\u8bf7\u4e0b\u8f7d\u5b8c\u6210\u540e\u91cd\u8bd5");
					}
				}
			}
		}
		return needWait;
	}

	boolean toastShown = false;

	@Override
	public void retryPlay() {
		Logger.debug(Tag, "retryPlay");
		// Asks the downloader to retry the current item before reloading, so loadMvUrl finds the
		// new state.
		Factory.getDownloader().retry(PlayerManager.getInstance().getCurrentBean(), qualityType);
		loadMvUrl();
	}

	@Override
	public int getPlayProgress() {
		return getMediaPlayer().getCurrentPosition();
	}

	boolean needReload = false;
	boolean isBuffering = false;
	boolean switchPending = false;
	boolean isRetrying = false;// 标识播放的原视频地址已经错误
	protected boolean loadPending = false;
	CustomMediaPlayer mediaPlayer;

	private MediaPlayer.OnSeekCompleteListener seekListener = new MediaPlayer.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			controller.onSeekComplete();
		}
	};

	/**
	 * Maps player events onto the controller: state changes set the play state and end stall
	 * counting, while errors either retry the source, resume the download at the failing position
	 * or, once errorCount exceeds 3, show the error.
	 */
	private VideoFragment.VideoFragmentListener mvListener = new VideoFragment.VideoFragmentListener() {
		@Override
		public void onStateChanged(VideoFragment fragment) {
			if (isDestroyed) {
				Logger.debug(Tag, "onStateChanged, mvFrag \u5df2\u7ecf\u9000\u51fa\uff0c\u4e0d\u5728\u5904\u7406\u6d88\u606f\u901a\u77e5");
				return;
			}

			updateProgress();
			CustomMediaPlayer player = getMediaPlayer();
			// 标识当前可播放了。
			if (player.getState() == CustomMediaPlayer.STATE_PLAYING) {
				isPlayingMv = true;
				// onTimer counts only while stallCounter is 0 or more, so -2 keeps the timeouts
				// from firing while playback runs.
				stallCounter = -2;// 已经可播放了，防止超时定时器超时。-2是防止超时定时器加1。
				errorCount = 0;
				controller.setPlayState(PlayState.PLAYING);
			} else if (player.getState() == CustomMediaPlayer.STATE_PREPARING) {
				// A position above 0 means playback had started, so the wait is shown as buffering
				// rather than preparing.
				if (currentPosition > 0) {
					controller.setPlayState(PlayState.BUFFERING);
				} else {
					controller.setPlayState(PlayState.PREPAREING);
				}
			}

			if (player.isCompleted()) {
				Logger.info(Tag, "mv complete");
				controller.setPlayState(PlayState.COMPLETED);
				isPlayingMv = false;
			}
		}

		@Override
		public boolean onError(VideoFragment fragment, int what, int extra) {
			if (isDestroyed) {
				Logger.debug(Tag, "onError, " + what + "--->" + extra);
				Logger.debug(Tag, "onError, mvFrag \u5df2\u7ecf\u9000\u51fa\uff0c\u4e0d\u5728\u5904\u7406\u9519\u8bef");
				return false;
			}
			Logger.debug(Tag, "onError, " + what + "--->" + extra);

			// -1007: MEDIA_ERROR_MALFORMED
			if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN || what == 260) && extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
				// A malformed-media error asks the downloader to retry the item before the error
				// is counted.
				Factory.getDownloader().retry(PlayerManager.getInstance().getCurrentBean(), qualityType);
			}

			updateErrorCount();
			if (errorCount > 3) {
				controller.showError(what, extra);
				return true;
			}

			if (currentPosition > 0) {
				controller.setPlayState(PlayState.BUFFERING);
			} else {
				controller.setPlayState(PlayState.PREPAREING);
			}

			// -1004: IO错误，记录位置后恢复下载
			if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN || what == 260 || what == 261) && extra == MediaPlayer.MEDIA_ERROR_IO) {
				// The failing position is kept so playback resumes there once the download
				// restarts.
				resumePosition = currentPosition;

				Logger.debug(Tag, "onError  position:" + resumePosition + "--->");
				EventCenter.getInstance().post(new EventCenter.EventListener() {
					@Override
					public void run() {
						isRetrying = true;
						// Restarts the download from the current position; if enqueueSized returns
						// false the error is shown instead.
						if (!Factory.getDownloader().enqueueSized(PlayerManager.getInstance().getCurrentBean(), qualityType, currentPosition)) {
							controller.showError(what, extra);
						}
					}
				});
				Logger.debug("MVCache", resumePosition + "###2###--------------OnErrorListener----" + what + "-" + extra + "-----######" + fragment.getState());

				return true;
			}

			PlayLogSender.sendPlayLog("player_error", what + "--->" + extra, "&rid=" + retryBeanId);
			// Other errors retry the item and reload its source from the start of the flow.
			Factory.getDownloader().retry(PlayerManager.getInstance().getCurrentBean(), qualityType);
			loadMvUrl();
			return true;
		}

		@Override
		public void onVideoSizeChanged(VideoFragment fragment, int width, int height) {
		}

		@Override
		public void onPrepared(VideoFragment fragment) {
			Logger.debug(Tag, "onPrepared");
			CustomMediaPlayer player = getMediaPlayer();
			// Starts only when the player's target state is playing, so a prepare after a pause
			// does not restart playback.
			if (player.getTargetState() == CustomMediaPlayer.STATE_PLAYING) {
				startPlayer(player);
			}
			duration = player.getDuration();
			isPreparing = false;
		}

		@Override
		public void onBufferingUpdate(VideoFragment fragment, int bufferProgress) {
			controller.setBufferPercent(bufferProgress);
		}

		@Override
		public void onInfo(VideoFragment fragment, int width, int height) {
		}

		@Override
		public void onCompletion(VideoFragment fragment) {
		}
	};

	/**
	 * A TextureView that does not consume touch or trackball events, so they go on to the parent
	 * views and the controller.
	 */
	private class VideoTextureView extends TextureView {

		public VideoTextureView(Context context) {
			super(context);
		}

		public VideoTextureView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public VideoTextureView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			return super.onKeyDown(keyCode, event);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return false;
		}

		@Override
		public boolean onTrackballEvent(MotionEvent event) {
			return false;
		}
	}

	/**
	 * Errors are counted per item: the first error for a new item id sets the count to 0 and each
	 * later error for the same id adds 1.
	 */
	protected void updateErrorCount() {
		MediaItem bean = PlayerManager.getInstance().getCurrentBean();
		if (bean != null) {
			if (lastBeanId != bean.tableId) {
				lastBeanId = bean.tableId;
				errorCount = 0;
			} else {
				errorCount++;
			}
		}

	}
}
