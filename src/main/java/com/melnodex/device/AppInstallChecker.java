/*
 * Static helpers that act mostly through the shared application context. They read the
 * always-finish-activities developer setting, fire intents to install an APK or open settings,
 * URLs, store pages or another app, hide or toggle the soft keyboard, and check whether a package
 * is installed. Most of them catch and drop failures, so a caller gets no error signal beyond a
 * return value or, for store pages, a toast.
 */
package com.melnodex.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melnodex.app.AppContext;
import com.melnodex.app.log.Logger;
import com.melnodex.app.util.StringUtils;

import java.io.File;

public class AppInstallChecker {

    private static final String TAG = "SysUtils";

    /**
     * Returns false below API 17, when the setting is absent (default 0), or on any error; only a
     * stored value of 1 gives true.
     */
    @SuppressLint("NewApi")
    public static boolean isAlwaysFinishActivities() {
        boolean ret = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ret = (1 == Settings.Global.getInt(AppContext.getApplication().getContentResolver(),
                        Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0));
            }
        } catch (Throwable e) {
        }
        return ret;
    }

    // 使用java安装应用
    public static void installApk(File file) {
        // Does nothing if the file is missing. The activity is started from the application
        // context, which is why NEW_TASK is set.
        if (file.exists()) {
            Logger.info(TAG, "install::" + file.getAbsolutePath());
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri data;
            // 在Android 7.0以后版本，不允许file协议传递uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //7.0及以上
                data = FileProvider.getUriForFile(AppContext.getApplication(), "com.melnodex.child.story.cameraprovider", file);
            } else {
                // 7.0 以下
                data = Uri.fromFile(file);
            }

            // Lets the installer read the content URI; without this grant the FileProvider URI
            // used from API 24 could not be opened.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            AppContext.getApplication().startActivity(intent);
        }
    }

    // 打开开发者设置
    public static void openDevelopmentSettings() {
        // Any failure, such as no activity handling the settings action, is silently dropped.
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getApplication().startActivity(intent);
        } catch (Throwable e) {
        }
    }

    /**
     * Requires a non-null activity and a non-empty URL; a missing handler or a bad URI is ignored.
     */
    public static void openUrl(Activity activity, String url) {
        if (activity != null && !StringUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(it);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * The activity only supplies the input method service, while the view supplies the window
     * token.
     */
    public static void hideSoftInput(FragmentActivity activity, View editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // 切换键盘显示
    public static void toggleSoftInput(FragmentActivity activity, View editText) {
        // editText is not used; only the activity is needed to reach the input method service.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /*
     * 打开应用市场
     */
    public static void openAppMarket(Activity activity) {
        try {
            final String market_url = "market://details?id=" + activity.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(market_url));
            activity.startActivity(intent);
        } catch (Exception er) {
            ToastUtil.show("未找到相关手机应用市场");
        }
    }

    /**
     * Works like openAppMarket for any package id, but starts from the application context, hence
     * NEW_TASK.
     */
    public static void openAppMarketById(String id) {
        try {
            final String market_url = "market://details?id=" + id;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(market_url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getApplication().startActivity(intent);
        } catch (Exception er) {
            ToastUtil.show("未找到相关手机应用市场");
        }
    }

    /**
     * For a package with no launch intent, getLaunchIntentForPackage returns null. The resulting
     * exception is swallowed, so nothing happens.
     */
    public static void launchApp(String packageName) {
        if (!StringUtils.isEmpty(packageName)) {
            try {
                PackageManager packageManager = AppContext.getApplication().getPackageManager();
                Intent localIntent = packageManager.getLaunchIntentForPackage(packageName);
                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.getApplication().startActivity(localIntent);
            } catch (Exception e) {
            }
        }
    }

    /**
     *
     * 根据包名判断应用是否已安装
     *
     */
    public static boolean isAppInstalled(String packageName) {
        // Counts as installed only when getPackageInfo succeeds; an empty name, an unknown package
        // or any other error yields false.
        PackageInfo packageInfo = null;
        if (!StringUtils.isEmpty(packageName)) {
            try {
                PackageManager ppm = AppContext.getApplication().getPackageManager();
                packageInfo = ppm.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
            } catch (Exception e) {
            }
        }
        return packageInfo != null;
    }

    /**
     *
     * 根据包名判断应用是否已安装
     *
     */
    @Deprecated
    public static boolean isAppInstalledCompat(Context context, String packageName) {
        // The context argument is ignored; the call simply delegates to isAppInstalled.
        return  isAppInstalled(packageName);
    }
}
