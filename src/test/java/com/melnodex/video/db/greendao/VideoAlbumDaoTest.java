package com.melnodex.video.db.greendao;

import static org.junit.Assert.assertEquals;

import com.melnodex.video.bean.VideoAlbum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoAlbumDaoTest {

    // As DuoVideoLib.initGreenDao opens it, and as VideoListActivity writes and reads the history
    @Test
    public void historyKeepsOneRowPerAlbumAndGivesTheTwoNewestWithAllFields() {
        VideoDaoMaster.UpgradeOpenHelper helper =
                new VideoDaoMaster.UpgradeOpenHelper(RuntimeEnvironment.getApplication(), "video-db", null);
        VideoAlbumDao dao = new VideoDaoMaster(helper.getWritableDatabase()).createDaoSession().getVideoAlbumDao();

        dao.insertOrReplace(new VideoAlbum(101L, "Songs", "http://h/1.png", 2, "mv", 12, 345, false, 1000L));
        dao.insertOrReplace(new VideoAlbum(102L, "Tales", null, 0, "audio", 7, 8, true, 3000L));
        dao.insertOrReplace(new VideoAlbum(103L, "Cartoons", "http://h/3.png", 1, null, 40, 0, false, 2000L));
        // clicked again later: the same row is replaced, not added
        dao.insertOrReplace(new VideoAlbum(101L, "Songs 2", "http://h/1b.png", 3, "mv", 13, 346, true, 4000L));
        assertEquals(3, dao.count());

        dao.detachAll();
        List<VideoAlbum> albums = dao.queryBuilder()
                .orderDesc(VideoAlbumDao.Properties.Timestamp).limit(2).list();

        assertEquals(2, albums.size());
        assertAlbum(albums.get(0), 101L, "Songs 2", "http://h/1b.png", 3, "mv", 13, 346, true, 4000L);
        assertAlbum(albums.get(1), 102L, "Tales", null, 0, "audio", 7, 8, true, 3000L);
    }

    private static void assertAlbum(VideoAlbum a, long id, String name, String pic, int method, String restype,
                                    int tracks, int playcnt, boolean isHistory, long timestamp) {
        assertEquals(Long.valueOf(id), a.id);
        assertEquals(name, a.name);
        assertEquals(pic, a.pic);
        assertEquals(method, a.method);
        assertEquals(restype, a.restype);
        assertEquals(tracks, a.tracks);
        assertEquals(playcnt, a.playcnt);
        assertEquals(isHistory, a.isHistory);
        assertEquals(timestamp, a.timestamp);
    }
}
