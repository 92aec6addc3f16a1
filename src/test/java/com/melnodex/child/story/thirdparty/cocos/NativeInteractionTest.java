package com.melnodex.child.story.thirdparty.cocos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnodex.video.config.RemoteConfig;
import com.melnodex.video.ui.activity.ShortVideoActivity;
import com.melnodex.video.ui.activity.VideoListActivity;
import com.melnodex.video.ui.activity.VideoPlayActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.FeedbackActivity;
import org.cocos2dx.javascript.WebViewActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's bridge calls, made on a started AppActivity as the game's script makes them. */
@RunWith(RobolectricTestRunner.class)
public class NativeInteractionTest {
    private AppActivity activity;
    private ShadowApplication app;

    @Before
    public void startGame() throws Exception {
        LocalServer.start();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void screensOpenWithTheirExtras() {
        NativeInteraction.PlayVideo();
        assertEquals(VideoListActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        NativeInteraction.PlayVideoById(101);
        Intent play = app.getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(101, play.getIntExtra("cid", 0));
        NativeInteraction.startShortVideoActivity();
        assertEquals(ShortVideoActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        NativeInteraction.startFeedbackActivity();
        assertEquals(FeedbackActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        NativeInteraction.starPolicyActivity();
        Intent policy = app.getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, policy).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("隐私政策", ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals(System.getProperty("duovideo.api.base") + "/policy/privacy_policy_new.html",
                shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl());
    }

    @Test
    public void bannerFollowsTheConfigAndAdIdThePackage() {
        assertEquals("10010", NativeInteraction.getAdId());
        FrameLayout root = (FrameLayout) activity.findViewById(android.R.id.content);
        ViewGroup game = (ViewGroup) root.getChildAt(0);
        RemoteConfig.AD_ENABLE = false;
        NativeInteraction.showADBanner(true, 100, 50);
        idle();
        assertFalse(NativeInteraction.adEnable());
        assertEquals(0, game.getChildCount());
        RemoteConfig.AD_ENABLE = RemoteConfig.V_BANNER_CONF.enabled = true;
        try {
            NativeInteraction.showADBanner(true, 100, 50);
            idle();
            View banner = game.getChildAt(0);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertEquals(100, lp.leftMargin);
            assertEquals(50, lp.topMargin);
            NativeInteraction.showADBanner(true, 0.5f, 0.25f);
            idle();
            assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 2, lp.leftMargin);
            assertEquals(activity.getResources().getDisplayMetrics().heightPixels / 4, lp.topMargin);
            NativeInteraction.showADBanner(false, 0, 0);
            idle();
            assertEquals(View.GONE, banner.getVisibility());
        } finally {
            RemoteConfig.AD_ENABLE = RemoteConfig.V_BANNER_CONF.enabled = false;
        }
    }

    @Test
    public void storeCallsOpenTheStoreAndPraiseIsRemembered() {
        RemoteConfig.PRAISE_ENABLE = true;
        NativeInteraction.OpenMarket("com.other.game");
        assertEquals("market://details?id=com.other.game", app.getNextStartedActivity().getDataString());

        app.checkActivities(true);
        NativeInteraction.Praise();
        idle();
        assertEquals("未找到合适的应用商店", ShadowToast.getTextOfLatestToast());
        assertTrue(NativeInteraction.OpenPraise());
        app.checkActivities(false);
        NativeInteraction.Praise();
        assertEquals("market://details?id=" + activity.getPackageName(), app.getNextStartedActivity().getDataString());
        assertFalse(NativeInteraction.OpenPraise());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gameFilesAndImagesAreKept() throws Exception {
        NativeInteraction.saveToFile("save.json", "{\"level\":12}");
        NativeInteraction.saveToFile("save.json", "{\"level\":3}");
        assertEquals("{\"level\":3}", NativeInteraction.readFile("save.json"));

        assertNull(NativeInteraction.chgJsog("spineboy.json", "", "color:ff0000ff"));
        assertEquals("spineboy.json.out", NativeInteraction.chgJsog("spineboy.json", "skins|default|head|head", "color:ff0000ff|x"));
        File out = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "spineboy.json.out");
        String json = new String(java.nio.file.Files.readAllBytes(out.toPath()), "UTF-8");
        assertTrue(json, json.contains("\"head\":{\"width\":80,\"height\":80,\"color\":\"ff0000ff\"}"));

        final String url = System.getProperty("duovideo.api.base") + "/img/7.png";
        assertNull(NativeInteraction.getImgLocalPath(url));
        LocalServer.await(() -> NativeInteraction.getImgLocalPath(url) != null);
        assertEquals(ImageLoader.getInstance().getDiskCache().get(url).getName(), NativeInteraction.getImgLocalPath(url));

        File picture = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream png = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        NativeInteraction.saveImage(picture.getPath());
        Intent scan = app.getBroadcastIntents().get(app.getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + picture.getPath(), scan.getDataString());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void deviceCallsGiveTheDevicesValues() throws Exception {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        assertEquals("{\"width\":" + Math.max(size.x, size.y) + ",\"height\":" + Math.min(size.x, size.y) + "}", NativeInteraction.getScreenSize());
        assertTrue(NativeInteraction.isPad());
        assertFalse(NativeInteraction.isFullScreenDevice());
        assertEquals(1604, NativeInteraction.getVersionCode());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        assertTrue(NativeInteraction.isNetworkConnected());
        assertEquals(network.getType(), NativeInteraction.getConnectedType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NativeInteraction.isNetworkConnected());
        assertEquals(-1, NativeInteraction.getConnectedType());

        assertFalse(NativeInteraction.IsAppInstalled("com.other.game"));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        shadowOf(activity.getPackageManager()).installPackage(other);
        assertTrue(NativeInteraction.IsAppInstalled("com.other.game"));
    }

    @Test
    public void dialogToastAndEventsReachTheirTargets() {
        NativeInteraction.alertDialog("Title", "Message", "OK", "game.onAlertClosed()");
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        assertFalse(logged("Cocos2dxJavascriptJavaBridge").contains("game.onAlertClosed()"));
        dialog.dismiss();
        idle();
        assertTrue(logged("Cocos2dxJavascriptJavaBridge").contains("game.onAlertClosed()"));

        NativeInteraction.toast("Well done");
        idle();
        assertEquals("Well done", ShadowToast.getTextOfLatestToast());

        NativeInteraction.UmengEvent("level_done");
        NativeInteraction.UmengEvent("level_done", "3");
        assertTrue(logged("EventStats").containsAll(java.util.Arrays.asList("event level_done", "event level_done 3")));
    }
}
