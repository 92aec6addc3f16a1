package com.melnodex.video.player.manager;

import com.melnodex.video.model.MediaItem;
import com.melnodex.video.model.ResultList;
import com.melnodex.video.player.data.PlayMode;
import com.melnodex.video.player.data.Playlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {

    private static ResultList<MediaItem> items(int... ids) {
        ResultList<MediaItem> list = new ResultList<MediaItem>();
        for (int id : ids) {
            list.add(new MediaItem(id, 0, "clip " + id, ""));
        }
        return list;
    }

    @Test
    public void playlistMovesByModeAndKeepsItsPlaceOnAppendAndDelete() {
        PlayerManager pm = PlayerManager.getInstance();
        pm.setPlayMode(PlayMode.CIRCLE);
        pm.startPlaylist(items(1, 2, 3), 2);
        Playlist list = pm.getPlaylist();
        assertEquals(3, list.getPlayingRid());
        assertEquals(1, list.getNext().tableId);
        assertNull(list.getPrev());

        pm.setPlayMode(PlayMode.SINGLE);
        assertEquals(1, list.getNext().tableId);

        pm.appendList(items(4, 5), false);
        pm.setCurIndex(4);
        assertEquals(5, pm.getCurrentItem().tableId);
        assertEquals(4, list.getPrev().tableId);

        list.delete(2);
        assertEquals(2, pm.getCurIndex());
        assertEquals(4, pm.getCurrentBean().tableId);
        list.delete(5);
        assertEquals(4, pm.getCurrentBean().tableId);
        pm.setCurIndex(9);
        assertEquals("clip 1", list.getCurTitle());
    }
}
