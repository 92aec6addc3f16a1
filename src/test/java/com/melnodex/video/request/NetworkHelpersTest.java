package com.melnodex.video.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.melnodex.base.io.StreamUtils;
import com.melnodex.video.data.cache.CacheManager;
import com.melnodex.video.http.HttpResult;
import com.melnodex.video.http.HttpUtil;
import com.melnodex.video.parser.JsonParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import standin.server.LocalServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelpersTest {
    private static final String BASE = System.getProperty("duovideo.api.base");

    static class Calls implements RequestCallbacks.SuccessListener<JSONObject>,
            RequestCallbacks.ResultListener<JSONObject>, RequestCallbacks.ErrorListener {
        final List<String> seen = new Vector<String>();

        void note(String call) { seen.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "worker ") + call); }
        public void onSuccess(JSONObject json) { note("cache " + json.optInt("curpid")); }
        public void onResult(JSONObject json) { note("result " + json.optInt("curpid")); }
        public void onComplete() { note("complete"); }
        public void onError(HttpResult error) { note("error " + error.errorMessage); }
    }

    @Test
    public void executeFormsAnswerFromTheNetworkAndTheCache() throws Exception {
        LocalServer.start();
        RequestTask task = ApiEndpoints.getChannelList(102, 0, 5);
        CacheManager.getInstance().remove("HTTP_CACHE", task.getUrl());
        Calls plain = new Calls();
        RequestFactory.createJsonRequest().execute(task, plain, plain);
        LocalServer.await(() -> plain.seen.size() == 2);
        assertEquals(Arrays.asList("complete", "result 102"), plain.seen);

        Calls cached = new Calls();
        RequestFactory.createJsonRequest().executeWithCallback(task, cached, cached, cached);
        LocalServer.await(() -> cached.seen.size() == 3);
        assertEquals(Arrays.asList("cache 102", "complete", "result 102"), cached.seen);

        Calls ignoring = new Calls();
        RequestFactory.createJsonRequest().executeWithRunMode(task, ignoring, false, ignoring, ignoring, true, false);
        LocalServer.await(() -> ignoring.seen.size() == 2);
        assertEquals(Arrays.asList("worker complete", "worker result 102"), ignoring.seen);
    }

    @Test
    public void syncRequestsReportCancelBadDataFailureAndNoNetwork() throws Exception {
        LocalServer.start();
        Calls canceled = new Calls();
        DuoRequest<JSONObject, JsonParser> request = RequestFactory.createJsonRequest();
        request.cancel();
        request.executeSync(ApiEndpoints.getHomeList(), null, false, canceled, canceled, false);
        assertEquals(Arrays.asList("complete"), canceled.seen);

        RequestTask task = new RequestTask();
        task.setUrl("stale");
        CacheManager.getInstance().saveString("HTTP_CACHE", -1, 2, "stale", "{\"curpid\":7}");
        for (String[] c : new String[][]{{"/policy/privacy_policy_new.html", "数据解析错误"}, {"/missing", "Not Found"}}) {
            Calls calls = new Calls();
            task.setRequestUrl(BASE + c[0]);
            RequestFactory.createJsonRequest().executeSync(task, calls, false, calls, calls, false);
            assertEquals(Arrays.asList("complete", "cache 7", "error " + c[1]), calls.seen);
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Calls offline = new Calls();
        RequestFactory.createJsonRequest().executeSync(task, offline, false, offline, offline, false);
        assertEquals(Arrays.asList("complete", "cache 7", "error Network is not avaliable"), offline.seen);
    }

    @Test
    public void fetchesTextAndBytesAndPostsAForm() throws Exception {
        LocalServer.start();
        assertTrue(HttpUtil.fetchText(BASE + "/baby/game.php?act=getconf").contains("\"adEnable\""));
        assertNull(HttpUtil.fetchText(BASE + "/missing"));
        assertEquals("PNG", new String(HttpUtil.fetchBytes(BASE + "/img/1.png"), 1, 3, "US-ASCII"));
        NameValuePair pair = new BasicNameValuePair("act", "fb");
        assertEquals("ok", EntityUtils.toString(HttpUtil.postForm(BASE + "/logs/log.php", Collections.singletonList(pair)).getEntity()));
    }

    @Test
    public void downloadsToAFileAndReadsFromAnOffset() throws Exception {
        LocalServer.start();
        String url = BASE + "/media/77.mp4";
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/77.mp4");
        assertTrue(HttpUtil.downloadToFile(url, file.getPath(), false, 5000, 5000));
        assertFalse(HttpUtil.downloadToFile(BASE + "/missing.mp4", file.getPath() + "x", false, 5000, 5000));
        byte[] whole = Files.readAllBytes(file.toPath());
        HttpURLConnection conn = HttpUtil.openConnectionAt(url, 100, null);
        assertEquals(206, conn.getResponseCode());
        assertArrayEquals(Arrays.copyOfRange(whole, 100, whole.length), StreamUtils.readBytes(conn.getInputStream()));
    }
}
