package com.melnodex.video.constant;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.core.time.DateTime;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import soldaren.duovideolib.R;
import standin.server.LocalServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormatAndImageTest {

    @Test
    public void formatsRelativeTimesCountsSizesAndDurations() {
        DateTime lastMonth = new DateTime().increase(-40, 5);
        assertEquals(Arrays.asList("", "刚刚", lastMonth.toFormatString("MM-dd"), "2020-01-01"), Arrays.asList(
                FormatUtils.formatRelativeTime(""), FormatUtils.formatRelativeTime(new DateTime().increase(-1800).toDateTimeString()),
                FormatUtils.formatRelativeTime(lastMonth.toDateTimeString()), FormatUtils.formatRelativeTime("2020-01-01 12:00:00")));
        assertEquals(Arrays.asList("少于100", "9999", "1.2万", "2.3亿"), Arrays.asList(FormatUtils.formatPlayCount(99),
                FormatUtils.formatCount(9999), FormatUtils.formatCount(12345), FormatUtils.formatCount(234567890)));
        assertEquals(Arrays.asList("512B", "1.50 K", "3.00 M", "2.00 G"), Arrays.asList(FormatUtils.formatFileSize(512),
                FormatUtils.formatFileSize(1536), FormatUtils.formatFileSize(3 << 20), FormatUtils.formatFileSize(Integer.MAX_VALUE)));
        assertEquals(Arrays.asList("02:05", "01:05", "62:03"), Arrays.asList(FormatUtils.formatDuration(125),
                FormatUtils.formatSecondsMillis(65999), FormatUtils.formatDurationMs(3723000)));
    }

    @Test
    public void imageHelperDisplaysAndPreloadsOnlyWhileNotPaused() throws Exception {
        LocalServer.start();
        String base = System.getProperty("duovideo.api.base") + "/img/";
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoaderHelper.displayImage(base + "display.png", view);
        LocalServer.await(() -> view.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

        AtomicReference<Bitmap> loaded = new AtomicReference<Bitmap>();
        ImageLoaderHelper.pauseLoading();
        ImageLoaderHelper.preloadImage(base + "preload.png", new ImageLoaderHelper.EmptyImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loaded.set(loadedImage);
            }
        });
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(loaded.get());
        ImageLoaderHelper.resumeLoading();
        LocalServer.await(() -> loaded.get() != null);
        assertEquals(48, loaded.get().getWidth());
    }

    @Test
    public void optionsRoundCornersByTheGivenRadius() throws Exception {
        Field radius = RoundedBitmapDisplayer.class.getDeclaredField("cornerRadius");
        radius.setAccessible(true);
        assertEquals(20, radius.get(ImageLoaderHelper.buildOptions(R.drawable.default_story, 20).getDisplayer()));
    }
}
