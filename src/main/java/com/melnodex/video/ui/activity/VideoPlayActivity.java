/*
 * Runs a fullscreen video player screen whose PlayerUiController view calls back into this
 * activity for navigation, channel changes, paging and exit. onCreate starts two requests: a
 * recommendation list for the view's items, and a video list that starts playback. The video list
 * is the home list when the "cid" extra is 0, and that channel's list otherwise. The current
 * position lives in the PlayerManager singleton. next, previous, stop and playAt pause the current
 * control, move that index and call playCurrentVideo, which hands the item to playVideo. playVideo
 * sets up the view for the item's resource type, attaches a PlayerControl and asks the DuoMvFrg
 * fragment to load the url. Controls registered through createView are kept per resource type.
 * playerType, set from the last item played, decides which control is stopped and how back, pause
 * and resume behave. Preferences remember the last channel and the last item so that a later load
 * can return to them.
 */
package com.melnodex.video.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.analytics.event.EventStats;
import com.melnodex.device.ListUtils;
import com.melnodex.app.util.PreferenceUtils;
import com.melnodex.core.base.ItemFilter;
import com.melnodex.core.utils.JsonUtils;
import com.melnodex.video.constant.ClickThrottle;
import com.melnodex.video.constant.DisplayUtil;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.model.ResType;
import com.melnodex.video.model.ResultList;
import com.melnodex.video.data.json.ListParser;
import com.melnodex.video.data.json.MediaParser;
import com.melnodex.video.http.HttpResult;
import com.melnodex.video.request.ApiEndpoints;
import com.melnodex.video.request.RequestCallbacks;
import com.melnodex.video.request.RequestFactory;
import com.melnodex.video.request.RequestTask;
import com.melnodex.video.player.PlayerControl;
import com.melnodex.video.player.PlayerController;
import com.melnodex.video.player.PlayerUiController;
import com.melnodex.video.player.PlayerView;
import com.melnodex.video.player.data.PlayState;
import com.melnodex.video.player.data.Playlist;
import com.melnodex.video.player.manager.PlayerManager;
import com.melnodex.video.stat.PlayLogSender;
import com.melnodex.video.ui.fragment.DuoMvFrg;

import java.util.HashMap;

import org.json.JSONObject;

import soldaren.duovideolib.R;

public class VideoPlayActivity extends FragmentActivity implements PlayerController {

    /**
     * Preference key for the tableId of the last item played. onVideosLoaded uses it to choose the
     * starting index.
     */
    private static String lastPlayRidKey = "last_play_rid";
    /**
     * Preference key for the last channel id. onVideosLoaded uses it to choose between nav
     * entries.
     */
    private static String lastPlayPidKey = "last_play_pid";

    private PlayerView player;
    private FrameLayout playerHolder;
    private ViewGroup topBar = null;
    private ImageView coverView = null;

    private boolean isDestroyed = false;
    /**
     * Starts as Melnodex, so back and onPause take the fragment path before any item has been
     * played.
     */
    private ResType playerType = ResType.Melnodex;
    private String tag = "VideoPlayActivity";
    /**
     * Reset to false in playVideo. While it is true, setTopBarVisible will not show the top bar.
     */
    private boolean hideOverlay = false;
    /**
     * Filled by createView with one control per resource type. A later registration for the same
     * type replaces the earlier one.
     */
    HashMap<ResType, PlayerControl> playerMap = new HashMap<>();

    private DuoMvFrg playerFragment;

    /**
     * 0 means no channel was passed, and loadInitial requests the home list instead.
     */
    private int cid = 0;
    /**
     * Channel that loadMore pages through. It is set by loadInitial, loadChannel and
     * onVideosLoaded.
     */
    private int currentRid = 0;
    private static int pageSize = 100;
    private int pageNo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen and keep-screen-on are applied before the content is set.
        // requestWindowFeature must also come before setContentView, or Android throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The shared player view is created before the layout is inflated. It gets this activity
        // as both its Context and its PlayerController.
        this.player = getPlayer();
        setContentView(R.layout.activity_video);

        View layout_main = findViewById(R.id.main_layout);
        // Adding at index childCount places the player view after all existing children, so it
        // draws on top of them.
        int index = ((RelativeLayout) layout_main).getChildCount();

        ((RelativeLayout) layout_main).addView(this.player.getView(), index, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        playerFragment = (DuoMvFrg) getSupportFragmentManager().findFragmentById(R.id.melnodex_player_holder);
        playerHolder = (FrameLayout) findViewById(R.id.layout_melnodex_player);
        // An empty 320x48dp bar, pinned to the top with a 120dp left margin. playVideo and
        // setTopBarVisible toggle it.
        topBar = new RelativeLayout(VideoPlayActivity.this);
        RelativeLayout.LayoutParams statusLayoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this, 320), DisplayUtil.dpToPx(this, 48));
        statusLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
        statusLayoutParams.setMargins(DisplayUtil.dpToPx(this, 120), 0, 0, 0);
        ((RelativeLayout) layout_main).addView(topBar, statusLayoutParams);
        if(getIntent()!=null){
            cid = getIntent().getIntExtra("cid",0);
        }
        // Both requests go out together. The recommendation list only fills the view's items,
        // while loadInitial also starts playback.
        loadPlaylist();
        loadInitial();
    }

    @Override
    public PlayerView createView(PlayerControl control, ResType resType) {
        // Null arguments skip registration, but the single shared view is still returned.
        if (resType != null && control != null) {
            playerMap.put(resType, control);
        }
        return getPlayer();
    }

    private PlayerView getPlayer() {
        if (player == null) {
            player = new PlayerUiController(this, this);
        }
        return player;
    }

    /**
     * The body is empty, so requests to change orientation made through this activity have no
     * effect.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getPlayer() != null) {
            getPlayer().detachHost();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult = true;
        // Keys other than back fall through to default handling. For back, true is returned when
        // it is consumed in fullscreen or by the non-Melnodex path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PlayerView player = getPlayer();
            // In fullscreen the back key is consumed without leaving
            if (player == null || !player.isFullscreen()) {
                // For the Melnodex type, playback is stopped and default back handling decides the
                // exit. Other types release the player and finish directly.
                if (playerType == ResType.Melnodex) {
                    pauseCurrent();
                    bResult = super.onKeyDown(keyCode, event);
                } else {
                    if (player != null) {
                        player.release();
                    }
                    finish();
                }
            }
        } else {
            bResult = super.onKeyDown(keyCode, event);
        }
        return bResult;
    }

    private void exitPlayer() {
        if (playerType == ResType.Melnodex) {
            pauseCurrent();
        }
        PlayerView player = getPlayer();
        if (player != null) {
            player.release();
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventStats.pauseSession(this);
        EventStats.endPage("VideoPlayActivity");

        // The fragment is paused only for Melnodex items, while the player view is released on
        // every pause.
        if (playerType == ResType.Melnodex) {
            playerFragment.onFragmentPause();
        }
        if (player != null) {
            player.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventStats.resumeSession(this);
        EventStats.startPage("VideoPlayActivity");
        Playlist playlist = PlayerManager.getInstance().getPlaylist();
        // Returns early until PlayerManager holds a playlist, for example on the first resume
        // before loadInitial's response. In that case the fragment is not resumed and the flags
        // are not reapplied.
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        if (player != null) {
            player.finish();
        }
        if (playerType == ResType.Melnodex) {
            playerFragment.onFragmentResume();
        }

        // The fullscreen and keep-screen-on flags are applied again on each resume that gets past
        // the check above.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void setTopBarVisible(boolean visible) {
        // Hiding always works, but showing is refused while hideOverlay is set.
        if (visible) {
            if (!hideOverlay) {
                topBar.setVisibility(View.VISIBLE);
            }
        } else {
            topBar.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void exit() {
        PlayerView view = getPlayer();
        if (view != null) {
            view.release();
        }
        this.finish();
    }

    @Override
    public void loadMore() {
        // pageNo is advanced before the request. After loadChannel resets it to 0, the first call
        // here asks for page 1 of currentRid.
        pageNo++;
        // Page pageNo of currentRid, with pageSize items. Request errors are ignored here.
        RequestTask task = ApiEndpoints.getChannelList(currentRid, pageNo, pageSize);
        RequestFactory.createJsonRequest().executeWithCache(task, new RequestCallbacks.SuccessListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                onMoreLoaded(result);
            }
        }, true, new RequestCallbacks.EmptyResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                // Both callbacks append the page to the view's playlist.
                onMoreLoaded(result);
            }
        }, new RequestCallbacks.ErrorListener() {
            @Override
            public void onError(HttpResult errorResponse) {
            }
        });
    }

    @Override
    public void next() {
        // Uses the same throttle key and 500 ms window as previous, so next and previous share one
        // limit.
        if (ClickThrottle.tryAcquire("videoplaynext", 500)) {
            pauseCurrent();
            int nextPos = PlayerManager.getInstance().getCurIndex() + 1;
            PlayerManager.getInstance().setCurIndex(nextPos);
            playCurrentVideo();
        }
    }

    @Override
    public void stop() {
        pauseCurrent();

        int nextPos = PlayerManager.getInstance().getCurIndex() - 1;
        PlayerManager.getInstance().setCurIndex(nextPos);
        playCurrentVideo();
    }

    @Override
    public void playAt(int position) {
        pauseCurrent();
        PlayerManager.getInstance().setCurIndex(position);
        playCurrentVideo();
    }

    @Override
    public void previous() {
        if (ClickThrottle.tryAcquire("videoplaynext", 500)) {
            pauseCurrent();
            int nextPos = PlayerManager.getInstance().getCurIndex() - 1;
            PlayerManager.getInstance().setCurIndex(nextPos);
            playCurrentVideo();
        }
    }

    @Override
    public void loadChannel(int rid, final boolean autoPlay) {
        // The channel is saved as last played before the request is sent. currentRid is switched
        // at once, so loadMore pages through the new channel.
        currentRid = rid;
        PreferenceUtils.putInt(lastPlayPidKey, rid);
        RequestTask task = ApiEndpoints.getChannelList(rid, 0, pageSize);
        RequestFactory.createJsonRequest().executeWithCache(task, new RequestCallbacks.SuccessListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                onVideosLoaded(result, autoPlay);
                // After the first page, pageNo is reset so that the next loadMore asks for page 1.
                // Example: after pages 0 to 2 of one channel, switching channels gives page 0, and
                // loadMore then gives page 1.
                pageNo = 0;
            }
        }, true, new RequestCallbacks.EmptyResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                onVideosLoaded(result, autoPlay);
                pageNo = 0;
            }
        }, new RequestCallbacks.ErrorListener() {
            @Override
            public void onError(HttpResult errorResponse) {
            }
        });
    }

    private void showPlaylist(JSONObject object) {
        // The "list" array is parsed into media items and given to the view through setItems. It
        // does not touch PlayerManager.
        ResultList mediaItems = new ListParser<>().parseList(object, "list", MediaParser.getInstance(), null, null);
        player.setItems(mediaItems);
    }

    protected void loadPlaylist() {
        RequestTask task = ApiEndpoints.getVideoRecommend();
        RequestFactory.createJsonRequest().executeWithCacheMode(task, new RequestCallbacks.SuccessListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                showPlaylist(result);
            }
        }, true, new RequestCallbacks.ResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                showPlaylist(result);
            }

            @Override
            public void onComplete() {

            }
        }, new RequestCallbacks.ErrorListener() {
            @Override
            public void onError(HttpResult errorResponse) {
            }
        }, false);
    }

    protected void loadInitial() {
        RequestTask task;
        // With cid 0 the home list is requested, whose response may carry a "nav" list of
        // channels. Otherwise page pageNo of channel cid is requested, and currentRid is set so
        // that loadMore continues that channel.
        if(cid == 0){
            task = ApiEndpoints.getHomeList();
        }else{
            currentRid = cid;
            task = ApiEndpoints.getChannelList(cid, pageNo, pageSize);
        }
        RequestFactory.createJsonRequest().executeWithCacheMode(task, new RequestCallbacks.SuccessListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                onVideosLoaded(result, true);
            }
        }, true, new RequestCallbacks.ResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                onVideosLoaded(result, true);
            }

            @Override
            public void onComplete() {

            }
        }, new RequestCallbacks.ErrorListener() {
            @Override
            public void onError(HttpResult errorResponse) {
            }
        }, false);
    }

    private void onMoreLoaded(JSONObject result) {
        // hasmore is true only when the field equals 1. A missing field reads as 0, which gives
        // false.
        ResultList mediaItems = new ListParser<>().parseList(result, "list", MediaParser.getInstance(), null, null);

        boolean hasmore = 1 == JsonUtils.getInt(result, "hasmore", 0);
        PlayerView player = getPlayer();
        player.appendPlaylist(mediaItems, hasmore);
    }

    private void onVideosLoaded(JSONObject object, boolean autoPlay) {
        ResultList mediaItems = new ListParser<>().parseList(object, "list", MediaParser.getInstance(), null, null);
        ResultList navList = new ListParser<>().parseList(object, "nav", MediaParser.getInstance(), null, null);
        PlayerView player = getPlayer();
        // nav entries are used only when there are at least two of them. A single entry or none
        // skips channel handling.
        if (navList != null && navList.size() > 1) {
            final int lastPid = PreferenceUtils.getInt(lastPlayPidKey, 0);
            int curpid = JsonUtils.getInt(object, "curpid", 0);
            // Switch to the last played channel when it differs from the server's current one and still exists
            if (lastPid != 0 && lastPid != curpid && ListUtils.indexOf(navList, new ItemFilter<MediaItem>() {
                @Override
                public boolean accept(MediaItem mediaItem) {
                    return mediaItem != null && mediaItem.tableId == lastPid;
                }
            }) >= 0) {
                player.loadPlaylist(navList, lastPid);
                loadChannel(lastPid, true);
                // The returned list belongs to another channel and is not started. loadChannel
                // requests the saved channel instead.
                return;
            } else {
                // If no channel was saved, or it matches the server's, or it is gone from nav, the
                // server's curpid is shown, saved and paged.
                player.loadPlaylist(navList, curpid);
                PreferenceUtils.putInt(lastPlayPidKey, curpid);
                currentRid = curpid;
            }
        }

        // With no saved item the start index is 0. Otherwise it is the index of the saved tableId.
        // Example: a saved id of 512 with list ids [100, 512, 7] gives index 1.
        final int lastRid = PreferenceUtils.getInt(lastPlayRidKey, 0);
        int curRidIndex = lastRid == 0 ? 0 : ListUtils.indexOf(mediaItems, new ItemFilter<MediaItem>() {
            @Override
            public boolean accept(MediaItem mediaItem) {
                return mediaItem != null && mediaItem.tableId == lastRid;
            }
        });

        boolean hasmore = 1 == JsonUtils.getInt(object, "hasmore", 0);
        player.startPlaylist(mediaItems, curRidIndex, hasmore);

        // The view always receives the list. Only with autoPlay does PlayerManager take it over
        // and playback start.
        if (autoPlay) {
            PlayerManager.getInstance().startPlaylist(mediaItems, curRidIndex);
            playCurrentVideo();
        }
    }

    private void playCurrentVideo() {
        PlayerView player = getPlayer();
        if (player != null) {
            // The preparing state is set before the lookup. If PlayerManager has no current item,
            // nothing else happens.
            player.setPlayState(PlayState.PREPAREING);
        }
        MediaItem mediaItem = PlayerManager.getInstance().getCurrentBean();
        if (mediaItem != null) {
            playVideo(mediaItem);
        }
    }

    private void playVideo(final MediaItem mediaItem) {
        hideOverlay = false;
        PlayerView player = getPlayer();
        player.setPlayState(PlayState.PREPAREING);
        player.setBuffering(true);
        // playerType is updated before anything else uses it, so a later pauseCurrent stops the
        // control for this item's type.
        playerType = mediaItem.resType;
        topBar.setVisibility(View.GONE);

        // Player controls are shown only for Youku items.
        getPlayer().setControlsVisible(playerType == ResType.Youku);

        // The fragment holder is shown only for Melnodex and Other items.
        playerHolder.setVisibility(playerType == ResType.Melnodex || playerType == ResType.Other ? View.VISIBLE : View.GONE);
        // Saving the item's tableId lets the next list load start at this item. Each play also
        // adds one to the stored play counter and sends two stat events.
        PreferenceUtils.putInt(lastPlayRidKey, mediaItem.tableId);
        showVideo(mediaItem);
        PreferenceUtils.putInt("key_video_play_times", PreferenceUtils.getInt("key_video_play_times", 0) + 1);
        EventStats.logEvent(this, "playvideo");
        PlayLogSender.sendPlayLog("", "game_play_video", "&rid=" + mediaItem.tableId);
    }

    private void showVideo(MediaItem video) {
        // A control registered for Melnodex takes precedence. The fragment is attached only when
        // none was registered and it implements PlayerControl.
        PlayerControl control = playerMap.get(ResType.Melnodex);
        if (control != null) {
            PlayerView player = getPlayer();
            player.attachHost(control);
        } else if (playerFragment instanceof PlayerControl) {
            PlayerView player = getPlayer();
            player.attachHost(playerFragment);
        }
        // The fragment is asked to load the url after any attach, whatever the item's type.
        playerFragment.loadMvUrl();
    }

    private PlayerControl getCurrentControl() {
        // Returns null when no control is registered for playerType, and pauseCurrent then does
        // nothing.
        return playerMap.get(playerType);
    }

    private void pauseCurrent() {
        PlayerControl control = getCurrentControl();
        if (control != null) {
            control.stopPlay();
        }
    }
}
