/*
 * Wraps the Universal Image Loader singleton. init must run first: it configures the loader and
 * builds defaultOptions, and the preload, display, pause and resume calls then delegate to
 * ImageLoader.getInstance(). A display call with an empty or literal "null" uri sets the
 * placeholder resource directly and starts no load. Option sets looked up by placeholder id are
 * built once and kept in a static SparseArray, while buildOptions makes a fresh set on every call.
 */
package com.melnodex.video.constant;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.app.util.StringUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import soldaren.duovideolib.R;

/**
 * imageloader工具类.
 */
public class ImageLoaderHelper {
    /**
     * Size of the loader's download and decode thread pool.
     */
    private static final int THREAD_COUNT = 3;
    /**
     * Memory cache cap of 10 × 1024 × 1024 = 10485760 bytes.
     */
    private static final int MEMORY_CACHE_SIZE = 10 * 1024 * 1024;
    /**
     * Stays null until init runs, so the overloads that pass it depend on init being called first.
     */
    private static DisplayImageOptions defaultOptions;
    /**
     * Keyed by placeholder resource id; getOptions fills it lazily and nothing removes entries.
     */
    static private SparseArray<DisplayImageOptions> optionsCache = new SparseArray<>();


    public static void init(Context context) {
        // LIFO serves the newest request first. Keeping one decoded size per uri saves memory.
        // MD5-named cache files avoid unsafe characters from URLs. Thread priority is
        // NORM_PRIORITY - 2, which is below normal.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(THREAD_COUNT)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(MEMORY_CACHE_SIZE)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        ImageLoader.getInstance().init(config);
        // Same settings as getOptions builds for default_story, but this is a separate object that
        // is not stored in optionsCache.
        defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_story)//missing res
                .showImageOnLoading(R.drawable.default_story)//loading res
                .cacheInMemory(true)//cache in memory
                .displayer(new RoundedBitmapDisplayer(8))// rounded
                .cacheOnDisk(true)//disk cache
                .build();
    }

    public static void preloadImage(String url) {
        preloadImage(url, null);
    }

    public static void preloadImage(String url, ImageLoadingListener loadingListener) {
        // An empty url is ignored. The listener may be null, as the one-argument overload passes.
        if (!StringUtils.isEmpty(url)) {
            ImageLoader.getInstance().loadImage(url, loadingListener);
        }
    }

    public static void displayImage(String uri, ImageView imageView) {
        // Uses defaultOptions and default_story both for the loader's placeholders and for the
        // direct empty-uri fallback.
        displayImage(uri, imageView, defaultOptions, R.drawable.default_story);
    }

    public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        displayImage(uri, imageView, options, R.drawable.default_story);
    }

    /**
     * Taking the options from the cache keyed by resId means the same placeholder shows whether
     * the uri is empty here or the loader itself is loading or fails.
     */
    public static void displayImage(String uri, ImageView imageView, int resId) {
        DisplayImageOptions options = getOptions(resId);
        displayImage(uri, imageView, options, resId);
    }

    public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options, int resId) {
        // A null ImageView is ignored silently instead of throwing.
        if (imageView == null) {
            return;
        }
        // The literal text "null" is treated like an empty uri, so no request is made and the
        // placeholder is set at once.
        if (StringUtils.isEmpty(uri) || "null".equals(uri)) {
            imageView.setImageResource(resId);
        } else {
            ImageLoader.getInstance().displayImage(uri, imageView, options);
        }
    }

    public static void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
        displayImage(uri, imageView, defaultOptions, R.drawable.default_story, listener);
    }

    /**
     * Same flow as the four-argument overload, but the listener receives the loader's callbacks.
     */
    public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options, int resId, ImageLoadingListener listener) {
        if (imageView == null) {
            return;
        }
        if (StringUtils.isEmpty(uri) || "null".equals(uri)) {
            imageView.setImageResource(resId);
        } else {
            ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
        }
    }

    public static DisplayImageOptions buildOptions(int resId, int roundedPx) {
        return buildOptions(resId, roundedPx, true, true);
    }

    /**
     * Not cached: each call builds a new set. A roundedPx of 0 or less leaves the loader's default
     * displayer. RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4 and has no alpha
     * channel.
     */
    public static DisplayImageOptions buildOptions(int resId, int roundedPx, boolean cacheOnDisc, boolean cacheInMemory) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(resId)//missing res
                .showImageOnLoading(resId);//loading res
        if (roundedPx > 0) {
            builder.displayer(new RoundedBitmapDisplayer(roundedPx));// rounded
        }
        builder.cacheOnDisk(cacheOnDisc);
        builder.cacheInMemory(cacheInMemory);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }

    public static void pauseLoading() {
        ImageLoader.getInstance().pause();
    }

    public static void resumeLoading() {
        ImageLoader.getInstance().resume();
    }

    /**
     * Returns the cached set for default_story. It is configured like defaultOptions but is a
     * different object.
     */
    public DisplayImageOptions getDefaultOptions() {
        return getOptions(R.drawable.default_story);
    }

    public static DisplayImageOptions getOptions(int resId) {
        DisplayImageOptions options;
        // The first request for a resId builds the set and stores it; later requests return that
        // same instance.
        if (optionsCache.get(resId) != null) {
            options = optionsCache.get(resId);
        } else {
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(resId)//missing res
                    .showImageOnLoading(resId)//loading res
                    .cacheInMemory(true)//cache in memory
                    .displayer(new RoundedBitmapDisplayer(8))// rounded
                    .cacheOnDisk(true)//disk cache
                    .build();
            optionsCache.append(resId, options);
        }
        return options;
    }

    /**
     * No-op listener, so a subclass can override only the callbacks it needs.
     */
    public static class EmptyImageLoadingListener implements ImageLoadingListener {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }
}
