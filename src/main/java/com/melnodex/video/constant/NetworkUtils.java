/*
 * Static queries about the device and its network: connection state and kind, local IPv4 address,
 * carrier class, device and subscriber ids, app name and tablet size, plus openLink. Several
 * methods read DuoVideoLib.CONTEXT instead of the context passed in, so it must be set before they
 * run. Ids fall back when permission or data is missing. getDeviceId uses getUniqueId, which
 * prefers a 16-character DuoVideoLib.ANDROID_ID and otherwise a random id. That id is kept in the
 * static uniqueId for the life of the process.
 */
package com.melnodex.video.constant;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.melnodex.device.AppInstallChecker;
import com.melnodex.app.util.EventLogger;
import com.melnodex.app.util.StringUtils;
import com.melnodex.channel.LinkHandler;
import com.melnodex.video.DuoVideoLib;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Random;

public class NetworkUtils {
    /**
     * Wi-Fi (100) and generic mobile (101) are kept apart from the generation codes, whose values
     * equal their generation numbers 2 to 5.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 100;
    public static final int NETWORK_MOBILE = 101;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_5G = 5;

    /**
     * An empty link does nothing. If the install check passes, the app is launched; otherwise
     * LinkHandler opens the link and EventLogger records it.
     */
    static public void openLink(Context context, String link) {
        if (StringUtils.isEmpty(link)) {
            return;
        }
        if (AppInstallChecker.isAppInstalledCompat(context, link)) {
            AppInstallChecker.launchApp(link);
        } else {
            LinkHandler.getInstance().open(context, link);
            EventLogger.log(link);
        }
    }

    public static String getAppName(Context context) {
        String appName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            // If the label is plain text, labelRes is 0 and getString throws
            // Resources.NotFoundException, so the catch returns DuoVideoLib.PACKAGE_NAME instead.
            int appnameRes = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            appName = context.getResources().getString(appnameRes);
        } catch (Exception e) {
            e.printStackTrace();
            appName = DuoVideoLib.PACKAGE_NAME;
        }
        return appName;
    }

    public static String getDeviceId(Context context) {
        String devId = null;
        // The permission is checked against DuoVideoLib.CONTEXT, while the TelephonyManager comes
        // from the context passed in.
        int permissionCheck = ContextCompat.checkSelfPermission(DuoVideoLib.CONTEXT, Manifest.permission.READ_PHONE_STATE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED
                ) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            devId = tm.getDeviceId();
        }
        // If permission is missing or the id comes back null, the result falls to getUniqueId, so
        // it is not null.
        return devId != null ? devId : getUniqueId();

    }

    static public boolean isTablet() {
        // Masks the size bits of screenLayout; only LARGE and XLARGE count as a tablet, so SMALL,
        // NORMAL and UNDEFINED give false.
        boolean x_large = ((DuoVideoLib.CONTEXT.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((DuoVideoLib.CONTEXT.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        if (x_large || large) {
            return true;
        } else {
            return false;
        }
    }

    public static String getImsi(Context context) {
        // The result is never null: it is an empty string when permission is missing, when the
        // subscriber id is null, or when any exception is caught.
        String imsi = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int permissionCheck = ActivityCompat.checkSelfPermission(DuoVideoLib.CONTEXT, Manifest.permission.READ_PHONE_STATE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                imsi = tm.getSubscriberId();
                if (imsi == null) {
                    imsi = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            imsi = "";
        }
        return imsi;
    }

    /***
     * 0--SIM not ready
     * 1--china mobile
     * 2--china telecom
     * 3--china unicom
     * 99--unknown operator
     * **/
    public static int getOperatorType() {
        // Works in two steps. The SIM operator code is first mapped to an index 0 to 8, and the
        // indices are then grouped in threes into the return codes listed above. For example,
        // "46002" gives index 1 and returns 1, "46003" gives index 6 and returns 2, and an
        // unlisted code gives -1 and returns 99.
        int ret;
        TelephonyManager telephonyManager = (TelephonyManager) DuoVideoLib.CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);
        int sim_state = telephonyManager.getSimState();

        // Any SIM state other than READY returns 0 without reading the operator.
        if (sim_state == TelephonyManager.SIM_STATE_READY) {
            String operator = telephonyManager.getSimOperator();
            int ope;

            switch (operator) {
                case "46000":       //中国移动
                    ope = 0;
                    break;
                case "46002":
                    ope = 1;
                    break;
                case "46004":
                    ope = 2;
                    break;
                case "46001":       //中国联通
                    ope = 3;
                    break;
                case "46006":
                    ope = 4;
                    break;
                case "46009":
                    ope = 5;
                    break;
                case "46003":       //中国电信
                    ope = 6;
                    break;
                case "46005":
                    ope = 7;
                    break;
                case "46011":
                    ope = 8;
                    break;
                default:
                    ope = -1;
                    break;
            }

            switch (ope) {
                case 0:
                case 1:
                case 2:
                    ret = 1;
                    break;
                case 3:
                case 4:
                case 5:
                    ret = 3;
                    break;
                case 6:
                case 7:
                case 8:
                    ret = 2;
                    break;
                default:
                    ret = 99;
            }
        } else {
            ret = 0;
        }
        return ret;
    }

    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            // No ConnectivityManager, no active network, or an unavailable one all give
            // NETWORK_NONE.
            return NETWORK_NONE;
        } else {
            NetworkInfo netinfo = connectivityManager.getActiveNetworkInfo();
            if (netinfo == null || !netinfo.isAvailable()) {
                return NETWORK_NONE;
            }
            // Wi-Fi is checked first, and CONNECTING also counts, so a link that is still being
            // set up reports NETWORK_WIFI.
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) {
                NetworkInfo.State state = wifiInfo.getState();
                if ((state != null) && ((state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING))) {
                    return NETWORK_WIFI;
                }
            }
            // may be mobile
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Reached when a network is active but Wi-Fi is neither connected nor connecting, so
            // an active network of another kind also ends up here. The radio type then picks the
            // generation. NETWORK_TYPE_UNKNOWN and any unlisted type give NETWORK_MOBILE.
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NETWORK_2G;
                case TelephonyManager.NETWORK_TYPE_UMTS: //3G
                case TelephonyManager.NETWORK_TYPE_EVDO_0: //3G
                case TelephonyManager.NETWORK_TYPE_EVDO_A: //3G
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B: //3G
                case TelephonyManager.NETWORK_TYPE_EHRPD: //3G
                case TelephonyManager.NETWORK_TYPE_HSPAP: //3G
                    return NETWORK_3G;
                case TelephonyManager.NETWORK_TYPE_LTE: //4G
                    return NETWORK_4G;
                case TelephonyManager.NETWORK_TYPE_NR: //5G
                    return NETWORK_5G;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    return NETWORK_MOBILE;
            }
        }
    }


    static public boolean isNetworkConnected(Context context) {
        // 网络环境正常情况
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            // Returns true only when the active network reports isConnected and its state is also
            // CONNECTED; anything else gives false.
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    static public synchronized boolean isWifiConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null) {
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            if (networkInfo != null) {
                int netType = networkInfo.getType();
                // Ethernet counts the same as Wi-Fi here. Any other active type, such as mobile,
                // returns false even when it is connected.
                if (netType == ConnectivityManager.TYPE_WIFI || netType == ConnectivityManager.TYPE_ETHERNET) {
                    return networkInfo.isConnected();
                }
            }
        }
        return false;
    }

    public static String getIpAddress(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    // Returns the first non-loopback IPv4 address in enumeration order across all
                    // interfaces, not just the mobile one.
                    for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = (NetworkInterface) en.nextElement();
                        for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();
                // WifiInfo gives the address as an int, which formatIpAddress turns into dotted
                // text.
                return formatIpAddress(ipAddress);
            }
        }
        // Fallback when there is no connected network, the type is neither mobile nor Wi-Fi, no
        // address was found, or the interface scan failed.
        return "0.0.0.1";
    }

    public static String formatIpAddress(int ipAdress) {
        return (ipAdress & 0xFF) + "." + ((ipAdress >> 8) & 0xFF) + "."
                + ((ipAdress >> 16) & 0xFF) + "." + (ipAdress >> 24 & 0xFF);
    }

    /**
     * Created on first need by getUniqueId and kept in memory for the process only.
     */
    private static String uniqueId;

    public static String getUniqueId() {
        String ret = null;
        // ANDROID_ID is used only when it is exactly 16 characters; null or any other length falls
        // back to the random id.
        if (DuoVideoLib.ANDROID_ID != null && DuoVideoLib.ANDROID_ID.length() == 16) {
            ret = DuoVideoLib.ANDROID_ID;
        } else {
            // Generated once, so later calls in the same process return the same value.
            if (uniqueId == null) {
                uniqueId = randomString(16);
            }
            ret = uniqueId;
        }
        return ret;
    }

    public static String randomString(int count) {
        Random random = new Random();
        String sources = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuffer flag = new StringBuffer();
        for (int j = 0; j < count; j++) {
            // Each position is drawn evenly from the 36 letters and digits using a new Random made
            // on each call; count 0 gives an empty string.
            flag.append(sources.charAt(random.nextInt(sources.length())));
        }
        return flag.toString();
    }

}
