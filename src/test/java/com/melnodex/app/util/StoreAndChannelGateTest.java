package com.melnodex.app.util;

import android.app.Activity;
import android.content.Intent;

import org.cocos2dx.javascript.AppConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static com.melnodex.device.DeviceTest.install;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreAndChannelGateTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private Intent next() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void opensThePageInTheFirstInstalledStore() {
        assertTrue(MarketLauncher.openMarketPage(activity, "a.b"));
        assertEquals("market://details?id=a.b", next().toUri(0));
        install(activity, "com.meizu.mstore");
        install(activity, "com.xiaomi.market");
        MarketLauncher.openMarketPage(activity, "x");
        assertEquals("com.xiaomi.market", next().getPackage());
        install(activity, "com.huawei.appmarket");
        MarketLauncher.openMarketPage(activity, "x");
        assertEquals("com.huawei.appmarket", next().getPackage());
    }

    @Test
    public void opensOwnPageSettingsAndApps() {
        SystemUtils.openOwnMarketPage(activity);
        assertEquals("market://details?id=com.melnodex.child.story", next().getDataString());
        String game = "a.b";
        assertFalse(SystemUtils.isAppInstalled(activity, game));
        install(activity, game);
        assertTrue(SystemUtils.isAppInstalled(activity, game));
        SystemUtils.launchApp(activity, game);
        assertEquals(game, next().getComponent().getPackageName());
    }

    @Test
    public void onlyTheListedChannelWaitsTwoHoursFromItsFirstCall() throws Exception {
        String channel = AppConfig.UMENG_CHANNEL, key = "first_time_" + AppConfig.VERSION_CODE;
        assertTrue(FirstTimeChecker.isFirstTimeForChannel());
        AppConfig.UMENG_CHANNEL = "xiaomi";
        assertFalse(FirstTimeChecker.isFirstTimeForChannel());
        long first = PreferenceUtils.getLong(key, 0);
        assertEquals(System.currentTimeMillis(), first, 60000);
        PreferenceUtils.putLong(key, first - 2 * 3600 * 1000);
        assertFalse(FirstTimeChecker.isFirstTimeForChannel());
        Field cached = FirstTimeChecker.class.getDeclaredField("cachedResult");
        cached.setAccessible(true);
        cached.set(null, null);
        assertTrue(FirstTimeChecker.isFirstTimeForChannel());
        AppConfig.UMENG_CHANNEL = channel;
        assertFalse(FirstTimeChecker.containsChannel("", "a||b"));
    }
}
