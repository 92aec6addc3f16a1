/*
 * Plays the current playlist item's video on a SurfaceView it builds inside a container, and acts
 * as the PlayerControl behind a controller view supplied by the host activity. loadMvUrl chooses
 * between a local copy, the network, or skipping the item, then asks the downloader for a source.
 * The source comes back through cacheListener, which is registered with EventCenter while the
 * fragment is attached; each callback builds a new surface, and that surface's creation hands the
 * URI to the player. A 1-second MvTimer refreshes progress and, while nothing plays and the user
 * has not paused, counts toward a single re-request and then an error state. The player is created
 * lazily and dropped on pause or reset, so all access goes through getPlayer, and resume positions
 * are kept per quality so a partly cached file can continue where it stopped.
 */
package com.melnodex.video.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.melnodex.app.log.Logger;
import com.melnodex.app.util.MvTimer;
import com.melnodex.app.util.NetUtil;
import com.melnodex.device.ToastUtil;
import com.melnodex.core.base.ResultCallback;
import com.melnodex.core.thread.ThreadPool;
import com.melnodex.app.util.StringUtils;
import com.melnodex.video.event.EventCenter;
import com.melnodex.video.event.EventType;
import com.melnodex.video.factory.Factory;
import com.melnodex.video.player2.PlayerListener;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.model.ResType;
import com.melnodex.video.player.PlayerControl;
import com.melnodex.video.player.PlayerController;
import com.melnodex.video.player.PlayerView;
import com.melnodex.video.player.data.PlayState;
import com.melnodex.video.player.data.Playlist;
import com.melnodex.video.player.impl.CustomMediaPlayer;
import com.melnodex.video.player.impl.VideoFragment;
import com.melnodex.video.player.manager.PlayerManager;

import java.io.File;
import java.lang.ref.WeakReference;

import soldaren.duovideolib.R;

/**
 * Player class，used to playing and controlling a video.
 */
public class DuoMvFrg extends BaseFragment implements MvTimer.TimerListener, PlayerControl {
    /**
     * loadMvUrl counts consecutive offline loads; the sixth one (count above 5) shows a dialog
     * instead of skipping to the next item.
     */
    protected static final int MAX_NETWORK_RETRY = 5;

    /**
     * Quality key passed to the downloader and task queue; loadMvUrl and resetPlayer always set
     * qualityType to it.
     */
    public static final String QUALITYTYPE_HIGH = "MP4";

    /**
     * With the default 1000 ms tick, these give 12 ticks (re-request threshold) and 32 ticks
     * (give-up threshold) in onTimer.
     */
    private static final int RETRY_WAIT_MS = 12000;
    private static final int ERROR_TIMEOUT_MS = RETRY_WAIT_MS + 20000;

    public static final String Tag = "DuoMvFrg";

    private RelativeLayout videoContainer;
    /**
     * True only while playing a cache file that is still downloading; getBufferPercent then
     * measures the file on disk instead of reporting 100.
     */
    boolean cacheIncomplete = false;
    private boolean playStarted = false;
    private Uri videoUri = null;
    public String qualityType = null;

    private VideoSurfaceView surfaceView = null;
    SurfaceCallback surfaceCallback = null;
    MvTimer timer = new MvTimer(this);

    int resumePosition = 0;                 // 记录mp4,m3u8当前的播放位置
    int videoDuration = 0;                // 视频总时长
    /**
     * Besides updateProgress, changeProgress writes this, and onError uses it as the point to
     * resume from after an I/O failure.
     */
    int currentPosition = 0;                   //当前位置，播放时，实时更新
    /**
     * Selects how getBufferPercent works: true for the cache-file and switched-source callbacks,
     * false for a network source and after loadMvUrl.
     */
    private boolean usingCache = false;

    /**
     * 是否已销毁，Fragment销毁后就不再处理后续事件。
     */
    private boolean destroyed = false;


    /**
     * Created by the host activity in onCreateView; many callbacks dereference it without a null
     * check, so they rely on the view having been created.
     */
    private PlayerView controller = null;

    //mv播放器
    CustomMediaPlayer player;
    boolean preparing = false;  //准备网络地址中...

    /**
     * -1 means idle and -2 means playing; 0 is set by requestMvUrl and surfaceCreated to arm the
     * wait, and onTimer counts only while it is 0 or more.
     */
    int retryTicks = -1;        // mv地址获取失败，进行重试的计时。
    int tickIntervalMs = 1000;     // 秒表刻度

    /**
     * The attached activity, cast in onAttach; used to exit the page and to move to the next item.
     */
    private PlayerController playerHost; //播放列表的接口，

    /**
     * 在控制栏显示视频信息
     * @param bean
     */
    public void updateVideoInfo(final MediaItem bean) {
        // A null item or a controller not yet created makes this a no-op; called from onCreateView
        // and playNext.
        if (bean != null && controller != null) {
            controller.setTitle(bean.title);
            controller.setDuration(bean.duration);
        }
    }




    String statusTag = "";

    /**
     * Synchronized lazy creation. onFragmentPause and resetPlayer set the field to null, so the
     * next call builds a fresh player wired to this fragment's listeners. Callers should not keep
     * the returned instance across those points.
     */
    synchronized CustomMediaPlayer getPlayer() {
        if (player == null) {
            player = CustomMediaPlayer.create();
            player.setPlayerListener(playerListener);
            player.setOnSeekCompleteListener(seekCompleteListener);
            player.setContext(getActivity());
        }
        return player;
    }

    /**
     * Decides which of the two saved resume positions onFragmentPause writes and onSourceSet
     * reads.
     */
    protected boolean isMp4Quality() {
        return QUALITYTYPE_HIGH.equals(qualityType);
    }



    /**
     * mp4格式未缓存完时的续播位置
     */
    private int mp4ResumePosition = 0;
    /**
     * 其它格式未缓存完时的续播位置
     */
    private int otherResumePosition = 0;

    /**
     * Receives downloader results posted through EventCenter under OBSERVER_MVCACHE. The three
     * onSource callbacks each install a new surface for the given URI and are ignored unless the
     * fragment is resumed. onPositionChanged is treated as a failed source fetch, any
     * onPlayingChanged call leaves the page, and onDurationChanged clears bufferRetry.
     */
    private PlayerListener cacheListener = new PlayerListener() {

        @Override
        public void onStarted() {
        }

        @Override
        public void onStateChanged(int state) {
        }

        @Override
        public void onBufferChanged(int bufferingProgress) {
        }

        @Override
        public void onMessage(String message) {
        }

        // The argument is only logged; the error is counted so that countPlayError's per-item
        // tally rises, and the controller shows the error state.
        @Override
        public void onPositionChanged(int earliestPos) {
            statusTag = "";
            cacheIncomplete = false;
            Logger.error(Tag, "get mv antistealingurl error:" + earliestPos);

            countPlayError();
            controller.setPlayState(PlayState.ERROR);
        }

        @Override
        public void onPlayingChanged(boolean playing) {
            exitPage();
        }

        @Override
        public void onDurationChanged(long duration) {
            bufferRetry = false;
        }

        // Network source: usingCache is false, so buffer progress comes from the player rather
        // than from a file.
        @Override
        public void onSourceChanged(Uri video) {
            if (isResumed() == false) {
                return;
            }

            usingCache = false;
            if (video != null) {
                cacheIncomplete = false;
                createSurfaceCallback();
                attachVideoView(video);

                // This seek goes to the player that createSurfaceCallback just created.
                // surfaceCreated seeks to the same position again after setVideoUri, once the
                // surface exists.
                if (resumePosition != 0) {
                    getPlayer().seekTo(resumePosition);
                    Logger.debug(Tag, "--1--------------onGetMVPlayerUrl---seekTo-" + resumePosition);

                    Logger.debug(Tag, "--1--------------onGetMVPlayerUrl---seekTo-" + resumePosition);
                }
                logStartPlay("network");
            } else {
                Logger.error(Tag, "get mv antistealingurl error!");
            }
        }

        // Local cache file; finished false means the download is still running. Example: paused at
        // 45000 ms on MP4 quality, so onFragmentPause stored 45000 in mp4ResumePosition, which is
        // restored here and sought to in surfaceCreated.
        @Override
        public void onSourceSet(Uri video, boolean finished) {
            Logger.error("mvdebug", "onGetMVPlayerCacheFile");
            if (isResumed() == false) {
                return;
            }

            usingCache = true;
            statusTag = "";
            if (video != null) {
                cacheIncomplete = !finished;
                createSurfaceCallback();
                attachVideoView(video);

                // A finished cache keeps whatever resumePosition already holds.
                if (cacheIncomplete) {
                    if (isMp4Quality()) {
                        resumePosition = mp4ResumePosition;
                    } else {
                        resumePosition = otherResumePosition;
                    }

                }

                if (finished) {
                    logStartPlay("finish_cache");
                } else {
                    logStartPlay("unfinish_cache");
                }

                Logger.debug(Tag, "startplay：" + video.toString() + " pos:" + resumePosition);
            } else {
                Logger.error(Tag, "get cache mv antistealingurl error!");
            }
        }

        // A fully available source: the cache counts as complete and the controller is told the
        // buffer is 100 percent.
        @Override
        public void onSourceSwitched(Uri video) {
            if (isResumed() == false) {
                return;
            }

            usingCache = true;
            statusTag = "";
            if (video != null) {
                cacheIncomplete = false;
                createSurfaceCallback();
                attachVideoView(video);

                Logger.debug(Tag, "startplay：" + video.toString() + " pos:" + resumePosition);
                controller.setBufferPercent(100);

                logStartPlay("download");
            } else {
                Logger.error(Tag, "get download mv antistealingurl error!");
            }

        }

        // The order matters. videoUri is stored first because surfaceCreated reads it. The old
        // surface is then removed, and the new one registers surfaceCallback, which
        // createSurfaceCallback must have set just before. The player is wired up later, when the
        // surface is created.
        private void attachVideoView(Uri video) {
            videoUri = video;

            clearVideoView() ;

            surfaceView = new VideoSurfaceView(getActivity());
            // Since API 11 this type is ignored and set automatically; it only matters on older
            // platforms.
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceView.getHolder().addCallback(surfaceCallback);
            surfaceView.setFocusable(true);
            surfaceView.setFocusableInTouchMode(true);
            surfaceView.requestFocus();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            surfaceView.setLayoutParams(lp);
            surfaceView.setBackgroundColor(Color.TRANSPARENT);

            addVideoView(surfaceView, lp);

            // Places this surface's media layer above other surfaces in the window so video shows
            // over the container's background.
            surfaceView.setZOrderMediaOverlay(true);
            controller.reset();
            showVideoView();
            surfaceView.requestLayout();
            surfaceView.invalidate();
            surfaceView.requestFocus();
        }
    };

    /**
     * The activity must implement PlayerController, or this cast throws. The listener is
     * unregistered in onDetach, so source results arrive only while attached.
     */
    @Override
    public void onAttach(Activity activity) {
        playerHost = (PlayerController) activity;
        Factory.getDownloader().release();
        EventCenter.getInstance().register(EventType.OBSERVER_MVCACHE, cacheListener);
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        EventCenter.getInstance().unregister(EventType.OBSERVER_MVCACHE, cacheListener);
        super.onDetach();
    }

    /**
     * Compares the player's state rather than calling isPlaying; if no player exists, one is
     * created.
     */
    @Override
    public boolean isPlaying() {
        // 状态4为播放中
        return getPlayer().getState() == CustomMediaPlayer.STATE_PLAYING;
    }

    /**
     * Only the back key is consumed, and it leaves the page; all other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean active = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Logger.debug(Tag, "KEYCODE_BACK");
                exitPage();
                active = true;
                break;
        }
        return active;
    }

    void ensurePlayer() {
        getPlayer();
    }




    /**
     * destroyed is cleared so timer and player callbacks act again when the view is recreated. The
     * controller view is made by the host activity for this PlayerControl.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        destroyed = false;

        View frg_main = inflater.inflate(R.layout.fragment_duo_video_player, container, false);

        videoContainer = (RelativeLayout) frg_main.findViewById(R.id.mv_video_view);

        controller = ((PlayerController) getActivity()).createView(this, ResType.Melnodex);

        MediaItem item = PlayerManager.getInstance().getCurrentBean();
        updateVideoInfo(item);
        return frg_main;
    }

    /**
     * Stops the timer and sets destroyed, which onError, onStateChanged and onTimer check. The
     * player itself is not released here.
     */
    @Override
    public void onDestroyView() {
        if (timer != null) {
            timer.stop();
        }

        destroyed = true;


        super.onDestroyView();


    }

    /**
     * The first onFragmentResume only starts the timer. loadMvUrl also clears this flag, so once
     * any load has happened, every resume reloads.
     */
    private boolean firstResume = true;
    /**
     * Counts offline loads in a row with no local copy; it resets whenever a local copy exists or
     * the network is up.
     */
    private int networkRetryCount = 0;

    /**
     * Reloading is needed from the second resume on because onFragmentPause discarded the player
     * and the surface.
     */
    public void onFragmentResume() {
        Logger.debug(Tag, "fragment resume");

        timer.start(tickIntervalMs);

        if (firstResume) {
            firstResume = false;
            return;
        }

        loadMvUrl();

    }

    /**
     * Only logs the source type; the playlist must be non-null here because getPlaylist() is
     * dereferenced directly.
     */
    private void logStartPlay(String type) {
        MediaItem item = PlayerManager.getInstance().getPlaylist().getCurBean();

        if (item != null) {
            String id = "&rid=" + item.tableId;
            Logger.error("startPlay", "logStartPlay:" +  type);
        }
    }


    /**
     * Picks a path for the playlist's current item. A local copy or a live network resets the
     * player and requests a source, with a toast on mobile data. Offline with no copy counts a
     * retry and skips to the next item; for example, the 1st to 5th offline calls skip, and the
     * 6th shows a dialog whose cancel exits. Playback itself starts later, when cacheListener
     * delivers a URI.
     */
    public void loadMvUrl() {
        Logger.info(Tag, "loadMVUrl in, thread id:" + Thread.currentThread().getId());

        usingCache = false;
        qualityType = QUALITYTYPE_HIGH;
        firstResume = false;

        timer.start(tickIntervalMs); //频率调整

        Playlist playlist = PlayerManager.getInstance().getPlaylist();
        if (playlist == null) {
            return;
        }

        MediaItem bean = playlist.getCurBean();
        if (bean == null || StringUtils.isEmpty(bean.getPlayUrl())) {
            ToastUtil.show("该视频无法播放");
            return;
        }

        //检查MV是否已经下载完毕
        Uri mp4File = Factory.getTaskQueue().getCachedUri(bean, qualityType);

        // Either a URI from the task queue or a non-empty downloader path counts as a local copy,
        // and network state is not checked in that case.
        String localPath = Factory.getDownloader().resolvePath(bean, qualityType);

        if (mp4File != null || !TextUtils.isEmpty(localPath)) {
            networkRetryCount = 0;

            resetPlayer();
        } else {
            if (NetUtil.isNetworkAvailable()) {
                networkRetryCount = 0;
                if (NetUtil.isMobileNetwork()) {
                    ToastUtil.show("当前正在使用移动网络，请注意流量");
                }
                resetPlayer();
            } else { // no network
                // Without an activity the dialog cannot be built, so the call falls through to
                // skipping even past the limit.
                if (++networkRetryCount > MAX_NETWORK_RETRY && getActivity() != null) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("当前网络不可用，建议您播放已下载资源。")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    exitPage();
                                }
                            }).show();
                } else {
                    Logger.debug(Tag, "no network, try next one, times:" + networkRetryCount);
                    switchToNextOnError();
                }
            }
        }
    }



    /**
     * Requires an attached activity. It saves the position into the slot for the current quality,
     * releases the player on a worker thread, forces portrait and non-fullscreen, and removes the
     * surface, so the next resume must rebuild everything through loadMvUrl.
     */
    public void onFragmentPause() {
        Logger.debug(Tag, "fragment pasue");

        timer.stop();

        ensurePlayer();

        CustomMediaPlayer mPlayer = getPlayer();
        // In STATE_PREPARED the previous resumePosition is kept instead of reading the player.
        if (mPlayer.getState() != CustomMediaPlayer.STATE_PREPARED) {
            resumePosition = mPlayer.getCurrentPosition();
        }
        if (isMp4Quality()) {
            mp4ResumePosition = resumePosition;
        } else {
            otherResumePosition = resumePosition;
        }

        wasPlaying = mPlayer.isPlaying();

        ThreadPool.execute(ThreadPool.ThreadType.IMMEDIATELY, new PlayerTickTask(mPlayer));
        // Clearing the field makes the next getPlayer build a new instance while the old one is
        // released off the main thread.
        player = null;

        if (surfaceCallback != null) {
            surfaceCallback = null;
        }
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setFullScreen(false);
        clearVideoView();
    }

    // 在后台线程释放播放器
    private static class PlayerTickTask implements Runnable {

        private WeakReference<CustomMediaPlayer> playerRef = null;

        /**
         * Holds the player only weakly; run releases it if it is still reachable.
         */
        public PlayerTickTask(CustomMediaPlayer player) {
            playerRef = new WeakReference<CustomMediaPlayer>(player);
        }

        @Override
        public void run() {
            if (playerRef.get() != null) {
                playerRef.get().release();
            }
        }
    }

    private boolean wasPlaying = true;

    /**
     * Sets or clears just the FLAG_FULLSCREEN bit and leaves the other window flags untouched.
     */
    private void setFullScreen(final boolean fullscreen) {
        Window win = getActivity().getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (fullscreen) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * preparing stays true until onPrepared clears it. The current player is released and dropped
     * before requestMvUrl, so the next source gets a fresh one.
     */
    private void resetPlayer() {
        qualityType = QUALITYTYPE_HIGH;
        preparing = true;
        resetFlag = false;
        getPlayer().release();
        player = null;

        requestMvUrl();
    }

    /**
     * Arms retryTicks at 0 so onTimer measures how long the downloader takes to answer; it returns
     * silently if no item is current.
     */
    private void requestMvUrl() {
        MediaItem bean = PlayerManager.getInstance()
                .getCurrentBean();
        if (bean == null) {
            return;
        }
        Logger.debug(Tag, "requestMvUrl");
        retryTicks = 0;
        Factory.getDownloader().saveTo(bean, qualityType);
    }

    /**
     * Must run before attachVideoView, which registers surfaceCallback. The size fields are zeroed
     * because updateVideoSize lays out the surface only while videoWidth and videoHeight are both
     * 0.
     */
    void createSurfaceCallback() {
        surfaceCallback = new SurfaceCallback();
        videoDuration = 0;
        videoWidth = videoHeight = topMargin = leftMargin = 0;
        getPlayer();
    }

    @Override
    public View getVideoView() {
        return surfaceView;
    }

    /**
     * Requires onAttach to have set playerHost; the download is paused before the host exits.
     */
    public void exitPage() {
        if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(surfaceCallback);
        }
        Factory.getDownloader().pause();
        playerHost.exit();
    }

    /**
     * Any state other than playing, including paused or preparing, leads to resume.
     */
    @Override
    public void pauseOrResume() {
        CustomMediaPlayer player = getPlayer();
        if (player.getState() == CustomMediaPlayer.STATE_PLAYING) {
            player.pause();
        } else {
            player.resume();
        }
    }

    /**
     * Also zeroes every stored position, including both per-quality ones, so the next source
     * starts from the beginning.
     */
    @Override
    public void stopPlay() {
        Logger.debug(Tag, "Stop play mv");
        getPlayer().release();
        clearVideoView() ;
        resetPlayState();
    }

    @Override
    public void playNext() {
        MediaItem bean = PlayerManager.getInstance().getCurrentBean();
        playNext(bean);

    }

    public void switchToNextOnError() {
        stopPlay();
        playerHost.next();
    }

    /**
     * Called by stopPlay; the per-quality slots are cleared along with the current positions.
     */
    private void resetPlayState() {
        resumePosition = 0;
        mp4ResumePosition = otherResumePosition = 0;
        playStarted = false;
        videoDuration = 0;
        currentPosition = 0;
        usingCache = false;
    }

    @Override
    public int getDuration() {
        return getPlayer().getDuration();
    }

    /**
     * Example with duration 200000 and position 50000: playerPercent is 25. If at least 25 percent
     * is buffered, it seeks and starts, and the method returns false. If less is buffered, it
     * seeks only while the downloader is running, shows buffering and returns true; otherwise a
     * toast appears. progressWarned is never cleared in this fragment, so that toast shows at most
     * once.
     */
    @Override
    public boolean changeProgress(int position) {
        boolean moved = false;
        CustomMediaPlayer player = getPlayer();
        if (player != null) {

            int duration = player.getDuration();

            int bufPercent = getBufferPercent();
            int playerPercent = (int) (position * 1f / duration * 100);

            Logger.debug(Tag, "changeProgress, bufPercent:" + bufPercent + ", playPercent:" + playerPercent);
            // A target at or past the end (100 percent or more) is ignored.
            if (playerPercent < 100) { // 100表示已经播完
                if (playerPercent <= bufPercent) {
                    int target = position < 0 ? 0 : position;
                    Logger.error("SeekTo", "track seeTo::" + position);
                    player.seekTo(target);
                    player.start();
                } else {
                    if (position > duration) {
                        position = duration;
                    }

                    // begin is called on the running downloader before seeking, so data past the
                    // buffered part can be fetched.
                    if (Factory.getDownloader().isRunning()) { // 尝试在调整进度的位置设置断点
                        Factory.getDownloader().begin();
                        currentPosition = position;
                        player.seekTo(position);
                        player.start();
                        moved = true;
                        Logger.debug("SeekTo", "at buffer outter:" + playerPercent + ">" + bufPercent + "," + "but <" + duration);
                        controller.setPlayState(PlayState.BUFFERING);
                    } else if (!progressWarned) {
                        progressWarned = true;
                        ToastUtil.show("无法调整进度，请下载完成后重试");
                    }
                }
            }
        }
        return moved;
    }

    /**
     * Asks the downloader to retry the current item, then reruns the whole load decision.
     */
    @Override
    public void retryPlay() {
        Logger.debug(Tag, "retryPlay");
        Factory.getDownloader().retry(PlayerManager.getInstance().getCurrentBean(), qualityType);
        loadMvUrl();
    }

    @Override
    public int getPlayProgress() {
        CustomMediaPlayer player = getPlayer();

        return player.getCurrentPosition();

    }


    @Override
    public boolean canSeek() {
        return true;
    }

    /**
     * Set by updateVideoSize, reported through getOriTopMargin and getOriLeftMargin, and zeroed by
     * createSurfaceCallback.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int leftMargin = 0;
    private int topMargin = 0;

    //设置mv播放视频区域，主要是调整比例之类的
    public void updateVideoSize(int width, int height) {
        // Letterboxes the first non-zero size reported for each surface. Example: a 1080x1920
        // screen with 1280x720 video gives a screen ratio of 1.78, above the video ratio of
        // 0.5625, so the scaled height is 1080*720/1280 = 607 and the top and bottom margins are
        // (1920-607)/2 = 656. Later calls only update the buffer size.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        if (width != 0 && videoWidth == 0 && videoHeight == 0) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            double screenRatio = screenHeight * 1.0 / screenWidth;
            double videoRatio = height * 1.0 / width;
            // A taller screen than video gets top and bottom bars; otherwise side bars, computed
            // the same way from the height.
            if (screenRatio > videoRatio) {
                int topMargin = (screenHeight - screenWidth * height / width) / 2;
                lp.setMargins(0, topMargin, 0, topMargin);
                this.topMargin = topMargin;
            } else {

                int leftMargin = (screenWidth - screenHeight * width / height) / 2;
                lp.setMargins(leftMargin, 0, leftMargin, 0);
                this.leftMargin = leftMargin;
            }

            surfaceView.setLayoutParams(lp);

            this.videoHeight = height;
            this.videoWidth = width;

            if (controller != null) {
                ThreadPool.post(new Runnable() {
                    @Override
                    public void run() {

                        controller.reset();
                    }
                });
            }

        }
        // Makes the surface buffer match the video's pixel size, while the layout params handle
        // on-screen scaling.
        if (surfaceView != null && width != 0 && height != 0) {
            surfaceView.getHolder().setFixedSize(width, height);
        }
    }


    @Override
    public int getOriTopMargin() {
        return topMargin;
    }


    @Override
    public int getOriLeftMargin() {
        return leftMargin;
    }


    @Override
    public boolean canFullScreen() {
        return true;
    }

    /**
     * Clipping keeps the margined surface inside the container.
     */
    public void addVideoView(VideoSurfaceView view, RelativeLayout.LayoutParams params) {
        videoContainer.setClipChildren(true);
        videoContainer.addView(view, params);
    }

    /**
     * Hides the container as well; attachVideoView shows it again through showVideoView.
     */
    public void clearVideoView() {
        videoContainer.removeAllViews();
        videoContainer.setVisibility(View.GONE);
    }

    public void showVideoView() {
        videoContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Runs every tick. Progress is updated first, and counting happens only when the user has not
     * paused and the player is not playing, which means waiting for a source or stalled.
     */
    @Override
    public void onTimer() { //播放器定时运行服务
        updateProgress();

        // The destroyed check sits inside this branch, so the timer stops itself only on a tick
        // where nothing is playing.
        if (!(controller.isUserPaused() || (getPlayer() != null && getPlayer().isPlaying()))) {
            if (destroyed) {
                Logger.debug(Tag, "onTimer, Frg has destroyed, return");
                timer.stop();
                return;
            }

            if (retryTicks >= 0) {
                ++retryTicks; //播放秒表已运行，计数+1
                MediaItem item = PlayerManager.getInstance().getCurrentBean();
                // Example at 1000 ms per tick: on tick 13 the source is requested again, at most
                // once per item because markRetryPending sets the flag.
                if (retryTicks > RETRY_WAIT_MS / tickIntervalMs && item != null && !isRetryPending(item.tableId)) {
                    // 等待超时，重新请求一次地址
                    Factory.getDownloader().saveTo(item, qualityType);
                    markRetryPending(item.tableId);
                } else if (retryTicks > ERROR_TIMEOUT_MS / tickIntervalMs) {
                    // On tick 33 it gives up: counting stops at -1, the error state is shown, and
                    // the flag is cleared so a later armed wait may re-request the same item.
                    retryTicks = -1;

                    Logger.error("mvdebug", "playNextMv");
                    countPlayError();
                    if (controller != null) {
                        controller.setPlayState(PlayState.ERROR);
                    }
                    skipCurrent = false;
                }
            }
        }
    }

    boolean pendingFlag = false;
    boolean progressWarned = false; // 进度无法调整的提示只显示一次
    boolean resetFlag = false;
    boolean stopFlag = false;
    /**
     * Set just before enqueueSized in onError, and cleared by cacheListener's onDurationChanged.
     */
    boolean bufferRetry = false;

    protected boolean activeFlag = false;
    protected long lastPlayId = 0;
    protected int errorCount = 0;
    protected boolean autoSwitchFlag = false;
    protected boolean autoSwitched = false;

    /**
     * Per-item tally: the first error on a new item sets the count to 0, and each later one adds
     * 1. Playing resets it to 0 in onStateChanged. onError shows the error once the count exceeds
     * 3, which is the fifth error in a row on the same item.
     */
    protected void countPlayError() {
        MediaItem item = PlayerManager.getInstance().getCurrentBean();
        if (item != null) {
            if (lastPlayId != item.tableId) {
                lastPlayId = item.tableId;
                errorCount = 0;
            } else {
                errorCount++;
            }
        }
    }

    /**
     * One-shot flag for the timer's re-request, tied to the item id in lastMvId.
     */
    private boolean skipCurrent = false;
    private long lastMvId = 0;

    /**
     * Moving to another item id clears the flag, so each item gets its own single re-request.
     */
    private boolean isRetryPending(long mvId) {
        if (lastMvId != mvId) {
            lastMvId = mvId;
            skipCurrent = false;
        }
        return skipCurrent;
    }

    /**
     * Records the item and sets the flag, so isRetryPending returns true for it until the id
     * changes or the timer gives up.
     */
    private void markRetryPending(long mvId) {
        if (lastMvId != mvId) {
            lastMvId = mvId;
        }
        skipCurrent = true;
    }

    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            controller.onSeekComplete();
        }
    };

    /**
     * Receives player events. All of them reach the controller, so they rely on onCreateView
     * having run.
     */
    private VideoFragment.VideoFragmentListener playerListener = new VideoFragment.VideoFragmentListener() {

        // Playback is not started here; startPlayback only hands a start callback to the
        // controller.
        @Override
        public void onPrepared(VideoFragment player) {
            Logger.debug(Tag, "onPrepared");

            CustomMediaPlayer mPlayer = getPlayer();
            if (mPlayer.getTargetState() == CustomMediaPlayer.STATE_PLAYING) {
                startPlayback(mPlayer);
            }
            videoDuration = mPlayer.getDuration();
            preparing = false;
        }

        @Override
        public void onCompletion(VideoFragment player) {

        }

        // Returns false only after the view is destroyed, and true otherwise. A malformed-stream
        // error with the listed codes first makes the downloader retry. After more than 3 counted
        // errors the controller shows the error. Below that, I/O errors resume from
        // currentPosition through enqueueSized, and all other errors retry and reload the whole
        // source.
        @Override
        public boolean onError(VideoFragment player, int what, int extra) {
            if (destroyed) {
                Logger.debug(Tag, "onError, " + what + "--->" + extra);
                Logger.debug(Tag, "onError, mvFrag 已经退出，不在处理错误");
                return false;
            }

            Logger.debug(Tag, "onError, " + what + "--->" + extra);
            if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN
                    || what == 260)
                    && extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                Factory.getDownloader().retry(PlayerManager.getInstance().getCurrentBean(), qualityType);
                // 重新下载
            }

            countPlayError();
            if (errorCount > 3) {
                controller.showError(what, extra);
            } else {
                if (currentPosition > 0) {
                    controller.setPlayState(PlayState.BUFFERING);
                } else {
                    controller.setPlayState(PlayState.PREPAREING);
                }

                // The partial download is kept, and enqueueSized receives the current position; a
                // false result shows the error instead.
                if (((what == MediaPlayer.MEDIA_ERROR_UNKNOWN
                        || what == 260
                        || what == 261)
                        && extra == MediaPlayer.MEDIA_ERROR_IO)) {
                    // 网络断开，进行断点续传
                    resumePosition = currentPosition;
                    Logger.debug(Tag, "onError  position:" + resumePosition + "--->");

                    // Posted through EventCenter instead of being called inline from the player
                    // callback.
                    EventCenter.getInstance().post(new EventCenter.EventListener() {

                        @Override
                        public void run() {
                            bufferRetry = true;
                            if (!Factory.getDownloader().enqueueSized(PlayerManager
                                    .getInstance()
                                    .getCurrentBean(), qualityType, currentPosition)) {
                                controller.showError(what, extra);
                            }
                        }
                    });

                    Logger.debug("MVCache", resumePosition + "###2###--------------OnErrorListener----" + what + "-" + extra + "-----######" + player.getState());
                } else {
                    // 其它错误通过重新下载来实现的。
                    Factory.getDownloader().retry(PlayerManager.getInstance().getCurrentBean(), qualityType);
                    // Reloading goes through loadMvUrl, so the network and local-copy checks run
                    // again.
                    loadMvUrl();
                }
            }

            return true;
        }

        @Override
        public void onBufferingUpdate(VideoFragment player, int percent) {
            controller.setBufferPercent(percent);

        }

        // Progress is refreshed on every state change before the state is mapped to the
        // controller.
        @Override
        public void onStateChanged(VideoFragment player) {
            if (destroyed) {
                Logger.debug(Tag, "onStateChanged, mvFrag 已经退出，不在处理消息通知");
                return;
            }

            updateProgress();

            CustomMediaPlayer mPlayer = getPlayer();
            if (mPlayer.getState() == CustomMediaPlayer.STATE_PLAYING) {
                playStarted = true;
                // -2 keeps onTimer from counting while playing, and errorCount is reset so the
                // error limit applies per stall.
                retryTicks = -2;
                errorCount = 0;
                controller.setPlayState(PlayState.PLAYING);
            } else if (mPlayer.getState() == CustomMediaPlayer.STATE_PREPARING) {
                if (currentPosition > 0) {
                    controller.setPlayState(PlayState.BUFFERING);
                } else {
                    controller.setPlayState(PlayState.PREPAREING);
                }
            }
            // Checked separately from the state branches above, so completion is always reported.
            if (mPlayer.isCompleted()) {
                Logger.error(Tag, "mv complete");
                controller.setPlayState(PlayState.COMPLETED);
                playStarted = false;
            }
        }

        @Override
        public void onVideoSizeChanged(VideoFragment player, int width, int height) {
            updateVideoSize(width, height);
        }

        @Override
        public void onInfo(VideoFragment player, int what, int extra) {
            return;

        }
    };

    /**
     * Does not move the playlist itself; it zeroes the positions, releases the player and reloads
     * whatever item the playlist holds as current.
     */
    private void playNext(MediaItem current) {
        if (current != null) {
            updateVideoInfo(current);
            resumePosition = 0;
            currentPosition = 0;

            // Set once per fragment, on the first playNext that happens over mobile data.
            if (NetUtil.isMobileNetwork() && !autoSwitched) {
                autoSwitched = true;
                autoSwitchFlag = true;
            }

            getPlayer().release();
            Logger.debug(Tag, "playNext");
            loadMvUrl();
        }
    }

    /**
     * Acts only while the fragment is resumed and the player is playing. The controller update is
     * posted through EventCenter, and currentPosition is read when that task runs.
     */
    private void updateProgress() {
        if (isResumed()) {
            final CustomMediaPlayer player = this.getPlayer();
            if (player.isPlaying()) {
                currentPosition = player.getCurrentPosition();
                if (controller != null) {
                    EventCenter.getInstance().post(new EventCenter.EventListener() {

                        @Override
                        public void run() {
                            controller.setProgress(currentPosition);
                            controller.setDuration(player.getDuration());
                        }
                    });
                }

            }
        }
    }

    /**
     * Defers the start: the controller decides when to call the callback, whose arguments are
     * ignored, and only then is player.start run.
     */
    private void startPlayback(final CustomMediaPlayer player) {
        controller.setResultListener(new ResultCallback<Object>() {
            @Override
            public Object onResult(Object from, Object to) {
                player.start();
                return null;
            }
        });

    }


    /**
     * Returns false for touch and trackball events, so they are not consumed by the surface.
     */
    class VideoSurfaceView extends SurfaceView {


        public VideoSurfaceView(Context context) {
            super(context);
        }

        public VideoSurfaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public VideoSurfaceView(Context context, AttributeSet attrs,
                                int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public boolean onTrackballEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {

            return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {


            return false;
        }

        /**
         * Measures against the player's video size. getPlayer creates a player if none exists, so
         * measuring can create one. With MATCH_PARENT specs, getDefaultSize returns the container
         * size.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            CustomMediaPlayer player = getPlayer();
            if (player != null) {
                int width = getDefaultSize(player.getVideoWidth(), widthMeasureSpec);
                int height = getDefaultSize(player.getVideoHeight(), heightMeasureSpec);
                setMeasuredDimension(width, height);

            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * 获取可用缓存进度
     */
    private int getBufferPercent() {
        // Example: 30 MB on disk of a 120 MB file gives 25. A complete cache reports 100, and a
        // network source asks the player. The cache branch requires a current item.
        int percent = 0;

        if (usingCache) {
            if (cacheIncomplete) {
                String path = Factory.getDownloader().resolvePath(PlayerManager.getInstance().getCurrentBean(), qualityType);

                if (!TextUtils.isEmpty(path)) {
                    File cacheFile = new File(path);
                    if (cacheFile.exists()) {
                        long fileSize = cacheFile.length();
                        long videoSize = PlayerManager.getInstance().getCurrentBean().fileSize;
                        // Truncation rounds down, so the result reaches 100 only when the file is
                        // at least as large as fileSize.
                        float percentf = (float) fileSize * 1.0f / videoSize * 1.0f;
                        percent = (int) (percentf * 100);
                    }
                }
            } else {
                percent = 100;
            }
        } else {
            CustomMediaPlayer player = getPlayer();
            if (player != null) {
                percent = player.getBufferPercentage();
            }
        }
        return percent;
    }

    /**
     * Hooks the player to each new surface; a new instance is made for every source by
     * createSurfaceCallback.
     */
    class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w,
                                   int h) {
            Logger.debug(Tag, "surfaceChanged");
        }

        /**
         * The order is setDisplay, setVideoUri, seekTo, then startPlayback. retryTicks is armed at
         * 0 so that onTimer can re-request or error out a source that never starts playing.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.debug(Tag, "surfaceCreated");
            CustomMediaPlayer player = getPlayer();
            if (player != null && videoUri != null) {
                player.setDisplay(holder);
                player.setVideoUri(videoUri);
                if (resumePosition != 0) {
                    player.seekTo(resumePosition);
                }
                startPlayback(player);
                if (controller != null) {
                    controller.reset();
                }
                retryTicks = 0; // 开始重试计时
            }
        }

        /**
         * Nothing happens here; onFragmentPause and attachVideoView remove and replace the surface
         * themselves.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }
}
