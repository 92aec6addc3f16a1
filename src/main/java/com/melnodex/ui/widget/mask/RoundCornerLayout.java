/*
 * Clips a host's drawing to a rounded rectangle by drawing a white rounded mask into one layer and
 * the content into a nested layer composited with SRC_IN. The host forwards onLayout, which
 * records its size into bounds and notifies the listener. It also forwards draw, which calls back
 * drawContent between the layer saves.
 */
package com.melnodex.ui.widget.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

/**
 * 通过<code>SRC_IN</code>模式把宿主内容绘制在圆角矩形遮罩内
 *
 */
public class RoundCornerLayout {

  /**
   * 需要圆角裁剪的宿主
   */
  public interface Host {
    void drawContent(Canvas canvas);

    View getView();

    Context getContext();
  }

  /**
   * 边界大小改变及遮罩绘制回调
   */
  public interface Listener {
    void onBoundsChanged(RectF bounds, float radius);

    void drawMask(Canvas canvas, float maskRadius, RectF maskBounds);
  }

  /**
   * Any negative radius, this value included, makes draw use the view width as the corner radius.
   */
  public static final float abs_roung = -1;

  public RoundCornerLayout(final Host host) {
    this(host, 2.2f);
  }

  public RoundCornerLayout(final Host host, final float radius) {
    this.radius = radius;
    this.view = host.getView();
    this.host = host;
    init();
  }

  public void setListener(final Listener listener) {
    this.listener = listener;
  }

  private Listener listener;
  private Host host;
  private View view;

  private float radius = 2.2f;
  private int width;
  private int height;

  private final RectF bounds = new RectF();

  private final Paint contentPaint = new Paint();
  private final Paint maskPaint = new Paint();

  private void init() {
    contentPaint.setAntiAlias(true);
    contentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    maskPaint.setAntiAlias(true);
    maskPaint.setColor(Color.WHITE);
    // The constructor radius is in dp and is scaled here, while setRadius stores its value
    // unscaled; for example, 2.2 at density 3 gives 6.6 px.
    radius = radius * view.getResources().getDisplayMetrics().density;
  }

  public void setRadius(final float newRadius) {
    radius = newRadius;
    if (view != null) {
      view.invalidate();
    }
  }

  /**
   * 根据视图尺寸更新边界并通知监听者
   */
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    if (view != null) {
      width = view.getWidth();
      height = view.getHeight();

      // bounds starts empty and is only set here.
      bounds.set(0, 0, width, height);
    }

    if (listener != null) {
      listener.onBoundsChanged(bounds, radius);
    }
  }

  public void draw(Canvas canvas) {
    float r = radius;
    if (r < 0 || r == abs_roung) {
      r = width;
    }

    if (listener != null) {
      // The listener draws straight onto the canvas before any layer is saved, so the mask does
      // not clip it.
      listener.drawMask(canvas, r, bounds);
    }

    // draw the rounded mask, then the content on a SRC_IN layer above it
    canvas.saveLayer(bounds, maskPaint, Canvas.MATRIX_SAVE_FLAG |
            Canvas.CLIP_SAVE_FLAG |
            Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
            Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
            Canvas.CLIP_TO_LAYER_SAVE_FLAG);

    canvas.drawRoundRect(bounds, r, r, maskPaint);

    canvas.saveLayer(bounds, contentPaint, Canvas.MATRIX_SAVE_FLAG |
            Canvas.CLIP_SAVE_FLAG |
            Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
            Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
            Canvas.CLIP_TO_LAYER_SAVE_FLAG);

    host.drawContent(canvas);

    // The inner restore composites the content onto the mask, keeping it only where the mask is
    // opaque; the outer restore merges the result onto the canvas. The two restores must stay in
    // this order and match the two saves.
    canvas.restore();
    canvas.restore();
  }
}
