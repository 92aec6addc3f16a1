package com.melnodex.device;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.content.pm.*;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;

import static com.melnodex.device.AppInstallChecker.*;
import static com.melnodex.device.SimOperator.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs pkg with a launcher activity. */
    public static void install(Context context, String pkg) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void installsApkThroughTheFileProvider() throws Exception {
        File apk = new File(app.getExternalFilesDir("3"), "game.apk");
        apk.createNewFile();
        installApk(apk);
        Intent intent = next();
        assertEquals("content://com.melnodex.child.story.cameraprovider/external_files/3/game.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertNotEquals(0, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void opensUrlsStorePagesAndInstalledApps() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        openUrl(activity, "http://a.cn/b");
        assertEquals("http://a.cn/b", next().getDataString());
        openAppMarket(activity);
        assertEquals("market://details?id=com.melnodex.child.story", next().getDataString());
        openAppMarketById("a.b");
        assertEquals("market://details?id=a.b", next().getDataString());
        String game = "com.melnodex.games.dragon";
        launchApp(game);
        assertNull(next());
        assertFalse(isAppInstalled(game));
        install(app, game);
        assertTrue(isAppInstalledCompat(app, game));
        launchApp(game);
        assertEquals(game + ".Main", next().getComponent().getClassName());
    }

    @Test
    public void developerSettingsAndSoftInput() {
        assertFalse(isAlwaysFinishActivities());
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 1);
        assertTrue(isAlwaysFinishActivities());
        openDevelopmentSettings();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, next().getAction());
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        View edit = new View(activity);
        ShadowInputMethodManager imm = shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        toggleSoftInput(activity, edit);
        assertTrue(imm.isSoftInputVisible());
        hideSoftInput(activity, edit);
        assertFalse(imm.isSoftInputVisible());
    }

    @Test
    public void readsSimOperator() {
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setSimState(TelephonyManager.SIM_STATE_READY);
        loadSimInfo(app);
        assertTrue(isOperator(OperatorType.CMCC) && !isOperatorStrict(OperatorType.CMCC, true));
        tm.setSimOperator("46011");
        loadSimInfo(app);
        assertTrue(!isOperator(OperatorType.CMCC) && isOperatorStrict(OperatorType.CTCC, true));
        tm.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        loadSimInfo(app);
        assertFalse(isOperator(OperatorType.CTCC));
    }

    @Test
    public void showsLongToast() {
        ToastUtil.showLong("long");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("long", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
