package com.melnodex.video.model;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void mediaItemTravelsInABundleAndIsCopied() {
        MediaItem item = new MediaItem(7, 2, "Clip", "key");
        item.url = "http://h/7.mp4";
        item.resType = ResType.Youku;
        item.isVip = true;
        item.childNum = 3;
        MediaItem back = MediaItem.fromBundle(item.toBundleWithPath("home/list"));
        assertEquals(Arrays.asList(7, 2, "Clip", "key", "http://h/7.mp4", ResType.Youku, true, 3, "home/list"),
                Arrays.asList(back.tableId, back.method, back.title, back.searchKey, back.url, back.resType,
                        back.isVip, back.childNum, back.frmPath));
        assertNull(MediaItem.fromBundle(null));

        MediaItem copy = MediaItem.copyOf(item);
        assertNotSame(item, copy);
        assertEquals(item.toString(), copy.toString());
        assertEquals("home/list", copy.frmPath);
    }

    @Test
    public void mediaItemReadsJsonAndAppliesItsNamingRules() throws Exception {
        MediaItem item = MediaItem.fromJson(new JSONObject("{\"id\":5,\"method\":4,\"album\":\"A\",\"restype\":\"web\"}"));
        assertEquals(Arrays.asList(5, 4, "童谣小屋", "A", ResType.Web),
                Arrays.asList(item.tableId, item.method, item.title, item.album, item.resType));
        assertEquals("5_song_V2", item.getTableName());
        item.mediaKind = 2;
        assertEquals("5_chapter_V2", item.getTableName());
        item.subtitle = "B";
        assertEquals("童谣小屋 - B", item.getDisplayTitle());
        item.setVipAwareUrl("u1");
        item.isVip = true;
        item.setVipAwareUrl("u2");
        assertEquals(Arrays.asList("u1", "u2"), Arrays.asList(item.url, item.url2));
    }

    @Test
    public void resultListDeletesMatchesAndAppendsPages() {
        ResultList<Integer> list = new ResultList<Integer>();
        list.addAll(Arrays.asList(1, 2, 3, 4, 4));
        list.delete(n -> n % 2 == 0);
        assertEquals(Arrays.asList(1, 3), list);
        ResultList<Integer> page = new ResultList<Integer>();
        page.add(5);
        page.setHasMore(true);
        list.appendList(page);
        assertTrue(list.HasMore());
        list.appendList(page, false);
        assertEquals(Arrays.asList(1, 3, 5, 5), list);
        assertFalse(list.HasMore());
    }
}
