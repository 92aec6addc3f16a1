package com.melnodex.video.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import soldaren.duovideolib.R;
import standin.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShortVideoActivityTest {
    private ActivityController<ShortVideoActivity> controller;
    private ShortVideoActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // only the first two clips are known to the device's player
        for (int id = 1; id <= 2; id++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(System.getProperty("duovideo.api.base") + "/media/s" + id + ".mp4"),
                    new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
    }

    @After
    public void tearDown() throws Exception {
        LocalServer.start();
    }

    /** Opens the feed with the intent NativeInteraction.startShortVideoActivity() starts. */
    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortVideoActivity.class);
        controller = Robolectric.buildActivity(ShortVideoActivity.class, intent).setup();
        activity = controller.get();
        list = ((EasyRecyclerView) activity.findViewById(R.id.rv_video_list)).getRecyclerView();
    }

    private View item(int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private boolean playing(int position) {
        View item = item(position);
        return item != null && ((PLVideoTextureView) item.findViewById(R.id.videoView)).isPlaying();
    }

    private void settleOn(int position) throws Exception {
        list.smoothScrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void playsTheClipOfEachSettledPageAndPagesOn() throws Exception {
        open();
        LocalServer.await(() -> playing(0));
        assertEquals("user2", ((TextView) item(0).findViewById(R.id.tv_uname)).getText().toString());
        assertEquals("Stand-in short video 1", ((TextView) item(0).findViewById(R.id.tv_desc)).getText().toString());
        assertEquals(View.GONE, item(0).findViewById(R.id.cover_image).getVisibility());

        PLVideoTextureView first = (PLVideoTextureView) item(0).findViewById(R.id.videoView);
        settleOn(1);
        LocalServer.await(() -> playing(1));
        assertFalse(first.isPlaying());
        item(1).performClick();
        assertFalse(playing(1));
        assertEquals(View.VISIBLE, item(1).findViewById(R.id.iv_video_paused).getVisibility());
        item(1).performClick();
        assertTrue(playing(1));

        list.scrollToPosition(28);
        settleOn(29);
        LocalServer.await(() -> list.getAdapter().getItemCount() == 45 + 1);
    }

    @Test
    public void leavingTheFeedReleasesItsPlayer() throws Exception {
        open();
        LocalServer.await(() -> playing(0));
        PLVideoTextureView video = (PLVideoTextureView) item(0).findViewById(R.id.videoView);
        controller.pause().stop().destroy();
        // 0: no player is held
        assertEquals(0, video.getPlayerState());
    }

    @Test
    public void failuresShowTheErrorTextOrFooterAndRetryOnTap() throws Exception {
        LocalServer.stop();
        open();
        View error = activity.findViewById(R.id.tv_error);
        LocalServer.await(() -> error.getVisibility() == View.VISIBLE);
        LocalServer.start();
        activity.findViewById(R.id.container).performClick();
        LocalServer.await(() -> playing(0));
        assertEquals(View.GONE, error.getVisibility());

        LocalServer.stop();
        list.scrollToPosition(28);
        settleOn(29);
        LocalServer.await(() -> {
            list.scrollToPosition(30);
            return item(30) instanceof TextView;
        });
        assertTrue(((TextView) item(30)).getText().toString().startsWith("加载失败"));
        LocalServer.start();
        item(30).performClick();
        LocalServer.await(() -> list.getAdapter().getItemCount() == 45 + 1);
    }
}
