package com.melnodex.video.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.melnodex.video.data.cache.CacheManager;
import com.melnodex.video.http.HttpResult;
import com.melnodex.video.parser.JsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DuoRequestTest {

    static class Calls implements RequestCallbacks.SuccessListener<JSONObject>,
            RequestCallbacks.ResultListener<JSONObject>, RequestCallbacks.ErrorListener {
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        volatile boolean onMain = true;

        void note(String call) {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            seen.add(call);
        }

        public void onSuccess(JSONObject json) {
            note("cache " + json.optInt("curpid"));
        }

        public void onResult(JSONObject json) {
            note("result " + json.optInt("curpid"));
        }

        public void onComplete() {
            note("complete");
        }

        public void onError(HttpResult error) {
            note("error " + error.errorMessage);
        }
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
        assertTrue(plain.onMain);

        Calls cached = new Calls();
        RequestFactory.createJsonRequest().executeWithCallback(task, cached, cached, cached);
        LocalServer.await(() -> cached.seen.size() == 3);
        assertEquals(Arrays.asList("cache 102", "complete", "result 102"), cached.seen);

        Calls ignoring = new Calls();
        RequestFactory.createJsonRequest().executeWithCacheMode(task, ignoring, false, ignoring, ignoring, true);
        LocalServer.await(() -> ignoring.seen.size() == 2);
        assertEquals(Arrays.asList("complete", "result 102"), ignoring.seen);

        Calls worker = new Calls();
        RequestFactory.createJsonRequest().executeWithRunMode(task, worker, true, worker, worker, false, false);
        LocalServer.await(() -> worker.seen.size() == 1);
        assertEquals(Arrays.asList("cache 102"), worker.seen);
        assertFalse(worker.onMain);
    }

    @Test
    public void syncRequestsReportCancelBadDataFailureAndNoNetwork() throws Exception {
        LocalServer.start();
        Calls sync = new Calls();
        RequestFactory.createJsonRequest().executeSync(ApiEndpoints.getHomeList(), null, false, sync, sync, false);
        assertEquals(Arrays.asList("complete", "result 101"), sync.seen);

        Calls canceled = new Calls();
        DuoRequest<JSONObject, JsonParser> request = RequestFactory.createJsonRequest();
        request.cancel();
        request.executeSync(ApiEndpoints.getHomeList(), null, false, canceled, canceled, false);
        assertEquals(Arrays.asList("complete", "error "), canceled.seen);

        RequestTask task = new RequestTask();
        task.setUrl("stale");
        CacheManager.getInstance().saveString("HTTP_CACHE", -1, 2, "stale", "{\"curpid\":7}");
        Calls badData = new Calls();
        task.setRequestUrl(System.getProperty("duovideo.api.base") + "/policy/privacy_policy_new.html");
        RequestFactory.createJsonRequest().executeSync(task, badData, false, badData, badData, false);
        assertEquals(Arrays.asList("complete", "cache 7", "error 数据解析错误"), badData.seen);

        Calls missing = new Calls();
        task.setRequestUrl(System.getProperty("duovideo.api.base") + "/missing");
        RequestFactory.createJsonRequest().executeSync(task, missing, false, missing, missing, false);
        assertEquals(Arrays.asList("complete", "cache 7", "error Not Found"), missing.seen);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Calls offline = new Calls();
        RequestFactory.createJsonRequest().executeSync(task, offline, false, offline, offline, false);
        assertEquals(Arrays.asList("complete", "cache 7", "error Network is not avaliable"), offline.seen);
    }
}
