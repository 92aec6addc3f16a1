package com.melnodex.video.data.cache;

import com.melnodex.core.time.DateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    @Test
    public void memoryCacheEvictsTheLeastRecentlyPutKey() {
        MemoryCache cache = MemoryCache.getInstance();
        byte[] eightMb = new byte[8 << 20];
        cache.put("a", eightMb);
        cache.put("b", eightMb);
        cache.put("a", eightMb);
        cache.put("c", eightMb);
        assertNull(cache.get("b"));
        assertNotNull(cache.get("a"));
        assertNotNull(cache.get("c"));
    }

    @Test
    public void cacheManagerKeepsEntriesUntilRemovedOrExpired() {
        CacheManager cm = CacheManager.getInstance();
        cm.clearCategory("T");
        cm.saveString("T", 60, 2, "fresh", "one");
        String path = cm.saveStringAndGetPath("T", -1, 2, "stale", "two");
        assertEquals("one", cm.getString("T", "fresh"));
        assertEquals(path, cm.getFilePath("T", "stale"));
        assertFalse(cm.isExpired("T", "fresh"));
        assertTrue(cm.isExpired("T", "stale"));
        assertTrue(cm.getExpireTime("T", "fresh").after(new DateTime()));

        cm.saveExpireTimes();
        FileCache restarted = new FileCache();
        assertTrue(restarted.isExpired("T", "fresh"));
        restarted.loadExpireTimes();
        assertFalse(restarted.isExpired("T", "fresh"));

        cm.clearAll();
        assertFalse(cm.contains("T", "stale"));
        assertTrue(cm.contains("T", "fresh"));
        cm.remove("T", "fresh");
        assertNull(cm.getString("T", "fresh"));
        assertEquals(2, new File(path).getParentFile().list().length);
        cm.removeExpired();
        assertEquals(0, new File(path).getParentFile().list().length);

        cm.saveString("T", 60, 2, "fresh", "one");
        cm.clearCategory(null);
        assertFalse(cm.contains("T", "fresh"));
    }
}
