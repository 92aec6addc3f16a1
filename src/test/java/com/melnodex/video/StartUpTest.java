package com.melnodex.video;

import android.content.Context;
import android.net.ConnectivityManager;

import com.melnodex.app.util.PreferenceUtils;
import com.melnodex.video.config.RemoteConfig;
import com.melnodex.video.data.cache.CacheManager;
import com.melnodex.video.request.ApiEndpoints;
import com.melnodex.video.request.RequestCallbacks;
import com.melnodex.video.request.RequestFactory;
import com.melnodex.video.request.RequestTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;

import standin.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private static final String DEAD = "http://127.0.0.1:1";
    private final AtomicReference<JSONObject> cached = new AtomicReference<JSONObject>();
    private final AtomicReference<JSONObject> fetched = new AtomicReference<JSONObject>();

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        RemoteConfig.INSTALL_TYPE = 0;
        RemoteConfig.SEND_APP_LIST = false;
        PreferenceUtils.remove("DUO_CONFIG_JSON");
        CacheManager.getInstance().remove("HTTP_CACHE", ApiEndpoints.getConfig().getUrl());
    }

    @Test
    public void initAppliesTheServersConfigOpensTheDatabaseAndKeepsTheDeviceId() throws Exception {
        ReflectionHelpers.setStaticField(DuoVideoLib.class, "inited", false);
        assertTrue(DuoVideoLib.init(RuntimeEnvironment.getApplication()));
        LocalServer.await(() -> RemoteConfig.INSTALL_TYPE == 1);
        assertTrue(RemoteConfig.SEND_APP_LIST);
        assertEquals(3, RemoteConfig.LOCK_VIDEO_INDEX);
        assertNotNull(PreferenceUtils.getString("DUO_CONFIG_JSON"));
        assertNotNull(DuoVideoLib.mDaoSession.getVideoAlbumDao());
        String id = DuoVideoLib.DEVICE_ID;
        assertFalse(id.isEmpty());
        ReflectionHelpers.setStaticField(DuoVideoLib.class, "inited", false);
        DuoVideoLib.DEVICE_ID = null;
        DuoVideoLib.init(RuntimeEnvironment.getApplication());
        assertEquals(id, DuoVideoLib.DEVICE_ID);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("UMENG_APPKEY");
        ReflectionHelpers.setStaticField(DuoVideoLib.class, "inited", false);
        assertTrue(DuoVideoLib.init(app));
    }

    @Test
    public void theStoredConfigIsAppliedWhenTheServersAreDown() throws Exception {
        String host = ApiEndpoints.BASE_HOST;
        String[] backups = {RemoteConfig.DEF_IP_1, RemoteConfig.DEF_IP_2, RemoteConfig.DEF_IP_3};
        ApiEndpoints.BASE_HOST = RemoteConfig.DEF_IP_1 = RemoteConfig.DEF_IP_2 = RemoteConfig.DEF_IP_3 = DEAD;
        try {
            PreferenceUtils.putString("DUO_CONFIG_JSON", "{\"installtype\":7,\"applist\":1}");
            RemoteConfig.fetchConfig();
            assertEquals(7, RemoteConfig.INSTALL_TYPE);
            Thread.sleep(300);
            LocalServer.await(() -> true);
            assertEquals(7, RemoteConfig.INSTALL_TYPE);
        } finally {
            ApiEndpoints.BASE_HOST = host;
            RemoteConfig.DEF_IP_1 = backups[0];
            RemoteConfig.DEF_IP_2 = backups[1];
            RemoteConfig.DEF_IP_3 = backups[2];
        }
    }

    @Test
    public void aFreshCacheAnswersWithoutTheNetworkAndAnExpiredOneIsFetchedAgain() throws Exception {
        RequestTask task = ApiEndpoints.getAlbumList(26, 0, 30);
        CacheManager.getInstance().remove("HTTP_CACHE", task.getUrl());
        request(task);
        LocalServer.await(() -> fetched.get() != null);
        assertNull(cached.get());
        assertEquals(30, fetched.get().getJSONArray("list").length());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        fetched.set(null);
        request(task);
        LocalServer.await(() -> cached.get() != null);
        assertEquals(30, cached.get().getJSONArray("list").length());

        shadowOf(cm).setActiveNetworkInfo(network);
        CacheManager.getInstance().saveBytes("HTTP_CACHE", -1, 2, task.getUrl(), "{\"list\":[]}".getBytes());
        cached.set(null);
        request(task);
        LocalServer.await(() -> fetched.get() != null);
        assertNull(cached.get());
        assertEquals(30, fetched.get().getJSONArray("list").length());
    }

    private void request(RequestTask task) {
        RequestFactory.createJsonRequest().executeWithCache(task, new RequestCallbacks.SuccessListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                cached.set(response);
            }
        }, true, new RequestCallbacks.EmptyResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject response) {
                fetched.set(response);
            }
        }, null);
    }
}
