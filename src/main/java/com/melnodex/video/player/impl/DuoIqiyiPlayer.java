/*
 * Plays Iqiyi resources by loading web pages in a WebView instead of decoding media itself. init
 * must be called with an Activity that implements PlayerController; it gets a PlayerView callback
 * from that host and installs a client that marks the view ready and reports PLAYING when a page
 * finishes. Most PlayerControl methods do nothing or return fixed values, so seeking, progress,
 * duration and full screen are reported as unavailable.
 */
package com.melnodex.video.player.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.video.model.ResType;
import com.melnodex.video.player.PlayerControl;
import com.melnodex.video.player.PlayerController;
import com.melnodex.video.player.PlayerView;
import com.melnodex.video.player.data.PlayState;

public class DuoIqiyiPlayer extends WebView implements PlayerControl {
	private static final String TAG = "DuoIqiyiPlayer";
	/**
	 * Set true by the first onPageFinished and never reset afterwards.
	 */
	private boolean ready = false;
	private Activity activity;
	private PlayerView callback;
	private PlayerController host;
	
	public DuoIqiyiPlayer(Context context) {
		super(context);
	}
	
	public DuoIqiyiPlayer(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public DuoIqiyiPlayer(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	public void init(Activity act) {
		activity = act;
		// Throws ClassCastException if the activity is not a PlayerController; init must run
		// before any page loads, because the client callbacks use callback.
		host = (PlayerController) act;
		callback = host.createView(this, ResType.Iqiyi);
		WebSettings w_set = getSettings();
		w_set.setJavaScriptEnabled(true);
		w_set.setBuiltInZoomControls(false);
		w_set.setSupportZoom(false);
		requestFocus(View.FOCUS_DOWN);
		setWebChromeClient(new WebChromeClient() {
		});
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads the link in this same view and returns true so the WebView treats the
				// navigation as handled; it also clears the buffering indicator.
				view.loadUrl(url);
				callback.setBuffering(false);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				ready = true;
				callback.setPlayState(PlayState.PLAYING);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			}

			@Override
			public void onLoadResource(WebView view, String url) {

			}
		});
	}

	@Override
	public void pauseOrResume() {}

	/**
	 * The WebView cannot be used again after destroy.
	 */
	public void release() { destroy(); }

	@Override
	public boolean isPlaying() { return ready; }
	
	@Override
	public boolean canSeek() { return false; }
	
	@Override
	public boolean canFullScreen() { return false; }

	@Override
	public int getPlayProgress() { return 0; }

	@Override
	public void stopPlay() {}

	@Override
	public void retryPlay() {}

	@Override
	public void playNext() {}

	@Override
	public int getDuration() { return 0; }

	@Override
	public boolean changeProgress(int msec) { return false; }

	@Override
	public int getOriTopMargin() { return 0; }

	@Override
	public int getOriLeftMargin() { return 0; }

	@Override
	public View getVideoView() { return this; }

}
