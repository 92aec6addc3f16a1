package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the page of the "url" extra in a WebView under the "title" extra (the privacy policy).
 */
public class WebViewActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    TextView title = new TextView(this);
    title.setText(getIntent().getStringExtra("title"));
    title.setTextSize(20);
    title.setGravity(Gravity.CENTER);
    title.setPadding(0, 24, 0, 24);
    root.addView(title, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    WebView web = new WebView(this);
    web.setWebViewClient(new WebViewClient());
    web.loadUrl(getIntent().getStringExtra("url"));
    root.addView(web, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    setContentView(root);
  }
}
