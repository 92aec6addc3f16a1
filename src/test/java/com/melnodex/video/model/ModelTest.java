package com.melnodex.video.model;

import com.melnodex.video.player.data.PlayMode;
import com.melnodex.video.player.data.Playlist;
import com.melnodex.video.player.manager.PlayerManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    private static String describe(MediaItem m) {
        return m.tableId + " " + m.method + " " + m.title + " " + m.searchKey + " " + m.url + " " + m.resType
                + " " + m.isVip + " " + m.childNum + " " + m.frmPath;
    }

    @Test
    public void mediaItemTravelsInABundleAndJsonAndIsCopied() throws Exception {
        MediaItem item = new MediaItem(7, 2, "Clip", "key");
        item.url = "http://h/7.mp4";
        item.resType = ResType.Youku;
        item.isVip = true;
        item.childNum = 3;
        MediaItem back = MediaItem.fromBundle(item.toBundleWithPath("home"));
        assertEquals("7 2 Clip key http://h/7.mp4 Youku true 3 home", describe(back));
        assertEquals("5 4 童谣小屋  null Web false 0 null",
                describe(MediaItem.fromJson(new JSONObject("{\"id\":5,\"method\":4,\"restype\":\"web\"}"))));
        MediaItem copy = MediaItem.copyOf(item);
        assertNotSame(item, copy);
        assertEquals(describe(item), describe(copy));
    }

    @Test
    public void resultListDeletesMatchesAndAppendsPages() {
        ResultList<Integer> list = new ResultList<Integer>();
        list.addAll(Arrays.asList(1, 2, 3, 4, 4));
        list.delete(n -> n % 2 == 0);
        ResultList<Integer> page = new ResultList<Integer>();
        page.add(5);
        page.setHasMore(true);
        list.appendList(page, false);
        assertFalse(list.hasMore());
        list.appendList(page);
        assertEquals(Arrays.asList(1, 3, 5, 5), list);
        assertTrue(list.hasMore());
    }

    @Test
    public void playlistMovesByModeAndKeepsItsPlaceOnAppendAndDelete() {
        ResultList<MediaItem> first = new ResultList<MediaItem>();
        ResultList<MediaItem> more = new ResultList<MediaItem>();
        for (int id = 1; id <= 5; id++) {
            (id <= 3 ? first : more).add(new MediaItem(id, 0, "clip " + id, ""));
        }
        PlayerManager pm = PlayerManager.getInstance();
        pm.setPlayMode(PlayMode.CIRCLE);
        pm.startPlaylist(first, 2);
        Playlist list = pm.getPlaylist();
        assertEquals(1, list.getNext().tableId);
        assertNull(list.getPrev());
        pm.setPlayMode(PlayMode.SINGLE);
        assertEquals(1, list.getNext().tableId);

        pm.appendList(more, false);
        pm.setCurIndex(4);
        assertEquals(4, list.getPrev().tableId);
        list.delete(2);
        assertEquals(2, pm.getCurIndex());
        list.delete(5);
        assertEquals(4, pm.getCurrentItem().tableId);
        pm.setCurIndex(9);
        assertEquals("clip 1", list.getCurTitle());
    }
}
