package com.melnodex.video.proxy.cache;

import com.melnodex.video.model.MediaItem;
import com.melnodex.video.storage.PathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CacheFileProxyTest {

    @Test
    public void breakingTheCacheSavesIt() {
        PathUtil.init();
        List<String> calls = new ArrayList<>();
        CacheFileProxy cache = new CacheFileProxy((CacheFilterListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CacheFilterListener.class}, (proxy, method, args) -> calls.add(method.getName()) ? null : null));
        MediaItem item = new MediaItem();
        item.tableId = 7;
        item.fileSize = 2000;
        cache.setMvInfo(item, "MP4");
        cache.createCacheFile(item, new byte[1500], 2000, 0);
        cache.breakCache();
        assertEquals(Arrays.asList("onCacheCreated", "onCacheFinished", "onCacheSaved"), calls);
        assertEquals(1500, new File(PathUtil.getDir(13) + "7-2000.cat").length());
    }
}
