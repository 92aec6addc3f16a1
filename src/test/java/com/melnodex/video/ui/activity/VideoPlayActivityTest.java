package com.melnodex.video.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnodex.app.util.PreferenceUtils;
import com.melnodex.base.io.StreamUtils;
import com.melnodex.video.event.EventCenter;
import com.melnodex.video.event.EventType;
import com.melnodex.video.factory.Factory;
import com.melnodex.video.player.manager.PlayerManager;
import com.melnodex.video.player2.PlayerListener;
import com.melnodex.video.player2.PlayerListenerAdapter;
import com.melnodex.video.storage.PathUtil;
import com.melnodex.video.ui.fragment.DuoMvFrg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import soldaren.duovideolib.R;
import standin.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    private final PrintStream stdout = System.out;
    private final StringBuffer printed = new StringBuffer();
    private ActivityController<VideoPlayActivity> controller;
    private VideoPlayActivity activity;
    private DuoMvFrg fragment;
    private ShadowMediaPlayer device;
    private Uri proxyUri;
    private final PlayerListener proxy = new PlayerListenerAdapter() {
        @Override
        public void onSourceChanged(Uri uri) {
            proxyUri = uri;
        }
    };

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                stdout.write(b);
                printed.append((char) b);
            }
        }, true));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> device = shadow);
        EventCenter.getInstance().register(EventType.OBSERVER_MVCACHE, proxy);
        // the app's settings outlive a test, and next and previous share a 500 ms throttle
        for (String key : new String[]{"last_play_rid", "last_play_pid", "key_video_play_times"}) {
            PreferenceUtils.putInt(key, 0);
        }
        Thread.sleep(500);
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
        EventCenter.getInstance().unregister(EventType.OBSERVER_MVCACHE, proxy);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Factory.getDownloader().pause();
    }

    private void open(int cid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("cid", cid);
        controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        activity = controller.get();
        fragment = (DuoMvFrg) activity.getSupportFragmentManager().findFragmentById(R.id.melnodex_player_holder);
    }

    /** The device's part: the surface the fragment asked for comes up, and the player gets to play. */
    private void playing(int rid) throws Exception {
        ViewGroup video = (ViewGroup) activity.findViewById(R.id.mv_video_view);
        LocalServer.await(() -> video.getChildCount() > 0 && PlayerManager.getInstance().getCurrentBean().tableId == rid);
        SurfaceView surface = (SurfaceView) video.getChildAt(0);
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        LocalServer.await(() -> fragment.isPlaying());
        LocalServer.await(() -> printed.indexOf("game_play_video&rid=" + rid) >= 0);
    }

    @Test
    public void playsTheChannelAndMovesThroughIt() throws Exception {
        open(2);
        playing(2001);
        ViewGroup channels = (ViewGroup) activity.findViewById(R.id.player_channels);
        ViewGroup items = (ViewGroup) activity.findViewById(R.id.player_items);
        ViewGroup recommend = (ViewGroup) activity.findViewById(R.id.player_recommend);
        assertEquals(4, channels.getChildCount());
        assertEquals(45, items.getChildCount());
        assertEquals(13, recommend.getChildCount());
        assertEquals(2001, PreferenceUtils.getInt("last_play_rid", 0));
        assertEquals(2, PreferenceUtils.getInt("last_play_pid", 0));

        fragment.updateVideoSize(1600, 900);
        activity.findViewById(R.id.player_next).performClick();
        playing(2002);
        // the next video, taller than the first, is fitted anew: bars at its sides
        fragment.updateVideoSize(900, 1600);
        assertTrue(((RelativeLayout.LayoutParams) fragment.getVideoView().getLayoutParams()).leftMargin > 0);
        Thread.sleep(500);
        activity.findViewById(R.id.player_prev).performClick();
        playing(2001);
        items.getChildAt(5).performClick();
        playing(2006);
        channels.getChildAt(0).performClick();
        playing(1001);
        assertEquals(1, PreferenceUtils.getInt("last_play_pid", 0));
        assertEquals(activity.getResources().getColor(R.color.player_selected), ((ColorDrawable) channels.getChildAt(0).getBackground()).getColor());
        assertEquals(101, items.getChildCount());
        items.getChildAt(100).performClick();
        LocalServer.await(() -> items.getChildCount() == 130);
        assertEquals(130, PlayerManager.getInstance().getPlaylist().size());
        items.getChildAt(120).performClick();
        playing(1121);
        assertEquals(6, PreferenceUtils.getInt("key_video_play_times", 0));

        // the device's player reads the start of the stream, which the proxy leaves in an unfinished cache
        HttpURLConnection c = (HttpURLConnection) new URL(proxyUri.toString()).openConnection();
        c.setRequestProperty("Range", "bytes=0-49999");
        assertEquals(50000, StreamUtils.readBytes(c.getInputStream()).length);
        File cat = new File(PathUtil.getDir(13) + "1121-" + PlayerManager.getInstance().getCurrentBean().fileSize + ".cat");
        LocalServer.await(() -> cat.length() >= 50000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        controller.pause();
        controller.resume();
        playing(1121);
        assertEquals(DataSource.toDataSource(activity, Uri.fromFile(cat)), device.getDataSource());
        assertTrue(String.valueOf(fragment.getPlayProgress()), fragment.getPlayProgress() >= 8000);

        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        playing(1122);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedChannelWinsOverTheCurrentOneOnlyWhenInNav() throws Exception {
        PreferenceUtils.putInt("last_play_pid", 3);
        open(0);
        playing(3001);
        assertEquals(35, ((ViewGroup) activity.findViewById(R.id.player_items)).getChildCount());
        controller.pause().stop().destroy();

        PreferenceUtils.putInt("last_play_pid", 999);
        open(0);
        playing(1001);
        assertEquals(1, PreferenceUtils.getInt("last_play_pid", 0));
        controller.pause().stop().destroy();

        // an album of the album list is its own channel, which has no bar
        open(103);
        playing(103001);
    }

    @Test
    public void nextWrapsAtTheEndAndPreviousStopsAtTheStart() throws Exception {
        open(104);
        playing(104001);
        activity.findViewById(R.id.player_prev).performClick();
        playing(104001);
        ((ViewGroup) activity.findViewById(R.id.player_items)).getChildAt(39).performClick();
        playing(104040);
        Thread.sleep(500);
        activity.findViewById(R.id.player_next).performClick();
        // a second press within 500 ms is ignored
        activity.findViewById(R.id.player_next).performClick();
        assertEquals(0, PlayerManager.getInstance().getCurIndex());
        playing(104001);
    }

    @Test
    public void aStalledItemShowsTheErrorPanelWhoseRetryPlaysIt() throws Exception {
        open(103);
        ViewGroup video = (ViewGroup) activity.findViewById(R.id.mv_video_view);
        LocalServer.await(() -> video.getChildCount() > 0);
        // the surface never comes up: after 32 s the item counts as failed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(33));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_error).getVisibility());
        View stalled = video.getChildAt(0);
        activity.findViewById(R.id.player_retry).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.player_error).getVisibility());
        LocalServer.await(() -> video.getChildAt(0) != stalled);
        playing(103001);
    }
}
