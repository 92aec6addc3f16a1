package com.melnodex.app.util;

import org.cocos2dx.javascript.AppConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FirstTimeCheckerTest {

    @Test
    public void onlyTheListedChannelWaitsTwoHoursFromItsFirstCall() throws Exception {
        String channel = AppConfig.UMENG_CHANNEL;
        assertTrue(FirstTimeChecker.isFirstTimeForChannel());
        AppConfig.UMENG_CHANNEL = "xiaomi";
        try {
            assertFalse(FirstTimeChecker.isFirstTimeForChannel());
            long first = PreferenceUtils.getLong("first_time_" + AppConfig.VERSION_CODE, 0);
            assertEquals(System.currentTimeMillis(), first, 60000);
            PreferenceUtils.putLong("first_time_" + AppConfig.VERSION_CODE, first - 2 * 3600 * 1000);
            assertFalse(FirstTimeChecker.isFirstTimeForChannel());
            Field cached = FirstTimeChecker.class.getDeclaredField("cachedResult");
            cached.setAccessible(true);
            cached.set(null, null);
            assertTrue(FirstTimeChecker.isFirstTimeForChannel());
        } finally {
            AppConfig.UMENG_CHANNEL = channel;
        }
        assertTrue(FirstTimeChecker.containsChannel("b", "a||b"));
        assertFalse(FirstTimeChecker.containsChannel("", "a||b"));
        assertFalse(FirstTimeChecker.containsChannel("a", null));
    }
}
