package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.melnodex.video.config.BannerConfig;

import standin.ad.BannerView;

/**
 * The game's launcher activity. The cocos engine that draws the game in it is not part of this
 * project; the game's script reaches the app through NativeInteraction.
 */
public class AppActivity extends Activity {
  public static AppActivity Instance;

  private FrameLayout root;
  private BannerView banner;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Instance = this;
    root = new FrameLayout(this);
    setContentView(root);
  }

  /**
   * Shows or hides the ad banner with its top left corner at x, y (pixels).
   */
  public void showBanner(final boolean show, final int x, final int y) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (!show) {
          if (banner != null) {
            banner.setVisibility(View.GONE);
          }
          return;
        }
        if (banner == null) {
          banner = new BannerView(AppActivity.this, BannerConfig.TT_BANNER_ID);
          float density = getResources().getDisplayMetrics().density;
          root.addView(banner, new FrameLayout.LayoutParams((int) (320 * density), (int) (50 * density)));
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
        lp.leftMargin = x;
        lp.topMargin = y;
        banner.setLayoutParams(lp);
        banner.setVisibility(View.VISIBLE);
      }
    });
  }
}
