/*
 * Collects a suggestion and optional contact text from a full-screen form, packs them with app,
 * version, network and device fields into a JSON object, and sends that JSON as a URL-encoded
 * query parameter to a logging endpoint on a background thread. The submit listener calls
 * submitFeedback, which checks connectivity and non-empty text before building the JSON. The
 * static sendFeedbackLog does the network work off the UI thread and swallows any failure. The
 * activity then toasts and finishes after a short delay whether or not the request succeeds.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.analytics.event.EventStats;
import com.melnodex.app.util.NetUtil;
import com.melnodex.device.ToastUtil;
import com.melnodex.app.util.StringUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.pkg.AppAdId;
import com.melnodex.app.log.Logger;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.http.HttpRequest;
import com.melnodex.video.request.ApiEndpoints;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

public class FeedbackActivity extends Activity {

	public static final String TAG = "FeedbackActivity";

	private EditText suggestionEdit;
	private EditText connectEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#000000")));
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		initViews();
	}

	/**
	 * The two EditText fields are assigned here, so submitFeedback depends on onCreate having
	 * called this first.
	 */
	private void initViews() {
		TextView feedbackSubmit = (TextView) findViewById(R.id.feedback_submit);
		suggestionEdit = (EditText) findViewById(R.id.feedback_suggestion_edit);
		connectEdit = (EditText) findViewById(R.id.feedback_connect_edit);
		ImageView backImage = (ImageView) findViewById(R.id.feedback_back);
		feedbackSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitFeedback();
			}
		});
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void submitFeedback() {
		// Connectivity is checked first, so an offline user gets only this toast even when the
		// text is empty.
		if (!NetUtil.isNetworkAvailable()) {
			showToast("当前网络不可用，请稍后重试。");
			return;
		}
		String suggestion = suggestionEdit.getText().toString();
		// On empty text the activity stays open so the user can type and submit again.
		if (StringUtils.isEmpty(suggestion)) {
			showToast("请输入反馈内容");
		} else {
			String contact = connectEdit.getText().toString();
			JSONObject jsonObject = new JSONObject();
			AppAdId.parse(DuoVideoLib.PACKAGE_NAME).getFeedbackId();
			try {
				jsonObject.put("AppId", 305);
				jsonObject.put("SVer", DuoVideoLib.VERSION_NAME);
				jsonObject.put("Ver", 1604);
				jsonObject.put("OSVer", DuoVideoLib.SYSTEM_NAME);
				jsonObject.put("Network", NetUtil.getNetworkType());
				jsonObject.put("Device", "");
				jsonObject.put("YYS", "");
				jsonObject.put("Brand", "");
				jsonObject.put("Msg", suggestion);
				jsonObject.put("Contact", contact);
				jsonObject.put("Uid", DuoVideoLib.DEVICE_ID);
				// This second put replaces the empty Device value set above, so the JSON sent
				// carries Build.MODEL.
				jsonObject.put("Device", Build.MODEL);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logger.d(TAG, jsonObject.toString());
			sendFeedbackLog("fb", jsonObject.toString(), 305);
			showToast("反馈成功");
			// Handler() binds to the calling UI thread's looper, so finish runs there 100 ms after
			// the toast; the request thread runs on its own and may still be in flight.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 100);
		}
	}

	private void showToast(String content) {
		ToastUtil.show(content);
	}

	/**
	 * Returns at once and starts a new thread on each call, so repeated taps send repeated
	 * requests; the response body and any exception are only logged.
	 */
	public static void sendFeedbackLog(final String act, final String data, final int appId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder sBuffer = new StringBuilder();
					sBuffer.append("appid=" + appId)
							.append("&pl=ar")
							.append("&sex=")
							.append("&ver=" + DuoVideoLib.VERSION_NAME)
							.append("&uid=" + DuoVideoLib.DEVICE_ID)
							.append("&act=" + act)
							// the payload carries user text, so it is encoded to keep it a single parameter
							.append("&data=" + URLEncoder.encode(data, "UTF-8"));
					// The query string is appended to the base that ApiEndpoints.local returns,
					// and the same query bytes are also posted as the request body.
					String url = ApiEndpoints.local("https://log.storyapp.example/logs/log.php?")
							+ sBuffer.toString();
					Log.i(TAG, "run: " + url);
					Logger.i(TAG, url);

					Log.i(TAG, "run: " + new HttpRequest().post(url, sBuffer.toString().getBytes()).getBody());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the EventStats.onPause call below, so each visible period is reported as a
		// resume and a pause.
		EventStats.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventStats.onPause(this);
	}
}
