/*
 * Static entry points that the script layer calls into the Android host: they launch activities,
 * show ads, dialogs and toasts, read and write files, and report device, network and install
 * facts. Most rely on AppActivity.Instance already being set. Results go back as return values,
 * or, for alertDialog, by evaluating a script string through Cocos2dxJavascriptJavaBridge once the
 * dialog is dismissed. Ad calls are gated on RemoteConfig flags, and the praise flag lives in
 * preferences. chgJsog keeps its loaded asset text in static state, so later calls edit the
 * already-changed text.
 */
package com.melnodex.child.story.thirdparty.cocos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.analytics.event.EventStats;
import com.melnodex.device.AppInstallChecker;
import com.melnodex.app.util.EventLogger;
import com.melnodex.app.util.PreferenceUtils;
import com.melnodex.device.ToastUtil;
import com.melnodex.app.storage.FileUtils;
import com.melnodex.app.storage.PathUtils;
import com.melnodex.app.util.StringUtils;
import com.melnodex.child.story.pkg.AppAdId;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.config.RemoteConfig;
import com.melnodex.video.request.ApiEndpoints;
import com.melnodex.app.util.MarketLauncher;
import com.melnodex.video.storage.PathUtil;
import com.melnodex.video.ui.activity.ShortVideoActivity;
import com.melnodex.video.ui.activity.VideoListActivity;
import com.melnodex.video.ui.activity.VideoPlayActivity;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.cocos2dx.javascript.App;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.FeedbackActivity;
import org.cocos2dx.javascript.WebViewActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class NativeInteraction {
  /**
   * Appending the version code gives each release its own praised flag, so OpenPraise can return
   * true again after an update.
   */
  private static String KEY_PRAISED = "key_has_praised" + DuoVideoLib.VERSION_CODE;

  /**
   * Holds the JSON text loaded by chgJsog; once non-empty it is not reread from assets, so the
   * fileName of later calls is ignored and edits accumulate.
   */
  private static String SPINE_BOY = "";

  public static void PlayVideo() {
    Intent vIntent = new Intent(AppActivity.Instance, VideoListActivity.class);
    // SINGLE_TOP reuses the list activity if it is already on top instead of stacking a second
    // copy.
    vIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    AppActivity.Instance.startActivity(vIntent);
  }

  public static void PlayVideoById(int cid) {
    Intent vIntent = new Intent(AppActivity.Instance, VideoPlayActivity.class);
    vIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    vIntent.putExtra("cid", cid);
    AppActivity.Instance.startActivity(vIntent);
  }

  public static String getAdId() {
    // Resolves by DuoVideoLib.PACKAGE_NAME, so an unknown package gets Null's ad id.
    AppAdId adId = AppAdId.parse(DuoVideoLib.PACKAGE_NAME);
    return adId.getAdId();
  }

  public static void showADBanner(boolean show, float xRatio, float yRatio) {
    if (RemoteConfig.V_BANNER_CONF.enabled && RemoteConfig.AD_ENABLE) {
      // 该函数允许bridge层通过传入百分比，控制广告的摆放位置
      Activity activity = AppActivity.Instance;
      DisplayMetrics displayMetrics = new DisplayMetrics();
      WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
      wm.getDefaultDisplay().getMetrics(displayMetrics);
      int scrWidth = displayMetrics.widthPixels;
      int scrHeight = displayMetrics.heightPixels;

      // Ratios scale the full screen size in pixels: 0.5 and 0.9 on 1080x1920 give (540, 1728),
      // with the cast truncating toward zero.
      int tx = (int) (scrWidth * xRatio);
      int ty = (int) (scrHeight * yRatio);

      AppActivity.Instance.showBanner(show, tx, ty);
    }
  }

  /**
   * Same gate as the ratio overload, but x and y pass to showBanner unscaled.
   */
  public static void showADBanner(boolean show, int x, int y) {
    if (RemoteConfig.V_BANNER_CONF.enabled && RemoteConfig.AD_ENABLE) {
      AppActivity.Instance.showBanner(show, x, y);
    }
  }

  public static void OpenMarket(String pkg) {
    MarketLauncher.openMarketPage(AppActivity.Instance, pkg);
  }

  /**
   * The preference is written only if openAppStore returns without throwing; on failure the flag
   * stays unset and a toast is shown instead.
   */
  public static void Praise() {
    try {
      EventLogger.openAppStore(DuoVideoLib.PACKAGE_NAME);
      PreferenceUtils.putBoolean(KEY_PRAISED, true);
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtil.show("未找到合适的应用商店");
    }
  }

  public static void requestPermission() {
  }

  /**
   * True only while praise is remotely enabled and the user has not praised this version.
   */
  public static boolean OpenPraise() {
    return RemoteConfig.PRAISE_ENABLE && !PreferenceUtils.getBoolean(KEY_PRAISED, false);
  }

  public static int installType() {
    return RemoteConfig.INSTALL_TYPE;
  }

  public static boolean adEnable() {
    return RemoteConfig.AD_ENABLE;
  }

  /**
   * Reads from the directory PathUtil.getDir(11), the same directory saveToFile writes to.
   */
  public static String readFile(String fileName) {
    String filePath = PathUtil.getDir(11);
    String fullName = PathUtils.join(filePath, fileName);
    return FileUtils.readFileText(fullName);
  }

  /**
   * Returns null when either argument is empty, when the asset cannot be loaded, or on any failure
   * while editing or writing.
   */
  public static String chgJsog(String fileName,String jsonKey, String keyValue) {
    if (StringUtils.isEmpty(jsonKey) || StringUtils.isEmpty(keyValue)) {
      return null;
    }
    if (StringUtils.isEmpty(SPINE_BOY)) {
      InputStream is;
      StringBuilder builder = new StringBuilder();
      try {
        is = App.getContext().getAssets().open(fileName);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        while ((line = reader.readLine()) != null) {
          builder.append(line);
        }
        reader.close();
        SPINE_BOY = builder.toString();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    if (StringUtils.isEmpty(SPINE_BOY)) {
      return null;
    }
    try {
      JSONObject jb = new JSONObject(SPINE_BOY);
      // jsonKey is a "|"-separated path of nested objects and keyValue a "|"-separated list of
      // "name:value" pairs; key "a|b" with "x:1|y:2" sets a.b.x and a.b.y to the strings "1" and
      // "2".
      String[] keys = jsonKey.split("\\|");
      String[] values = keyValue.split("\\|");
      JSONObject node = jb;
      for (String key : keys) {
        // getJSONObject throws if a path step is missing or is not an object, and the outer catch
        // turns that into a null result.
        node = node.getJSONObject(key);
      }
      for (String value : values) {
        if (!StringUtils.isEmpty(value)) {
          // Splitting on every colon means only the text between the first and second colon
          // becomes the value; entries with no colon are skipped.
          String[] temp = value.split(":");
          if (temp.length < 2)
            continue;
          node.put(temp[0], temp[1]);
        }
      }
      // The edited JSON goes into the image loader's disk-cache directory, and only the bare file
      // name is returned.
      String pathString = PathUtils.join(ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath(),
        "spineboy.json.out");
      // SPINE_BOY is updated before the write, so the edit persists in memory even if writing the
      // file then fails.
      SPINE_BOY = jb.toString();
      File file = new File(pathString);
      try {
        file.createNewFile();
        FileOutputStream fo = new FileOutputStream(file);
        try {
          fo.write(SPINE_BOY.getBytes());
        } finally {
          fo.close();
        }
      } catch (IOException e) {
        FileUtils.deleteRecursively(pathString);
        return null;
      }
      return "spineboy.json.out";
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * Deletes any existing file first, then creates and writes it anew; getBytes uses the platform
   * default charset.
   */
  public static void saveToFile(String fileName, String value) {
    String filePath = PathUtil.getDir(11);
    String fullName = PathUtils.join(filePath, fileName);
    File f = new File(fullName);
    if (f != null && FileUtils.isFileExists(f.getPath())) {
      FileUtils.deleteRecursively(fullName);
    }
    f = new File(fullName);
    try {
      f.createNewFile();
      FileOutputStream fo = new FileOutputStream(f);
      try {
        fo.write(value.getBytes());
      } finally {
        fo.close();
      }
    } catch (IOException e) {
      // On a write error the file is deleted; the method returns normally either way.
      FileUtils.deleteRecursively(fullName);
    }
  }

  /**
   * Disk-only caching, so a prefetch started by getImgLocalPath lands where the later DiskCache
   * lookup can find it.
   */
  private static DisplayImageOptions mDefaultOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
    .cacheOnDisk(true).build();

  /**
   * Returns just the cached file's name when the URL is already on disk; otherwise it starts an
   * asynchronous load with no listener and returns null, so the name is only available on a later
   * call.
   */
  public static String getImgLocalPath(String url) {
    File thumbFile;
    DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
    if (diskCache != null) {
      thumbFile = diskCache.get(url);
      if (thumbFile != null && thumbFile.exists()) {
        return thumbFile.getName();
      }
    }
    ImageLoader.getInstance().loadImage(url, mDefaultOptions, null);
    return null;
  }

  public static boolean IsAppInstalled(String packageName) {
    // Returns true for any package when the channel equals "hht", whatever is installed.
    return AppInstallChecker.isAppInstalledCompat(AppActivity.Instance, packageName) || "hht".equals(DuoVideoLib.UMENG_CHANNEL);
  }

  public static void UmengEvent(String event) {
    EventStats.onEvent(AppActivity.Instance, event);
  }

  public static void UmengEvent(String event, String label) {
    EventStats.onEventWithLabel(AppActivity.Instance, event, label);
  }

  public static void saveImage(String bitName) {
    if (StringUtils.isEmpty(bitName)) {
      return;
    }
    // For "/sdcard/a/b.png" the title becomes "/b.png", because substring starts at the last slash
    // itself.
    String fileName = bitName.substring(bitName.lastIndexOf("/"));
    try {
      // /mnt/sdcard/xx/xxx
      MediaStore.Images.Media.insertImage(App.getContext().getContentResolver(), bitName, fileName, null);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    // The scan broadcast for the original path is sent even when the insert above failed.
    App.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + bitName)));
  }

  public static void startFeedbackActivity() {
    Intent intent = new Intent(App.getContext(), FeedbackActivity.class);
    // NEW_TASK is needed because the activity is started from the application context rather than
    // from an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    App.getContext().startActivity(intent);

  }

  public static void startShortVideoActivity() {
    Intent intent = new Intent(AppActivity.Instance, ShortVideoActivity.class);
    AppActivity.Instance.startActivity(intent);
  }

  /**
   * 启动隐私政策
   */
  public static void starPolicyActivity() {
    Intent intent = new Intent(AppActivity.Instance, WebViewActivity.class);
    intent.putExtra("url", ApiEndpoints.local("http://cdn.policyhost.example/policy/privacy_policy_new.html"));
    intent.putExtra("title", "隐私政策");
    AppActivity.Instance.startActivity(intent);
  }

  // 获取当前屏幕尺寸
  public static String getScreenSize() {
    WindowManager wm = (WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE);
    Display defaultDisplay = wm.getDefaultDisplay();
    Point point = new Point();
    // On KitKat and later the real size including system decorations is used; otherwise getSize,
    // which can leave them out.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      defaultDisplay.getRealSize(point);
    } else {
      defaultDisplay.getSize(point);
    }

    // The longer side is always reported as width, so 1080x2340 in portrait yields
    // {"width":2340,"height":1080}.
    if (point.x >= point.y) {
      return "{\"width\":" + point.x + ",\"height\":" + point.y + "}";
    } else {
      return "{\"width\":" + point.y + ",\"height\":" + point.x + "}";
    }
  }

  /**
   * 获取设备宽高比 >= 1.97
   *
   * @return boolean
   */
  public static boolean isFullScreenDevice() {
    boolean ret = false;
    float width;
    float height;

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return ret;
    } else {
      WindowManager wm = (WindowManager) AppActivity.Instance.getSystemService(Context.WINDOW_SERVICE);
      if (null != wm) {
        Display defaultDisplay = wm.getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getRealSize(point);

        if (point.x < point.y) {
          width = point.x;
          height = point.y;
        } else {
          width = point.y;
          height = point.x;
        }

        // Compares the long side over the short side: 1080x2340 gives about 2.17, so true, while
        // 1080x1920 gives about 1.78, so false.
        if (height / width >= 1.97f) {
          ret = true;
        }
      }
    }
    return ret;
  }

  /**
   * 获取app versionCode
   * <p>
   *
   * @return int
   */
  public static int getVersionCode() {
    int versionCode = 0;
    try {
      // ---get the package info---
      PackageManager pm = AppActivity.Instance.getPackageManager();
      PackageInfo pi = pm.getPackageInfo(AppActivity.Instance.getPackageName(), 0);
      // Stays 0 if the lookup fails, since the exception is caught and logged.
      versionCode = pi.versionCode;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return versionCode;
  }

  /*
   * 判断是否有可用的网络
   */
  public static boolean isNetworkConnected() {
    ConnectivityManager cm = (ConnectivityManager) AppActivity.Instance.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo ni = cm.getActiveNetworkInfo();
    // False when there is no active network at all.
    return ni != null ? ni.isAvailable() : false;
  }

  /**
   * 获取网络类型
   */
  public static int getConnectedType() {
    ConnectivityManager cm = (ConnectivityManager) AppActivity.Instance.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo ni = cm.getActiveNetworkInfo();
    if (ni != null && ni.isAvailable()) {
      return ni.getType();
    } else {
      // -1 signals no usable network; otherwise the value is a ConnectivityManager type constant
      // such as TYPE_WIFI.
      return -1;
    }
  }

  /**
   * Android 原生弹窗
   *
   * @param title
   * @param msg
   * @param ok
   * @param callback
   */
  public static void alertDialog(final String title, final String msg, final String ok, final String callback) {
    // Posting to the main looper lets this be called from any thread; the callback string is
    // evaluated only on dismissal, and only if non-empty.
    new Handler(Looper.getMainLooper()).post(new Runnable() {

      @Override
      public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.Instance).setTitle(title).setMessage(msg)
          .setPositiveButton(ok, null);
        AlertDialog dialog = builder.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

          @Override
          public void onDismiss(DialogInterface dialog) {
            if (!TextUtils.isEmpty(callback)) {
              Cocos2dxJavascriptJavaBridge.evalString(callback);
            }
          }
        });
      }
    });
  }

  public static void toast(final String info) {
    AppActivity.Instance.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ToastUtil.show(info);
      }
    });
  }

  /**
   * 判断是否是平板
   *
   * @return
   */
  public static boolean isPad() {
    // Only LARGE or XLARGE screen layouts go on to the ratio check; smaller layouts never count as
    // a pad.
    boolean isTablet = (AppActivity.Instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    boolean isBigTablet = (AppActivity.Instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    if (isTablet || isBigTablet) {
      // 取出屏幕的尺寸
      WindowManager wm = (WindowManager) AppActivity.Instance.getSystemService(Context.WINDOW_SERVICE);
      if (null != wm) {
        // 得到屏幕的宽高
        Display defaultDisplay = wm.getDefaultDisplay();
        float width;
        float height;
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          defaultDisplay.getRealSize(point);
        } else {
          defaultDisplay.getSize(point);
        }

        if (point.x < point.y) {
          width = point.x;
          height = point.y;
        } else {
          width = point.y;
          height = point.x;
        }

        // 宽高比小于1.5时视为平板
        if (height / width < 1.5) {
          return true;
        }
      }
    }
    return false;
  }
}
