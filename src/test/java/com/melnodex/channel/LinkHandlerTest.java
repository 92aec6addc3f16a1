package com.melnodex.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.melnodex.child.story.pkg.PkgListLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinkHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The marker that pkg's channels folder holds for name, dated days ahead. */
    private File marker(String pkg, String name, int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        String dir = app.getExternalCacheDir().getPath().replace(app.getPackageName(), pkg);
        return new File(dir + "/channels", name + "_" + date.get(Calendar.YEAR) + (date.get(Calendar.MONTH) + 1)
                + date.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void openRecordsTheChannelAndOpensTheStorePage() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinkHandler.getInstance().open(activity, "com.melnodex.games.dragon");
        File file = marker(app.getPackageName(), "com.melnodex.games.dragon", 3);
        assertTrue(file.isFile());
        long expiry = app.getSharedPreferences("channelFlow", Context.MODE_PRIVATE).getLong(file.getName(), 0);
        assertEquals(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L, expiry, 60000);
        assertEquals("market://details?id=com.melnodex.games.dragon",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void getChannelFindsTheMarkerOfAListedPackage() throws Exception {
        File expired = marker(app.getPackageName(), "com.melnodex.bblearn", 3);
        expired.getParentFile().mkdirs();
        assertTrue(expired.createNewFile());
        app.getSharedPreferences("channelFlow", Context.MODE_PRIVATE).edit().putLong(expired.getName(), 1).commit();
        File other = marker("org.other.app", app.getPackageName(), 1);
        other.getParentFile().mkdirs();
        assertTrue(other.createNewFile());
        assertEquals("", LinkHandler.getInstance().getChannel(app, Arrays.asList("org.other.app")));
        assertFalse(expired.exists());
        File found = marker("com.melnodex.games.decorate", app.getPackageName(), 0);
        found.getParentFile().mkdirs();
        assertTrue(found.createNewFile());
        assertEquals("com.melnodex.games.decorate", LinkHandler.getInstance().getChannel(app, PkgListLoader.loadPackageList()));
        assertTrue(found.delete());
        assertEquals("com.melnodex.games.decorate", LinkHandler.getInstance().getChannel(app, Arrays.asList("x")));
        assertNull(LinkHandler.getInstance().getChannel(app, Arrays.<String>asList()));
    }
}
