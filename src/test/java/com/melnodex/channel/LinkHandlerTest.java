package com.melnodex.channel;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.melnodex.child.story.pkg.PkgListLoader;
import com.melnodex.video.constant.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

import static com.melnodex.device.DeviceTest.install;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinkHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String own = app.getPackageName();

    /** pkg's marker for name, dated days ahead. */
    private File marker(String pkg, String name, int days) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Calendar d = Calendar.getInstance();
        d.add(Calendar.DAY_OF_MONTH, days);
        File dir = new File(app.getExternalCacheDir().getPath().replace(own, pkg), "channels");
        dir.mkdirs();
        return new File(dir, name + "_" + d.get(Calendar.YEAR) + (d.get(Calendar.MONTH) + 1) + d.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void openLinkRecordsTheChannelAndOpensTheStorePageOrLaunchesTheGame() {
        String game = "com.melnodex.games.dragon";
        File file = marker(own, game, 3);
        Activity activity = Robolectric.setupActivity(Activity.class);
        NetworkUtils.openLink(activity, game);
        assertTrue(file.isFile());
        long expiry = app.getSharedPreferences("channelFlow", 0).getLong(file.getName(), 0);
        assertEquals(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L, expiry, 60000);
        assertEquals("market://details?id=" + game, shadowOf(app).getNextStartedActivity().getDataString());
        install(app, game);
        NetworkUtils.openLink(activity, game);
        assertEquals(game + ".Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void getChannelFindsAListedPackagesMarkerAndKeepsIt() throws Exception {
        File expired = marker(own, "a.b", 3);
        assertTrue(expired.createNewFile());
        app.getSharedPreferences("channelFlow", 0).edit().putLong(expired.getName(), 1).commit();
        assertTrue(marker("a.b", own, 1).createNewFile());
        LinkHandler links = LinkHandler.getInstance();
        assertEquals("", links.getChannel(app, Arrays.asList("a.b")));
        assertFalse(expired.exists());
        String game = "com.melnodex.games.decorate";
        assertTrue(marker(game, own, 0).createNewFile());
        assertEquals(game, links.getChannel(app, PkgListLoader.loadPackageList()));
        assertEquals(game, links.getChannel(app, Arrays.asList("x")));
    }
}
