package com.melnodex.video;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;

import com.melnodex.video.config.BannerConfig;
import com.melnodex.video.config.BlacklistConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import soldaren.duovideolib.R;
import standin.server.LocalServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DuoVideoLibTest {

    @Test
    public void libraryReadsDeviceAndScreenAndPostsTheAppList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.app_name), DuoVideoLib.getString(R.string.app_name));
        DuoVideoLib.MAC_ADDR = null;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        assertEquals(wifi.getConnectionInfo().getMacAddress(), DuoVideoLib.getMacAddr());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        DuoVideoLib.WIDTH = 0;
        DuoVideoLib.initUIPart(activity);
        assertEquals(dm.widthPixels + "x" + dm.heightPixels + "@" + dm.densityDpi,
                DuoVideoLib.WIDTH + "x" + DuoVideoLib.HEIGHT + "@" + DuoVideoLib.DENSITY_DPI);

        LocalServer.start();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            DuoVideoLib.postAppList("a,b");
            LocalServer.await(() -> printed.toString("UTF-8").contains("POST /logs/log.php body: appid="));
        } finally {
            System.setOut(stdout);
        }
        String line = printed.toString("UTF-8");
        assertTrue(line, line.contains("&act=eg_" + DuoVideoLib.PACKAGE_NAME + "&data=a%2Cb"));
    }

    @Test
    public void blacklistAllowsAChannelWhenEnabledAndNotListed() throws Exception {
        String channel = DuoVideoLib.UMENG_CHANNEL;
        BlacklistConfig config = new BlacklistConfig();
        assertFalse(config.isChannelAllowed());
        config.parse(new JSONObject("{\"enable\":1,\"blacklist\":\"oppo|mi\"}"));
        DuoVideoLib.UMENG_CHANNEL = "mi";
        assertFalse(config.isChannelAllowed());
        DuoVideoLib.UMENG_CHANNEL = "huawei";
        assertTrue(config.isChannelAllowed());
        BannerConfig banner = new BannerConfig();
        banner.parse(new JSONObject("{\"enable\":1,\"blacklist\":\"oppo|mi\"}"));
        assertTrue(banner.isChannelAllowed());
        DuoVideoLib.UMENG_CHANNEL = channel;
    }
}
