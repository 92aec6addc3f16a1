package org.cocos2dx.javascript;

import android.app.Activity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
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
    private Activity shown;
    private final Set<View> created = new HashSet<View>();

    @Test
    public void start() throws Exception {
        LocalServer.start();
        // the device's part for the player screen: its MediaPlayer plays any source, one minute long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shown = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        settle();
        for (String call : System.getProperty("calls", "").trim().split("[\\s,]+")) {
            if (!call.isEmpty()) {
                invoke(call.split(":"));
                settle();
            }
        }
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

    private void invoke(String[] call) throws Exception {
        Class<?> bridge = Class.forName("com.melnodex.child.story.thirdparty.cocos.NativeInteraction");
        for (Method m : bridge.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (m.getName().equals(call[0]) && types.length == call.length - 1) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String v = call[i + 1];
                    args[i] = types[i] == int.class ? Integer.valueOf(v) : types[i] == float.class ? Float.valueOf(v)
                        : types[i] == boolean.class ? Boolean.valueOf(v) : v;
                }
                System.out.println(call[0] + " -> " + m.invoke(null, args));
                return;
            }
        }
        throw new IllegalArgumentException("no NativeInteraction." + call[0] + " with " + (call.length - 1) + " arguments");
    }

    /** Runs the main looper for a while and brings up each activity started meanwhile. */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + Long.getLong("settle", 3000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                shown = Robolectric.buildActivity(type, next).setup().get();
            }
            surfaces(shown.getWindow().getDecorView());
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
