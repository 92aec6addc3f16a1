package com.melnodex.video.constant;

import android.Manifest;
import android.app.*;
import android.content.Context;
import android.net.*;
import android.net.wifi.*;
import android.telephony.TelephonyManager;

import com.melnodex.video.DuoVideoLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.net.InetAddress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void reportsNetworkTypeAndIpAddress() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        tm.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(NetworkUtils.NETWORK_4G, NetworkUtils.getNetworkType(app));
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI));
        assertEquals(NetworkUtils.NETWORK_WIFI, NetworkUtils.getNetworkType(app));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        wifi.setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("192.168.1.20", NetworkUtils.getIpAddress(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(NetworkUtils.NETWORK_NONE, NetworkUtils.getNetworkType(app));
    }

    @Test
    public void readsOperatorAndImsi() {
        tm.setSimState(TelephonyManager.SIM_STATE_READY);
        String[] codes = {"46004", "46009", "46011", "46099"};
        int[] types = {1, 3, 2, 99};
        for (int i = 0; i < codes.length; i++) {
            tm.setSimOperator(codes[i]);
            assertEquals(codes[i], types[i], NetworkUtils.getOperatorType());
        }
        tm.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(0, NetworkUtils.getOperatorType());
        tm.setSubscriberId("46011012");
        assertEquals("", NetworkUtils.getImsi(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("46011012", NetworkUtils.getImsi(app));
    }

    @Test
    public void theUniqueIdStaysTheSameWithoutAnAndroidId() {
        String androidId = DuoVideoLib.ANDROID_ID;
        DuoVideoLib.ANDROID_ID = null;
        assertEquals(NetworkUtils.getUniqueId(), NetworkUtils.getUniqueId());
        DuoVideoLib.ANDROID_ID = androidId;
    }
}
