package com.melnodex.video.data.json;

import android.os.Bundle;

import com.melnodex.core.base.ItemFilter;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.model.ResultList;
import com.melnodex.video.player.data.Playlist;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class JsonHelpersTest {
    private static final String LIST = "{\"list\":[{\"id\":1,\"name\":\"one\",\"downurl\":\"http://h/1.mp4\"},"
            + "{\"id\":2,\"name\":\"two\"},{\"id\":3,\"name\":\"three\"}]}";

    @Test
    public void jsonBundleKeepsTypesAndWritesTheRestAsText() throws Exception {
        Bundle b = JsonBundle.toBundle(new JSONObject("{\"i\":3,\"d\":1.5,\"b\":true,\"s\":\"x\",\"o\":{\"k\":1}}"));
        assertEquals("3 1.5 true x {\"k\":1}", b.getInt("i") + " " + b.getDouble("d") + " " + b.getBoolean("b")
                + " " + b.getString("s") + " " + b.getString("o"));
    }

    @Test
    public void filteredPlaylistRoundTripsThroughJson() throws Exception {
        ItemFilter<MediaItem> oddIds = item -> item.tableId % 2 == 1;
        List<MediaItem> items = JsonArrayUtils.parseArray(new JSONObject(LIST), "list", MediaParser.getInstance(), oddIds);
        Playlist list = new Playlist(new MediaItem(9, 0, "album", ""), items, 1);
        Playlist back = PlayListParser.Ins.parse(new JSONObject(PlayListParser.Ins.serialize(list).toString()));
        assertEquals("9 2 http://h/1.mp4 three false", back.getCollectionId() + " " + back.size() + " "
                + back.get(0).getPlayUrl() + " " + back.get(1).title + " " + back.hasMore());
        assertNull(PlayListParser.Ins.parse(new JSONObject("{}")));
    }

    @Test
    public void listParserFiltersAndPassesOnItemsAndRejectsABadList() throws Exception {
        ResultList<MediaItem> titled = new ListParser<MediaItem>().parseList(new JSONObject(LIST), "list",
                MediaParser.getInstance(), item -> item.tableId > 1, (item, none) -> {
            item.title = item.title.toUpperCase();
            return item;
        });
        assertEquals(Arrays.asList("TWO", "THREE"), Arrays.asList(titled.get(0).title, titled.get(1).title));
        assertNull(new ListParser<MediaItem>().parseList(new JSONObject(LIST), "nav", MediaParser.getInstance(), null, null));
        assertNull(new ListParser<MediaItem>().parseList(new JSONObject("{\"list\":[{\"id\":1},5]}"), "list",
                MediaParser.getInstance(), null, null));
    }
}
