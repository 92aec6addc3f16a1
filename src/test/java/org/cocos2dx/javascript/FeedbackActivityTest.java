package org.cocos2dx.javascript;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.melnodex.child.story.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLDecoder;
import java.time.Duration;

import standin.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private static void submit(FeedbackActivity activity) {
        activity.findViewById(R.id.feedback_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void submitNeedsNetworkAndTextThenPostsAndCloses() throws Exception {
        LocalServer.start();
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();

        submit(activity);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.feedback_suggestion_edit)).setText("more songs please");
        ((EditText) activity.findViewById(R.id.feedback_connect_edit)).setText("mum@example.org");
        shadowOf(cm).setActiveNetworkInfo(null);
        submit(activity);
        assertEquals("当前网络不可用，请稍后重试。", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(network);
        PrintStream console = System.out;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            submit(activity);
            assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
            LocalServer.await(() -> out.toString("UTF-8").contains("act=fb"));
        } finally {
            System.setOut(console);
        }
        String posted = URLDecoder.decode(out.toString("UTF-8"), "UTF-8");
        assertTrue(posted, posted.contains("\"Msg\":\"more songs please\"") && posted.contains("\"Contact\":\"mum@example.org\""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }
}
