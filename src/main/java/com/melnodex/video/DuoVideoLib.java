/*
 * Holds app and device details in static fields. init fills them once from a Context, and the
 * other members read them afterwards. init sets up storage paths and logs, loads or creates a
 * persistent device ID, reads package, version and manifest metadata, detects the system name,
 * starts the remote config fetch and opens the greenDAO database. initUIPart caches screen metrics
 * from an Activity, and getMacAddr caches the Wi-Fi MAC on first use. postAppList sends caller
 * data together with these identifiers on the network thread pool.
 */
package com.melnodex.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.melnodex.app.log.Logger;
import com.melnodex.app.storage.FileUtils;
import com.melnodex.app.storage.PathUtils;
import com.melnodex.core.thread.ThreadPool;
import com.melnodex.app.util.StringUtils;
import com.melnodex.video.config.RemoteConfig;
import com.melnodex.video.constant.ImageLoaderHelper;
import com.melnodex.video.http.HttpRequest;
import com.melnodex.video.request.ApiEndpoints;
import com.melnodex.video.db.greendao.DaoSession;
import com.melnodex.video.db.greendao.VideoDaoMaster;
import com.melnodex.video.storage.PathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DuoVideoLib {
    private static final String TAG = "AppContext";
    private static final String DEVICE_ID_FILENAME = ".id";
    /**
     * Set only after the whole first-run block of init succeeds.
     */
    private static boolean inited = false;

    public static boolean IS_DEBUG;// 是否是调试状态
    public static String VERSION_NAME;
    public static String VERSION_CODE; // 软件版本号
    public static int VERSION;
    public static String PACKAGE_NAME; // 应用包名
    public static String DEVICE_ID;  // Device ID,
    public static String ANDROID_ID;  // Android ID
    public static String CLIENT_NET_IP;

    public static int WIDTH = 0; // 屏幕宽度
    public static int HEIGHT = 0; // 屏幕高度
    public static float DENSITY = 0;
    public static int DENSITY_DPI = 0;

    public static String MAC_ADDR;
    public static String INSTALL_SOURCE;// 安装渠道

    /**
     * These defaults stay when the manifest metadata is absent, and INSTALL_SOURCE is built from
     * whatever value is here.
     */
    public static String UMENG_CHANNEL = "appchannel";
    public static String UMENG_KEY = "";

    public static Context CONTEXT;

    public static boolean BUILD_IN = false;
    public static String SYSTEM_NAME = "unknown";

    public static VideoDaoMaster mDaoMaster;
    public static DaoSession mDaoSession;

    /**
     * Caches the first result, including the fallback text, so later calls never query Wi-Fi
     * again. If CONTEXT or the Wi-Fi service is unavailable on that first call, the fallback is
     * stored for good.
     */
    public static String getMacAddr() {
        if (MAC_ADDR == null) {
            if (CONTEXT != null) {
                WifiManager wifi = (WifiManager) CONTEXT.getSystemService(Context.WIFI_SERVICE);
                if (wifi != null) {
                    WifiInfo info = wifi.getConnectionInfo();
                    MAC_ADDR = info.getMacAddress();
                }
            }
            if (MAC_ADDR == null) {
                MAC_ADDR = "MAC_ADDR_UNAVAILABLE";
            }
        }
        return MAC_ADDR;
    }

    /**
     * Returns an empty string instead of failing when init has not yet supplied a Context.
     */
    public static String getString(int rid) {
        if (CONTEXT != null) {
            return CONTEXT.getString(rid);
        }
        return "";
    }

    /**
     * ImageLoaderHelper.init and the CONTEXT assignment run on every call, while the block below
     * runs until it first succeeds. Any exception in that block returns false and leaves inited
     * false, so the next call repeats everything.
     */
    public static boolean init(Context ctx) {
        ImageLoaderHelper.init(ctx);
        CONTEXT = ctx;

        if (!inited) {
            try {
                PackageManager pm = ctx.getPackageManager();
                PACKAGE_NAME = ctx.getPackageName();

                // Runs before the getDir calls that place the log files and the device ID file.
                PathUtil.init();

                Logger.initDebugLog(false, PathUtils.join(PathUtil.getDir(10), "debug.log"));
                Logger.initTraceLog(false, PathUtils.join(PathUtil.getDir(10), "trace.log"));
                Logger.getInstance().setLevel(Log.VERBOSE);
                // The ID lives in a file so it survives restarts. An empty or missing file yields
                // a fresh random UUID, which is written back for next time.
                String idPath = PathUtils.join(PathUtil.getDir(11), DEVICE_ID_FILENAME);
                DEVICE_ID = FileUtils.readFileText(idPath);
                if (StringUtils.isEmpty(DEVICE_ID)) {
                    DEVICE_ID = UUID.randomUUID().toString();
                    FileUtils.writeStringToFile(idPath, DEVICE_ID);
                }
                // Any failure reading the Android ID is swallowed. An empty result then falls back
                // to DEVICE_ID.
                try {
                    ANDROID_ID = Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception e) {

                }
                if (StringUtils.isEmpty(ANDROID_ID)) {
                    ANDROID_ID = DEVICE_ID;
                }
                PackageInfo pi = ctx.getPackageManager().getPackageInfo(
                        PACKAGE_NAME, 0);
                // VERSION_CODE receives the version name string and VERSION the integer code. For
                // example, package com.example.app with versionName 2.1 gives VERSION_NAME
                // com.example.app_2.1.
                VERSION_CODE = pi.versionName;
                VERSION = pi.versionCode;
                VERSION_NAME = PACKAGE_NAME + "_" + VERSION_CODE;

                // If either metadata key is absent, get returns null and toString throws. The
                // empty catch absorbs this, and whatever values were already assigned are kept.
                try {
                    ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(),
                            PackageManager.GET_META_DATA);
                    if (ai != null && ai.metaData != null) {
                        UMENG_CHANNEL = ai.metaData.get("UMENG_CHANNEL").toString();
                        UMENG_KEY = ai.metaData.get("UMENG_APPKEY").toString();
                    }
                } catch (Exception e) {
                }
                // With no channel metadata this yields, for example,
                // com.example.app_2.1_appchannel.
                INSTALL_SOURCE = VERSION_NAME + "_" + UMENG_CHANNEL;
                IS_DEBUG = false;

                // Marks the app built-in when it is a system app or an update to one.
                if (((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                        || ((pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) {
                    BUILD_IN = true;
                }

                // 检测是不是MIUI系统
                detectSystemName();

                // 远程配置初始化获取
                RemoteConfig.fetchConfig();
            } catch (Exception e) {
                return false;
            }
            // initGreenDao runs outside the try, so an exception there escapes init instead of
            // returning false.
            inited = true;
            initGreenDao();
        }
        return true;
    }

    public static void initUIPart(Activity activity) {
        try {
            // Reads the display only while any metric is still zero, so the first Activity's
            // values are kept. Exceptions are printed and the fields are left as they were.
            if (WIDTH == 0 || HEIGHT == 0 || DENSITY == 0 || DENSITY_DPI == 0) {
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                WIDTH = dm.widthPixels;
                HEIGHT = dm.heightPixels;
                DENSITY = dm.density;
                DENSITY_DPI = dm.densityDpi;
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * 在网络线程上报应用数据
     */
    public static void postAppList(final String data) {
        // The fields are read when the task runs on the NET pool, not when it is queued.
        ThreadPool.execute(ThreadPool.ThreadType.NET, new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> nv = new ArrayList<NameValuePair>();
                nv.add(new BasicNameValuePair("appid", PACKAGE_NAME));
                nv.add(new BasicNameValuePair("pl", "ar"));
                nv.add(new BasicNameValuePair("ver", VERSION + ""));
                nv.add(new BasicNameValuePair("uid", DEVICE_ID));
                nv.add(new BasicNameValuePair("act", "eg_" + PACKAGE_NAME));
                nv.add(new BasicNameValuePair("data", data));
                HttpRequest httpReq = new HttpRequest();
                httpReq.post(ApiEndpoints.local("https://log.videoapp.example/logs/log.php"), nv);
            }
        });
    }

    /**
     * Sets SYSTEM_NAME to "miui" when a package of that name is found, and to an empty string when
     * the lookup reports it missing. Other exceptions propagate to the catch in init.
     */
    private static void detectSystemName() {
        PackageManager packageManager = CONTEXT.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo("miui", PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            SYSTEM_NAME = "";
        }
        if (packageInfo != null) {
            SYSTEM_NAME = "miui";
        }
    }

    /**
     * getWritableDatabase on the upgrade helper creates or upgrades the database named video-db.
     * One DaoSession is then kept in mDaoSession for callers to share.
     */
    private static void initGreenDao() {
        VideoDaoMaster.UpgradeOpenHelper helper = new VideoDaoMaster.UpgradeOpenHelper(CONTEXT, "video-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        mDaoMaster = new VideoDaoMaster(db);
        mDaoSession = mDaoMaster.createDaoSession();
    }
}
