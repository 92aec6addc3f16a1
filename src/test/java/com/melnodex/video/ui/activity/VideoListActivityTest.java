package com.melnodex.video.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.bean.VideoAlbum;
import com.melnodex.video.data.cache.CacheManager;
import com.melnodex.video.db.greendao.VideoAlbumDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import soldaren.duovideolib.R;
import standin.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    private ActivityController<VideoListActivity> controller;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        CacheManager.getInstance().clearCategory("HTTP_CACHE");
        DuoVideoLib.mDaoSession.getVideoAlbumDao().deleteAll();
    }

    @After
    public void tearDown() throws Exception {
        LocalServer.start();
    }

    /** Opens the list with the intent NativeInteraction.PlayVideo() starts. */
    private VideoListActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        controller = Robolectric.buildActivity(VideoListActivity.class, intent).setup();
        list = ((EasyRecyclerView) controller.get().findViewById(R.id.rv_video_list)).getRecyclerView();
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private RecyclerArrayAdapter<VideoAlbum> adapter() {
        return (RecyclerArrayAdapter<VideoAlbum>) list.getAdapter();
    }

    private View shown(int position) throws Exception {
        list.scrollToPosition(position);
        LocalServer.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View view, int id) {
        View text = id == 0 ? view : view.findViewById(id);
        return text instanceof TextView ? ((TextView) text).getText().toString() : "";
    }

    private void tapAndComeBack(VideoListActivity activity, int position, int cid) throws Exception {
        shown(position).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(cid, started.getIntExtra("cid", 0));
        controller.pause().resume();
    }

    @Test
    public void pagesAlbumsAndPutsThePlayedOnesFirst() throws Exception {
        VideoListActivity activity = open();
        LocalServer.await(() -> adapter() != null);
        assertEquals("Animal Songs", text(shown(0), R.id.tv_album_name));
        assertEquals(30, adapter().getCount());
        shown(30);
        LocalServer.await(() -> adapter().getCount() == 34);
        assertEquals("没有更多了", text(shown(34), 0));

        tapAndComeBack(activity, 1, 102);
        tapAndComeBack(activity, 3, 103);
        assertEquals(34 + 2, adapter().getCount());
        for (int i = 0; i < 3; i++) {
            View item = shown(i);
            assertEquals(new String[]{"Bedtime Stories", "Counting Rhymes", "Animal Songs"}[i], text(item, R.id.tv_album_name));
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, item.findViewById(R.id.ic_history).getVisibility());
        }
    }

    @Test
    public void historyIsTheTwoNewestAheadOfTheFirstPage() throws Exception {
        VideoAlbumDao dao = DuoVideoLib.mDaoSession.getVideoAlbumDao();
        dao.insertOrReplace(new VideoAlbum(201L, "Old", null, 0, null, 0, 0, false, 1000));
        dao.insertOrReplace(new VideoAlbum(202L, "Newest", null, 0, null, 0, 0, false, 3000));
        dao.insertOrReplace(new VideoAlbum(203L, "Newer", null, 0, null, 0, 0, false, 2000));
        // played again later: its one row is replaced and comes first
        dao.insertOrReplace(new VideoAlbum(201L, "Old", null, 0, null, 0, 0, false, 4000));
        open();
        LocalServer.await(() -> adapter() != null);
        assertEquals(32, adapter().getCount());
        assertEquals(201L, (long) adapter().getItem(0).id);
        assertEquals(202L, (long) adapter().getItem(1).id);
        assertTrue(adapter().getItem(0).isHistory && adapter().getItem(1).isHistory);
        assertEquals(101L, (long) adapter().getItem(2).id);
        assertFalse(adapter().getItem(2).isHistory);
    }

    @Test
    public void failedPagesShowErrorsThatRetryOnTap() throws Exception {
        LocalServer.stop();
        VideoListActivity activity = open();
        View error = activity.findViewById(R.id.view_error);
        LocalServer.await(() -> error.getVisibility() == View.VISIBLE);
        LocalServer.start();
        error.performClick();
        LocalServer.await(() -> adapter() != null);
        assertEquals(View.GONE, error.getVisibility());

        LocalServer.stop();
        LocalServer.await(() -> text(shown(30), 0).startsWith("加载失败"));
        LocalServer.start();
        shown(30).performClick();
        LocalServer.await(() -> adapter().getCount() == 34);
    }
}
