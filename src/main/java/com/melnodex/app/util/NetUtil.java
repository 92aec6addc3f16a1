package com.melnodex.app.util;

import com.melnodex.app.AppContext;
import com.melnodex.video.constant.NetworkUtils;

/**
 * Network state, on the application's context.
 */
public class NetUtil {

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkConnected(AppContext.getApplication());
    }

    public static boolean isMobileNetwork() {
        return isNetworkAvailable() && !NetworkUtils.isWifiConnected(AppContext.getApplication());
    }

    public static int getNetworkType() {
        return NetworkUtils.getNetworkType(AppContext.getApplication());
    }
}
