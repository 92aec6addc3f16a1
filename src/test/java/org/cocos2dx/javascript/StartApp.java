package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.config.RemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import standin.server.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the host's part only. Robolectric creates App; this launches
 * AppActivity as the launcher would, makes the NativeInteraction calls named in -Dcalls
 * (e.g. "PlayVideo PlayVideoById:101") as the game's script would, runs each started screen,
 * then prints the shown activity with its visible texts and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private ActivityController<? extends Activity> controller;
    private int toasts;
    private final Set<View> created = new HashSet<View>();

    @Test
    public void start() throws Exception {
        LocalServer.start();
        // the device's part for the player screen: its MediaPlayer plays any source, one minute long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(AppActivity.class, launch).setup();
        settle();
        for (String call : System.getProperty("calls", "").trim().split("[\\s,]+")) {
            if (!call.isEmpty()) {
                invoke(call);
                settle();
            }
        }
        Activity shown = controller.get();
        System.out.println("Shown: " + shown.getClass().getName() + (shown.isResumed() ? " (resumed)" : ""));
        System.out.println("DuoVideoLib.init: DEVICE_ID=" + DuoVideoLib.DEVICE_ID + ", database open=" + (DuoVideoLib.mDaoSession != null)
            + ", config adEnable=" + RemoteConfig.AD_ENABLE + " praise=" + RemoteConfig.PRAISE_ENABLE + " applist=" + RemoteConfig.SEND_APP_LIST
            + " installtype=" + RemoteConfig.INSTALL_TYPE + " lockskip=" + RemoteConfig.LOCK_VIDEO_INDEX);
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    /**
     * Name:arg:arg. An int takes a whole number, a float a number with a point; a colon in the last
     * string argument stays in it when no method takes the parts as they are.
     */
    private void invoke(String text) throws Exception {
        Class<?> bridge = Class.forName("com.melnodex.child.story.thirdparty.cocos.NativeInteraction");
        String[] call = text.split(":");
        for (int pass = 0; pass < 2; pass++) {
            for (Method m : bridge.getMethods()) {
                Class<?>[] types = m.getParameterTypes();
                String[] parts = pass == 0 ? call : text.split(":", types.length + 1);
                if (!m.getName().equals(call[0]) || parts.length != types.length + 1) {
                    continue;
                }
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length && args != null; i++) {
                    String v = parts[i + 1];
                    boolean number = v.matches("-?\\d+(\\.\\d*)?");
                    args[i] = types[i] == int.class ? (number && !v.contains(".") ? Integer.valueOf(v) : null)
                        : types[i] == float.class ? (number && v.contains(".") ? Float.valueOf(v) : null)
                        : types[i] == boolean.class ? Boolean.valueOf(v) : v;
                    if (args[i] == null) {
                        args = null;
                    }
                }
                if (args != null) {
                    System.out.println(call[0] + " -> " + m.invoke(null, args));
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no NativeInteraction." + text);
    }

    /**
     * Runs the main looper for a while, its clock moving on with the time waited, and brings up each
     * activity started meanwhile, pausing the one it covers before and stopping it after; prints each
     * intent started for another app, each toast, and each dialog, which it then closes with OK.
     */
    private void settle() throws Exception {
        long last = System.currentTimeMillis();
        long end = last + Long.getLong("settle", 3000);
        while (last < end) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                System.out.println("Started: " + next.getAction() + " " + next.getDataString());
            } else if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                controller.pause();
                ActivityController<? extends Activity> covered = controller;
                controller = Robolectric.buildActivity(type, next).setup();
                covered.stop();
            }
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
                toasts = ShadowToast.shownToastCount();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                System.out.println("Dialog:");
                printTexts(dialog.getWindow().getDecorView());
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            surfaces(controller.get().getWindow().getDecorView());
            Thread.sleep(20);
        }
    }

    /** The device's part: the surface of each SurfaceView shown comes up. */
    private void surfaces(View view) {
        if (view instanceof SurfaceView && view.isShown() && created.add(view)) {
            for (SurfaceHolder.Callback cb : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                cb.surfaceCreated(((SurfaceView) view).getHolder());
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            surfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
