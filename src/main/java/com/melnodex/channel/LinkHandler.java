/*
 * Tracks which sibling app referred the user, using empty marker files in external cache folders.
 * recordChannel drops a dated file named after the target package into this app's cache "channels"
 * folder and saves the file's expiry in the channelFlow preferences. getChannel first purges
 * expired markers once per instance. It then returns a channel already saved in the channelFrom
 * preferences, or scans the listed packages' cache folders for a marker named after this app and
 * saves the first hit.
 */
package com.melnodex.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.melnodex.app.util.MarketLauncher;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基于外部缓存目录下 channels 文件夹中标记文件的渠道统计。
 */
public class LinkHandler implements ChannelProvider {
    private static final String TAG = "ChannelUtilDefault";

    private final int searchDays = 3;//连续天数内满足则上报渠道，可根据需求调整，如0仅匹配当天
    /**
     * 3 days = 259,200,000 ms, which is within int range; recordChannel stores the current time
     * plus this value as the marker's expiry.
     */
    private final int expireMillis = 3 * 24 * 60 * 60 * 1000;

    /**
     * Set on the first getChannel call, so expired markers are purged at most once per instance;
     * getInstance only ever creates one instance.
     */
    private boolean expiredCleaned = false;
    private static int version = 2;

    private static LinkHandler instance;

    public static LinkHandler getInstance() {
        if (instance == null) {
            instance = new LinkHandler();
        }
        return instance;
    }

    private LinkHandler() {

    }


    public int getVersion() {
        return version;
    }

    /**
     * Refers the user on: records the package as this app's channel for it, then opens its store page.
     */
    public void open(Context context, String pkg) {
        // recordChannel swallows its own failures, so the store page opens even when no marker
        // could be written.
        recordChannel(context, pkg);
        MarketLauncher.openMarketPage(context, pkg);
    }

    /**
     * Saves the expiry only when the marker file exists afterwards. Does nothing for a null
     * context or unmounted storage, and any exception, such as one while building the cache path,
     * is dropped.
     */
    @Override
    public void recordChannel(Context context, String channel) {

        try {
            if (context != null && isExternalStorageMounted()) {

                String dir = context.getExternalCacheDir().getPath() + "/channels";
                String name = buildFileName(searchDays, channel);
                log("dir: " + dir + " name: " + name);

                boolean createSucced = createChannelFile(context, dir, name);

                if (createSucced) {
                    putLongPref(context, FLOW_PREFS, name, System.currentTimeMillis() + expireMillis);
                    log("创建成功");
                }
            }
        } catch (Exception e) {
            log("创建导流的channel文件失败");
        }

    }

    /**
     * Returns null for a null context or an empty list. A saved non-empty channel wins without any
     * file search. A search result is saved only when it is non-empty, so later calls keep
     * searching until a marker appears. A null result from unmounted storage is returned as is.
     */
    @Override
    public String getChannel(Context context, List<String> packages) {
        String channel = null;
        if (context == null || packages == null || packages.size() == 0) {
            return channel;
        }

        cleanExpiredChannels(context);//过期一段时间的channel，需删除

        channel = "";

        try {
            SharedPreferences fromPrefs = context.getSharedPreferences(FROM_PREFS, Context.MODE_PRIVATE);
            String oldChannel = fromPrefs.getString(FROM_PREFS, "");
            if (TextUtils.isEmpty(oldChannel)) {

                channel = findExistingChannel(context, null, packages);
                if (!TextUtils.isEmpty(channel) ) {
                    putStringPref(context, FROM_PREFS, FROM_PREFS,channel);
                }
            } else {
                channel = oldChannel;
            }
        } catch (Exception e) {
            log("获取渠道信息失败");
        }

        return channel;
    }

    /**
     * Each channelFlow key is a marker file name and its value is an expiry time. Expired entries
     * lose both the file and the key, and all removals are committed together after the loop. Any
     * exception ends the pass for good, because the flag is already set.
     */
    private void cleanExpiredChannels(Context context) {
        if (!expiredCleaned) {
            expiredCleaned = true;
            try {

                SharedPreferences fromPrefs = context.getSharedPreferences(FLOW_PREFS, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = fromPrefs.edit();
                HashMap<String, Long> sps = (HashMap<String, Long>) fromPrefs.getAll();
                if (sps != null) {
                    Set<Map.Entry<String, Long>> set = sps.entrySet();
                    for (Map.Entry<String, Long> e : set) {
                        if (System.currentTimeMillis() > e.getValue()) {
                            deleteChannelFile(context, e.getKey());

                            editor.remove(e.getKey());
                        }
                    }
                    editor.commit();
                }

            } catch (Exception e) {
                log("删除过期的channel文件失败");
            }
        }
    }

    /**
     * 在各包的外部缓存目录中查找最近几天的渠道文件，找到则返回对应的包名。
     */
    private String findExistingChannel(Context context, String channelPkg, List<String> packages) {
        // Returns "" for an empty list but null when storage is unmounted. With no channelPkg the
        // marker name uses this app's own package, matching what a referring app's recordChannel
        // wrote.
        if (packages == null || packages.size() <= 0)
            return "";
        if (!isExternalStorageMounted())
            return null;
        if (TextUtils.isEmpty(channelPkg))
            channelPkg = context.getPackageName();//本包名
        // The caller's list is shuffled in place, so when several packages hold a marker, which
        // one is returned varies from call to call.
        String fileName;
        //随机打乱重排顺序
        Collections.shuffle(packages);

        // Tries offsets 3, 2, 1 and 0 from today. A marker recorded on day N is named for N+3, so
        // it is found from day N (offset 3) through day N+3 (offset 0).
        for (int i = searchDays; i >= 0; i--) {
            fileName = buildFileName(i, channelPkg);

            log("fileName is: " + fileName);
            for (String pkg : packages) {
                if (TextUtils.isEmpty(pkg))
                    continue;
                if (!pkg.contains("com.melnodex") && !pkg.contains("com.soldaren"))
                    continue;
                // Derives the other package's cache path by swapping this app's package name
                // inside its own cache path.
                String path = context.getExternalCacheDir().getAbsolutePath().replace(context.getPackageName(), pkg) + "/channels/" + fileName;
                log("得到的路径是" + path);
                File file = new File(path);
                if (file.exists())
                    return pkg;
            }
        }
        return "";
    }

    /**
     * The name is the package, an underscore, then year, month (1-12) and day appended without
     * padding or separators, for today plus dayBehind days. For example, month 3 and day 7 give
     * the year followed by 37.
     */
    private String buildFileName(int dayBehind, String channelPkg) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, dayBehind);
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH) + 1;
        int dayInMonth = date.get(Calendar.DAY_OF_MONTH);
        StringBuffer fileNameBuff = new StringBuffer();
        fileNameBuff.append(channelPkg);
        fileNameBuff.append('_');
        fileNameBuff.append(year);
        fileNameBuff.append(month);
        fileNameBuff.append(dayInMonth);
        return fileNameBuff.toString();
    }

    private boolean isExternalStorageMounted() {
        return (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED));
    }

    /**
     * Returns false when storage is unmounted or when this app's channels folder holds no regular
     * file by that name.
     */
    private boolean deleteChannelFile(Context context, String name) {
        boolean result = false;
        if (isExternalStorageMounted()) {
            String dir = context.getExternalCacheDir().getPath() + "/channels/";
            File file = new File(dir, name);
            log("要删除的文件是 " + file.getPath());
            if (file.getParentFile().exists() && file.exists() && file.isFile()) {
                file.delete();
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Succeeds when the file already exists or was just created, so recording the same package
     * again on the same day refreshes its expiry. Exceptions give false.
     */
    private boolean createChannelFile(Context context, String dir, String name) {
        File parentFile = context.getExternalCacheDir();

        File file = new File(dir, name);
        boolean result = false;
        if (!file.getParentFile().exists()) {
            log("父文件夹不存在，创建");
            file.getParentFile().mkdirs();
        }
        try {
            if (file.exists()) {
                result = true;
            } else {
                result = file.createNewFile();
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    private static void log(String log) {
    }


    public static void putStringPref(Context context, String filename, String prefsName, String prefsValue) {
        SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefsName, prefsValue);
        editor.commit();

    }

    public static void putLongPref(Context context, String filename, String prefsName, Long prefsValue) {
        SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(prefsName, prefsValue);
        editor.commit();
    }

    /**
     * 此导流需求关键词
     */

    private static final String FLOW_PREFS = "channelFlow";

    /**
     * Serves as both the preferences file name and the key under which the detected channel is
     * saved.
     */
    private static final String FROM_PREFS = "channelFrom";
}
