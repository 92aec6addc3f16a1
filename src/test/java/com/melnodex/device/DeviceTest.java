package com.melnodex.device;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs a package with a launcher activity on the shadowed package manager. */
    public static void install(Context context, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(context.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void installsApkThroughTheFileProvider() throws Exception {
        File apk = new File(app.getExternalFilesDir("3"), "game.apk");
        assertTrue(apk.createNewFile());
        AppInstallChecker.installApk(apk);
        Intent intent = next();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://com.melnodex.child.story.cameraprovider/external_files/3/game.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertNotEquals(0, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        AppInstallChecker.installApk(new File(apk.getParent(), "missing.apk"));
        assertNull(next());
    }

    @Test
    public void opensUrlsAndStorePages() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AppInstallChecker.openUrl(activity, "https://example.com/a");
        assertEquals("https://example.com/a", next().getDataString());
        AppInstallChecker.openUrl(activity, "");
        AppInstallChecker.openAppMarket(activity);
        assertEquals("market://details?id=com.melnodex.child.story", next().getDataString());
        AppInstallChecker.openAppMarketById("com.melnodex.bblearn");
        assertEquals("market://details?id=com.melnodex.bblearn", next().getDataString());
        assertNull(next());
    }

    @Test
    public void launchesOnlyInstalledApps() {
        install(app, "com.melnodex.games.dragon");
        assertTrue(AppInstallChecker.isAppInstalled("com.melnodex.games.dragon"));
        assertTrue(AppInstallChecker.isAppInstalledCompat(app, "com.melnodex.games.dragon"));
        assertFalse(AppInstallChecker.isAppInstalled("com.melnodex.games.decorate"));
        assertFalse(AppInstallChecker.isAppInstalled(""));
        AppInstallChecker.launchApp("com.melnodex.games.decorate");
        assertNull(next());
        AppInstallChecker.launchApp("com.melnodex.games.dragon");
        Intent intent = next();
        assertEquals("com.melnodex.games.dragon.Main", intent.getComponent().getClassName());
        assertNotEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void opensDeveloperSettingsAndReadsAlwaysFinish() {
        assertFalse(AppInstallChecker.isAlwaysFinishActivities());
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 1);
        assertTrue(AppInstallChecker.isAlwaysFinishActivities());
        AppInstallChecker.openDevelopmentSettings();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, next().getAction());
    }

    @Test
    public void togglesAndHidesSoftInput() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        EditText edit = new EditText(activity);
        activity.setContentView(edit);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        AppInstallChecker.toggleSoftInput2(activity, edit);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        AppInstallChecker.hideSoftInput(activity, edit);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void readsSimOperator() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setSimState(TelephonyManager.SIM_STATE_READY);
        tm.setSimOperator("46099");
        SimOperator.loadSimInfo(app);
        assertTrue(SimOperator.isOperator(SimOperator.OperatorType.CMCC));
        assertFalse(SimOperator.isOperatorStrict(SimOperator.OperatorType.CMCC, true));
        tm.setSimOperator("46011");
        tm.setSubscriberId("460110123456789");
        SimOperator.loadSimInfo(app);
        assertEquals(SimOperator.OperatorType.CTCC, SimOperator.getOperator());
        assertEquals("460110123456789", SimOperator.getSubscriberId());
        assertFalse(SimOperator.isOperator(SimOperator.OperatorType.CMCC));
        assertTrue(SimOperator.isOperatorStrict(SimOperator.OperatorType.CTCC, true));
        tm.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        SimOperator.loadSimInfo(app);
        assertFalse(SimOperator.isOperator(SimOperator.OperatorType.CTCC));
    }

    @Test
    public void showsToastsFromAnyThread() throws Exception {
        ToastUtil.showLong("long");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("long", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show2("short");
            }
        });
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("short", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
