/*
 * Intent helpers for opening developer settings, store pages and other apps, plus a check for
 * installed packages. Each launcher catches its own failures and returns nothing, so callers
 * cannot tell whether a screen opened.
 */
package com.melnodex.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

public class SystemUtils {
    private static final String TAG = "SysUtils";

    /**
     * 打开开发者选项页面
     */
    public static void openDevelopmentSettings(Activity activity) {
        // Catches Throwable, so even errors are dropped, for example when the device has no
        // developer-settings screen.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            activity.startActivity(intent);
        } catch (Throwable e) {
        }
    }

    /**
     * @param activity
     * @brief 打开本应用在应用商店中的详情页
     */
    public static void openOwnMarketPage(Activity activity) {

        try {
            String url = "market://details?id=" + activity.getPackageName();
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void openMarketPage(Context context, String marketPkgName) {

        try {
            // The intent names no package, so the system picks the store and shows a chooser when
            // several apps handle market URIs.
            String url = "market://details?id=" + marketPkgName;
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void launchApp(Context context, String launchPkg) {
        // Null or empty names return before any PackageManager call.
        if (StringUtils.isNullOrEmpty(launchPkg)) {
            return;
        }
        try {
            PackageManager pm = context.getPackageManager();
            // getLaunchIntentForPackage returns null when the package is missing or has no
            // launcher activity; startActivity then throws, and the catch ignores it.
            Intent intent = pm.getLaunchIntentForPackage(launchPkg);
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {

        boolean installed = false;
        // Null or empty names yield false without querying PackageManager.
        if (!TextUtils.isEmpty(packageName)) {
            PackageInfo pInfo = null;
            try {
                // Flags 0 asks for basic info only. NameNotFoundException means the package is not
                // installed, and any other failure is also reported as not installed.
                pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                pInfo = null;
            } catch (Exception e) {
                pInfo = null;
            }

            if (pInfo != null) {
                installed = true;
            }
        }
        return installed;
    }
}
