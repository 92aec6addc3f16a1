package com.melnodex.ui.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.*;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;
import com.melnodex.lib.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

  public static AttributeSet attrs(Object... pairs) {
    AttributeSetBuilder b = Robolectric.buildAttributeSet();
    for (int i = 0; i < pairs.length; i += 2) b.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
    return b.build();
  }

  private static MotionEvent touch(int action, float x, float y) {
    return MotionEvent.obtain(0, 0, action, x, y, 0);
  }

  private static ShadowCanvas draw(View v) {
    Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
    int saves = canvas.getSaveCount();
    v.draw(canvas);
    assertEquals(saves, canvas.getSaveCount());
    return shadowOf(canvas);
  }

  private void show(View v) {
    activity.setContentView(v);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void imageTextViewScalesItsDrawableOrBuildsStates() {
    DuoImageTextView v = new DuoImageTextView(activity, attrs(R.attr.drawable_src, "@drawable/icon_pushtorefresh",
        R.attr.drawable_location, "top", R.attr.drawable_width, "24dp", R.attr.drawable_height, "20dp"));
    Drawable top = v.getCompoundDrawables()[1];
    assertEquals(24, top.getIntrinsicWidth());
    assertEquals(20, top.getIntrinsicHeight());
    v = new DuoImageTextView(activity, attrs(R.attr.drawable_src, "@drawable/lib_btn_pressed",
        R.attr.drawable_location, "top", R.attr.drawable_width, "24dp", R.attr.drawable_height, "20dp"));
    assertEquals(24, v.getCompoundDrawables()[1].getIntrinsicWidth());
    v = new DuoImageTextView(activity, attrs(R.attr.statusimg, "lib_btn", R.attr.drawable_width, "24dp",
        R.attr.drawable_height, "20dp"));
    assertNotNull(v.getCompoundDrawables()[0]);

    v = new DuoImageTextView(activity, attrs(R.attr.statusimg, "lib_btn", R.attr.drawable_location, "3"));
    v.setPressed(true);
    assertEquals(0xFFBBDEFB, ((ColorDrawable) v.getCompoundDrawables()[2].getCurrent()).getColor());
  }

  @Test
  public void imageViewKeepsRatioLoadsImagesMasksAndRounds() {
    DuoImageView v = new DuoImageView(activity, attrs(R.attr.hscale, "16", R.attr.vscale, "9",
        R.attr.bkimage, "icon_pushtorefresh", R.attr.addmask, "true"));
    v.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, 0));
    assertEquals(180, v.getMeasuredHeight());
    v.setScale(4, 3);
    v.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, 0));
    assertEquals(240, v.getMeasuredHeight());
    assertTrue(v.getDrawable() instanceof BitmapDrawable);
    v.layout(0, 0, 320, 240);
    v.setPressed(true);
    assertTrue(draw(v).getDescription().contains("draw color " + 0x33000000));

    v.setStatusImage("lib_btn");
    assertEquals(0xFFBBDEFB, ((ColorDrawable) v.getDrawable().getCurrent()).getColor());

    v = new DuoImageView(activity, attrs(R.attr.bkimage, "icon_pushtorefresh", R.attr.round_view_radius, "8dp"));
    v.layout(0, 0, 48, 48);
    assertEquals(8f, draw(v).getDrawnRoundRect(0).rx, 0f);
  }

  @Test
  public void listViewAddsSpacersAndReportsAdapterPositions() {
    DuoListView list = new DuoListView(activity, attrs(R.attr.scrollPaddingTop, "20dp", R.attr.scrollPaddingBottom, "10dp"));
    assertEquals(1, list.getHeaderViewsCount());
    assertEquals(1, list.getFooterViewsCount());
    list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
    int[] clicked = new int[2];
    list.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
    list.setOnItemLongClickListener((parent, view, position, id) -> (clicked[1] = position) > 0);
    list.performItemClick(null, 2, 2);
    list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
    assertArrayEquals(new int[] {1, 2}, clicked);
    list.setOnItemLongClickListener(null);
    assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3));
  }

  @Test
  public void maskButtonOverlaysItsBackgroundWhenPressed() {
    DuoMaskButton b = new DuoMaskButton(activity, attrs(android.R.attr.background, "@drawable/icon_pushtorefresh",
        R.attr.mask, "#33000000"));
    assertTrue(b.getBackground().getCurrent() instanceof BitmapDrawable);
    b.setPressed(true);
    LayerDrawable pressed = (LayerDrawable) b.getBackground().getCurrent();
    assertEquals(0x33000000, ((ColorDrawable) pressed.getDrawable(1)).getColor());
  }

  @Test
  public void scrollViewStretchesAtTheTopAndBouncesBack() {
    DuoScrollView v = new DuoScrollView(activity);
    int[] calls = {0, 0};
    v.setOnScrollChangedListener((view, x, y, dx, dy) -> {
      calls[0]++;
      calls[1] = Math.min(calls[1], v.getViewScrollY());
    });
    v.setScrollOverHeight(200);
    v.setPadding(5, 0, 6, 7);
    v.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100));
    v.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 500));
    assertEquals(100, v.getPaddingTop());
    v.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 1500));
    assertEquals(200, v.getPaddingTop());
    v.onTouchEvent(touch(MotionEvent.ACTION_UP, 0, 1500));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertEquals(0, v.getPaddingTop());
    assertEquals(-200, calls[1]);
    assertEquals(5 + 6 + 7, v.getPaddingLeft() + v.getPaddingRight() + v.getPaddingBottom());
    assertTrue(calls[0] > 0);
  }

  static class Indexed extends ArrayAdapter<String> implements SectionIndexer {
    Indexed(Activity a) {
      super(a, android.R.layout.simple_list_item_1);
      for (int i = 0; i < 80; i++) add("item " + i);
    }
    public Object[] getSections() { return new String[] {"A", "B", "C", "D"}; }
    public int getPositionForSection(int section) { return section * 20; }
    public int getSectionForPosition(int position) { return position / 20; }
  }

  private static int letterColour(ShadowCanvas canvas) {
    for (int i = 0; i < canvas.getTextHistoryCount(); i++)
      if ("A".equals(canvas.getDrawnTextEvent(i).text)) return canvas.getDrawnTextEvent(i).paint.getColor();
    return 0;
  }

  @Test
  public void indexListMadeInCodeDrawsItsBarAndJumpsToASection() {
    IndexListView list = new IndexListView(activity);
    list.setFastScrollEnabled(true);
    list.setAdapter(new Indexed(activity));
    show(list);
    assertEquals(0xff888888, letterColour(draw(list)));
    float sectionHeight = (list.getHeight() - 20) / 4f;
    assertTrue(list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, list.getWidth() - 10, 10 + 2.5f * sectionHeight)));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(40, list.getFirstVisiblePosition());
    assertEquals(0xffffffff, letterColour(draw(list)));
    list.setFastScrollEnabled(false);
    list.setFastScrollEnabled(true);
    assertTrue(list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, list.getWidth() - 10, 10 + 1.5f * sectionHeight)));
  }

  @Test
  public void latestListRefreshesOnPullAndCollapsesOnResult() throws Exception {
    LatestListView list = new LatestListView(activity);
    list.setAdapter(new Indexed(activity));
    int[] refreshes = {0};
    list.setOnRefreshListener(() -> refreshes[0]++);
    show(list);
    View header = list.getChildAt(0);
    TextView tips = header.findViewById(R.id.head_tipsTextView);
    int height = -header.getPaddingTop();
    assertTrue(height > 0);
    list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
    list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 40));
    assertEquals(10 - height, header.getPaddingTop());
    new LatestListView(activity);
    list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 40 + 3 * height));
    list.onTouchEvent(touch(MotionEvent.ACTION_UP, 10, 40 + 3 * height));
    assertEquals(1, refreshes[0]);
    assertEquals(0, header.getPaddingTop());
    assertEquals("正在刷新...", tips.getText().toString());
    list.setRefreshResult(false);
    assertEquals("正在刷新...", tips.getText().toString());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    assertEquals("刷新失败", tips.getText().toString());
    assertEquals(-height, header.getPaddingTop());
  }
}
