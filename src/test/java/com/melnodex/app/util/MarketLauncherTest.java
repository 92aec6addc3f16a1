package com.melnodex.app.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.melnodex.device.DeviceTest.install;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarketLauncherTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private Intent next() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void opensThePageInTheFirstInstalledStore() {
        assertTrue(MarketLauncher.openMarketPage(activity, "com.melnodex.bblearn"));
        Intent intent = next();
        assertEquals("market://details?id=com.melnodex.bblearn", intent.getDataString());
        assertNull(intent.getPackage());
        install(activity, "com.meizu.mstore");
        install(activity, "com.xiaomi.market");
        MarketLauncher.openMarketPage(activity, "com.melnodex.bblearn");
        assertEquals("com.xiaomi.market", next().getPackage());
        install(activity, "com.huawei.appmarket");
        MarketLauncher.openMarketPage(activity, "com.melnodex.bblearn");
        assertEquals("com.huawei.appmarket", next().getPackage());
    }

    @Test
    public void opensOwnPageSettingsAndApps() {
        SystemUtils.openOwnMarketPage(activity);
        assertEquals("market://details?id=com.melnodex.child.story", next().getDataString());
        SystemUtils.openDevelopmentSettings(activity);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, next().getAction());
        assertFalse(SystemUtils.isAppInstalled(activity, "com.melnodex.games.dragon"));
        SystemUtils.launchApp(activity, "com.melnodex.games.dragon");
        assertNull(next());
        install(activity, "com.melnodex.games.dragon");
        assertTrue(SystemUtils.isAppInstalled(activity, "com.melnodex.games.dragon"));
        SystemUtils.launchApp(activity, "com.melnodex.games.dragon");
        assertEquals("com.melnodex.games.dragon", next().getComponent().getPackageName());
    }
}
