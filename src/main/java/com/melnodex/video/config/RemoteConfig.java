/*
 * Loads app-wide settings into static fields that other code reads directly. fetchConfig applies
 * the JSON text cached in preferences first, so the last known values are in place at once. It
 * then requests fresh config over the network. A response that applies is cached under the same
 * key, and it replaces the earlier values. A request error, or a null result, starts
 * fetchFromBackupIps. That method asks three fixed hosts in turn on a pool thread and keeps the
 * first response that parses. If every source fails, the fields keep their defaults or their
 * cached values.
 */
package com.melnodex.video.config;

import com.melnodex.app.util.PreferenceUtils;
import com.melnodex.core.thread.ThreadPool;
import com.melnodex.core.utils.JsonUtils;
import com.melnodex.app.util.StringUtils;
import com.melnodex.video.http.HttpRequest;
import com.melnodex.video.http.HttpResult;
import com.melnodex.video.request.ApiEndpoints;
import com.melnodex.video.request.RequestCallbacks;
import com.melnodex.video.request.RequestFactory;
import com.melnodex.video.request.RequestTask;

import org.json.JSONObject;

public class RemoteConfig {
    /**
     * These fallback hosts are tried in this order by fetchFromBackupIps.
     */
    public static String DEF_IP_1 = ApiEndpoints.local("http://203.0.113.1");
    public static String DEF_IP_2 = ApiEndpoints.local("http://203.0.113.2");
    public static String DEF_IP_3 = ApiEndpoints.local("http://203.0.113.3");

    /**
     * This is a single shared banner config. Each applied config calls parse on it again, so its
     * blacklist gains entries rather than being replaced.
     */
    public static BannerConfig V_BANNER_CONF = new BannerConfig();

    /**
     * This preference key holds the raw JSON text of the last config that applied. It is read at
     * startup and written after each successful fetch.
     */
    private static final String CONFIG_CACHE_KEY = "DUO_CONFIG_JSON";
    /**
     * 是否开启广告
     */
    public static boolean AD_ENABLE = false;
    /**
     * 是否开启好评
     */
    public static boolean PRAISE_ENABLE = false;
    /**
     * applist
     */
    public static boolean SEND_APP_LIST = false;
    /**
     * 安装类型
     */
    public static int INSTALL_TYPE = 0;

    public static boolean IS_SHOW_BANNER = false;

    public static boolean IS_LOCK_VIDEO = false;
    public static int LOCK_VIDEO_INDEX = 0;

    public static void fetchConfig() {

        String cacheConfig = PreferenceUtils.getString(CONFIG_CACHE_KEY);
        if (!StringUtils.isEmpty(cacheConfig)) {
            // Applying the cache before the request lets readers see the last known settings even
            // if the network never answers.
            applyConfigJson(cacheConfig, true);
        }

        RequestTask task = ApiEndpoints.getConfig();
        RequestFactory.createJsonRequest().executeWithCache(task, new RequestCallbacks.SuccessListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                if(null != json){
                    PreferenceUtils.putString(CONFIG_CACHE_KEY, json.toString());
                    applyConfig(json, true);
                }
            }
        }, true, new RequestCallbacks.ResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject json) {
                //应用配置
               if(!applyConfig(json, false)){
                   fetchFromBackupIps();
               }else {
                   PreferenceUtils.putString(CONFIG_CACHE_KEY, json.toString());

               }
            }

            @Override
            public void onComplete() {
            }
        }, new RequestCallbacks.ErrorListener() {
            @Override
            public void onError(HttpResult result) {
                fetchFromBackupIps();
            }
        });
    }

    private static void fetchFromBackupIps() {
        // HttpRequest.get is called synchronously in the loop, so the work runs on a pool thread
        // and not on the caller's thread.
        ThreadPool.execute(ThreadPool.ThreadType.IMMEDIATELY, new Runnable() {
            @Override
            public void run() {
                String[] ips = new String[]{DEF_IP_1, DEF_IP_2, DEF_IP_3};
                for (int i = 0; i < ips.length; i++) {
                    RequestTask task = ApiEndpoints.getConfigTask(ips[i]);
                    String url = task.getRequestUrl();
                    String response = HttpRequest.get(url);
                    // An empty or unparseable response makes applyConfigJson return false, and the
                    // loop moves to the next host. The first good response is cached and ends the
                    // loop.
                    if(applyConfigJson(response, false)){
                        PreferenceUtils.putString(CONFIG_CACHE_KEY, response);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Returns false for empty text or for text that fails to parse as JSON. Otherwise it returns
     * the result of applyConfig.
     */
    private static boolean applyConfigJson(String configStr, boolean isCache) {
        if (!StringUtils.isEmpty(configStr)) {
            try {
                JSONObject json = new JSONObject(configStr);
                return applyConfig(json, isCache);
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Overwrites every listed static field whenever the object is non-null. Absent keys therefore
     * reset fields to the defaults given here rather than keeping earlier values. It returns true
     * for any non-null object.
     */
    private static boolean applyConfig(JSONObject json, boolean isCache) {
        if (null != json) {
            AD_ENABLE = 1 == JsonUtils.getInt(json, "adEnable", 0);
            // Unlike the other flags, praise defaults to 1, so a config without this key turns
            // praise on.
            PRAISE_ENABLE = 1 == JsonUtils.getInt(json, "praise", 1);
            SEND_APP_LIST = 1 == JsonUtils.getInt(json, "applist", 0);
            INSTALL_TYPE = JsonUtils.getInt(json, "installtype", 0);
            // Read as a JSON boolean, while the flags above are read as 0/1 integers.
            IS_SHOW_BANNER = JsonUtils.getBoolean(json,"showbanner",false);

            JSONObject  jsonChildlock = JsonUtils.getJSONObject(json,"videolock");
            IS_LOCK_VIDEO = 1 == JsonUtils.getInt(jsonChildlock,"enable",0);
            LOCK_VIDEO_INDEX = JsonUtils.getInt(jsonChildlock,"skip",0);

            JSONObject vbanner = JsonUtils.getJSONObject(json, "vbanner");
            // When the vbanner key is absent, the banner config keeps its previous values.
            if (null != vbanner) {
                V_BANNER_CONF.parse(vbanner);
            }
            return true;
        } else {
            return false;
        }
    }
}
