/*
 * Turns a list view into a pull-to-refresh list. A header with an arrow and a tip text sits above
 * the first row, hidden by a negative top padding equal to its measured height. Touch events move
 * it through pull, release, refreshing and done states, turning a third of the finger's drag into
 * header padding; releasing past the threshold calls the OnRefreshListener. Callers report the
 * outcome with setRefreshResult, which collapses the header. refreshComplete and
 * refreshCompleteDelayed slide the header open and then start a refresh from code.
 */
package com.melnodex.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.app.AppContext;
import com.melnodex.app.log.Logger;
import com.melnodex.lib.R;
import com.melnodex.ui.util.ListScrollForwarder;
import com.melnodex.video.constant.ClickThrottle;

public class LatestListView extends DuoListView implements AbsListView.OnScrollListener
{
  private static final String TAG = "LatestListView";
  private static final int STATE_RELEASE = 0;
  private static final int STATE_PULL = 1;
  private static final int STATE_REFRESHING = 2;
  private static final int STATE_DONE = 3;
  private static final int STATE_HOLD = 4;
  private static final int STATE_ERROR = 5;
  private static final int STATE_DEFAULT = STATE_DONE;
  /**
   * Current header state, one of the STATE_ constants; STATE_ERROR lasts only until
   * updateHeaderView resets it to STATE_DONE.
   */
  public int    state;
  private LayoutInflater     inflater;
  private LinearLayout       headerView;
  private TextView           tipsTextView;
  private ImageView          arrowImageView;
  /**
   * Measured header height in pixels; both the hidden padding of -headerHeight and the pull
   * threshold derive from it.
   */
  private int                headerHeight;
  /**
   * First visible row from the last onScroll call; a drag is only tracked while it is 0, meaning
   * the header row is at the top.
   */
  private int                firstVisibleItem;
  /**
   * Set on entering STATE_RELEASE so that a fall back to STATE_PULL plays the rotate-down
   * animation once; cleared on ACTION_UP.
   */
  private boolean            reachedRelease;
  /**
   * True while a drag that began at the top is being measured; downY is only meaningful while it
   * is set.
   */
  private boolean            isRecording;

  /**
   * Y position where the tracked drag was anchored; every move is measured relative to it.
   */
  private int                downY;

  /**
   * Flips the arrow from 0 to -180 degrees in 250 ms when the release threshold is passed;
   * fill-after keeps it flipped.
   */
  private RotateAnimation    rotateUpAnimation;

  /**
   * Turns the arrow back from -180 to 0 degrees in 200 ms when the drag falls below the threshold.
   */
  private RotateAnimation    rotateDownAnimation;
  /**
   * 监听外部的onScroll函数
   */
  private OnScrollListener   extScrollListener;

  private OnRefreshListener refreshListener;


  /** the flag to determine whether pullrefresh is enabled **/
  private boolean refreshable = true;


  public LatestListView(Context context)
  {
    super(context);
    init(context);
  }

  public LatestListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }

  private void init(Context context)
  {
    inflater = LayoutInflater.from(context);

    // add headerView
    headerView = createHeaderView();
    // The header is measured by hand before it is attached, because its measured height would
    // otherwise stay 0 until layout.
    measureView(headerView);
    headerHeight = headerView.getMeasuredHeight();
    // A negative top padding of the full height pushes the header's content out of view; the
    // states below only change this padding to show it.
    headerView.setPadding(0, headerHeight * (-1), 0, 0);
    headerView.invalidate();
    // Passing false for isSelectable keeps the header from being selected or clicked as a list
    // item.
    addHeaderView(headerView, null, false);
    // Callers should use setOnExtScrollListener rather than replacing this listener, since
    // onScroll here is where firstVisibleItem is kept and external listeners are called.
    setOnScrollListener(new ListScrollForwarder(this));

    // implement rotate animation
    rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    // Pivoting at half the arrow's own width and height turns it about its centre; linear
    // interpolation keeps a constant rate.
    rotateUpAnimation.setInterpolator(new LinearInterpolator());
    rotateUpAnimation.setDuration(250);
    rotateUpAnimation.setFillAfter(true);
    rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    rotateDownAnimation.setInterpolator(new LinearInterpolator());
    rotateDownAnimation.setDuration(200);
    rotateDownAnimation.setFillAfter(true);
    state = STATE_DEFAULT;
  }

  /**
   * Subclasses may override it, but init measures and hides whatever it returns, and
   * updateHeaderView needs arrowImageView and tipsTextView set here.
   */
  protected LinearLayout createHeaderView()
  {
    // Inflating against this list with attachToRoot false gives the header list layout params
    // without adding it; addHeaderView in init attaches it.
    headerView = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_header, this, false);
    arrowImageView = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
    arrowImageView.setMinimumWidth(70);
    arrowImageView.setMinimumHeight(50);
    tipsTextView = (TextView) headerView.findViewById(R.id.head_tipsTextView);
    return headerView;
  }

  public void setRefreshable(boolean canPullRefresh)
  {
    // When false, onTouchEvent skips all header tracking and passes events straight to the
    // superclass.
    refreshable = canPullRefresh;
  }


  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    this.firstVisibleItem = firstVisibleItem;
    if (extScrollListener != null)
    {
      extScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
    if (extScrollListener != null)
    {
      extScrollListener.onScrollStateChanged(view, scrollState);
    }
  }

 public   void refreshComplete()
 {
     // Uses a fixed 500 ms delay before the header opens.
     refreshCompleteDelayed(500);
 }
 
 /**
 *延时展开headView并进入正在刷新状态
 *默认延时时间为500
 */
 @SuppressLint("NewApi")
 public void refreshCompleteDelayed(int delayTime){

   if (state == STATE_PULL)
   {
       updateHeaderView();
   }
     // Property animation needs API 11; older devices skip the slide and start the refresh after
     // the delay, where startRefresh sets padding 0 at once.
     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
     {
         // Animates top padding from -headerHeight to 0, for a 60 px header -60 to 0, sliding it
         // fully into view over 400 ms after delayTime.
         ValueAnimator expandAnimator = ValueAnimator.ofInt(headerHeight * (-1), 0);
         expandAnimator.setStartDelay(delayTime);
         expandAnimator.setTarget(headerView);
         expandAnimator.setDuration(400).start();

         expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
         {

             @Override
             public void onAnimationUpdate(ValueAnimator animation)
             {
                 int currentValue = (Integer) animation.getAnimatedValue();
                 headerView.setPadding(0, currentValue, 0, 0);
             }
         });
         expandAnimator.addListener(new AnimatorListenerAdapter()
         {
             @Override
             public void onAnimationEnd(Animator animation)
             {
                 // The refresh begins only once the header is fully open.
                 startRefresh();
             }
         });
     }
     else
     {
       AppContext.getClock().getHandler().postDelayed(new Runnable()
         {
           @Override
           public void run()
           {
             startRefresh();
           }
         }, delayTime);
     }

 }

  private void startRefresh(){

    // Every refresh goes through here: the header is pinned open and the arrow hidden before the
    // listener runs.
    state = STATE_REFRESHING;
    updateHeaderView();
    notifyRefreshListener();
    Logger.d(TAG,"由松开刷新状态，到done状态");
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    boolean innerHandle = false;
    if (!refreshable)
    {
      innerHandle = super.onTouchEvent(event);
    }
    else
    {
      switch (event.getAction())
      {
        case MotionEvent.ACTION_DOWN:
          // A press anchors a drag only when the header row is first visible; isRecording stops a
          // later down from moving the anchor.
          if (firstVisibleItem == 0 && !isRecording)
          {
            isRecording = true;
            downY = (int) event.getY();
            Logger.d(TAG, "在down时候记录当前位置‘");
          }
          break;
        case MotionEvent.ACTION_UP:
          if (state != STATE_REFRESHING && state != STATE_HOLD)
          {
            if (state == STATE_DONE)
            {
              // 什么都不做
            }
            // Let go short of the threshold: the header collapses without refreshing.
            if (state == STATE_PULL)
            {
              state = STATE_DONE;
              updateHeaderView();
              Log.v(TAG, "由下拉刷新状态，到done状态");
            }
            if (state == STATE_RELEASE)
            {
              startRefresh();
            }
          }
          // Tracking ends on every release so the next gesture takes a fresh anchor.
          isRecording = false;
          reachedRelease = false;
          break;
        case MotionEvent.ACTION_MOVE:
          int moveY = (int) event.getY();
          // A drag that scrolls the list to its top mid-gesture is anchored here, so pull distance
          // counts from where the top was reached.
          if (!isRecording && firstVisibleItem == 0)
          {
            Log.v(TAG, "在move时候记录下位置");
            isRecording = true;
            downY = moveY;
          }
          if (state != STATE_REFRESHING && isRecording && state != STATE_HOLD)
          {
            // 保证在设置padding的过程中，当前的位置一直是在head，否则如果当列表超出屏幕的话，当在上推的时候，列表会同时进行滚动
            if (state == STATE_RELEASE)
            {
              setSelection(0);
              // 往上推了，推到了屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步
              if (((moveY - downY) / 3 < headerHeight) && (moveY - downY) > 0)
              {
                state = STATE_PULL;
                updateHeaderView();
                Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
              }
              // 一下子推到顶了
              else if (moveY - downY <= 0)
              {
                state = STATE_DONE;
                updateHeaderView();
                Logger.d(TAG, "由松开刷新状态转变到done状态");
              }
            }
            // Separate ifs rather than else-ifs let one move event pass through several states,
            // such as release dropping to pull and then being re-checked here.
            if (state == STATE_PULL)
            {
              setSelection(0);
              // 下拉到可以进入RELEASE状态
              if ((moveY - downY) / 3 >= headerHeight)
              {
                // The threshold is a drag of three header heights: with headerHeight 60, a 180 px
                // drag gives 180/3 = 60 and enters release, while 179 px gives 59 by integer
                // division and stays in pull.
                state = STATE_RELEASE;
                reachedRelease = true;
                updateHeaderView();
                Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
              }
              // 上推到顶了
              else if (moveY - downY <= 0)
              {
                state = STATE_DONE;
                updateHeaderView();
                Logger.d(TAG, "由DOne或者下拉刷新状态转变到done状态");
              }
            }
            // From done, any downward drag starts a pull, and the padding below is applied in this
            // same event.
            if (state == STATE_DONE)
            {
              if (moveY - downY > 0)
              {
                state = STATE_PULL;
                updateHeaderView();
              }
            }
            if (state == STATE_PULL)
            {
              // With headerHeight 60 and a 90 px drag, padding is -60 + 90/3 = -30, so half the
              // header shows.
              headerView.setPadding(0, headerHeight * (-1) + (moveY - downY) / 3, 0, 0);
            }
            if (state == STATE_RELEASE)
            {
              // Same formula as pull, so padding is 0 at the threshold and grows past it, opening
              // space above the header.
              headerView.setPadding(0, (moveY - downY) / 3 - headerHeight, 0, 0);
            }
          }
          break;
        default:
          break;
      }
      // The superclass still gets every event, so scrolling and clicks work alongside header
      // tracking.
      innerHandle = super.onTouchEvent(event);
    }


    return innerHandle;
  }


  /**
   * 更新headView
   */
  private void updateHeaderView()
  {
    // PULL and RELEASE leave the padding to onTouchEvent, which sets it after calling here; the
    // other states set it themselves.
    switch (state)
    {
      case STATE_RELEASE:
        arrowImageView.setVisibility(View.VISIBLE);
        tipsTextView.setVisibility(View.VISIBLE);
        arrowImageView.clearAnimation();
        arrowImageView.startAnimation(rotateUpAnimation);
        tipsTextView.setText("松开刷新");
        Log.v(TAG, "当前状态，松开刷新");
        break;
      case STATE_PULL:
        tipsTextView.setVisibility(View.VISIBLE);
        arrowImageView.clearAnimation();
        arrowImageView.setVisibility(View.VISIBLE);
        // The rotate-down plays only when falling back from release, not when a pull starts from
        // done.
        if (reachedRelease)
        {
          reachedRelease = false;
          arrowImageView.startAnimation(rotateDownAnimation);
        }
        tipsTextView.setText("下拉刷新");
        Log.v(TAG, "当前状态，下拉刷新");
        // Over-scroll effects are turned off while pulling and back on in done and error.
        setOverScrollMode(OVER_SCROLL_NEVER);
        break;
      case STATE_REFRESHING:
        headerView.setPadding(0, 0, 0, 0);
        arrowImageView.clearAnimation();
        arrowImageView.setVisibility(View.GONE);
        tipsTextView.setText("正在刷新...");
        Logger.d(TAG, "当前状态,正在刷新...");
        break;
      case STATE_DONE:
        headerView.setPadding(0, headerHeight * (-1), 0, 0);
        arrowImageView.clearAnimation();
        // Resets the arrow image; the arrow stays hidden from refreshing until a pull makes it
        // visible again.
        arrowImageView.setImageResource(R.drawable.icon_pushtorefresh);
        Logger.d(TAG, "当前状态，done");
        setOverScrollMode(OVER_SCROLL_ALWAYS);
        break;
      case STATE_ERROR:
        headerView.setPadding(0, headerHeight * (-1), 0, 0);
        arrowImageView.clearAnimation();
        arrowImageView.setImageResource(R.drawable.icon_pushtorefresh);
        tipsTextView.setText("刷新失败");
        Log.v(TAG, "当前状态，error");
        // The failure text stays shown after the state falls back to done, until a later pull
        // replaces it.
        state = STATE_DEFAULT;
        setOverScrollMode(OVER_SCROLL_ALWAYS);
        break;
      default:
        break;
    }
  }

  public void setOnExtScrollListener(OnScrollListener l)
  {
    // This listener receives scroll events through onScroll and onScrollStateChanged of this
    // class.
    extScrollListener = l;
  }

  public void setOnRefreshListener(OnRefreshListener refreshListener)
  {
    this.refreshListener = refreshListener;
  }

  public void setRefreshResult(boolean bSuccess)
  {
    if (bSuccess)
    {
      state = STATE_DEFAULT;
    }
    else
    {
      state = STATE_ERROR;
    }
    // When ClickThrottle.tryAcquire returns false for the "refresh_list" key with 800, the
    // header is updated 700 ms later, without blocking the calling thread. The same key is
    // touched in notifyRefreshListener when a refresh starts.
    if(!ClickThrottle.tryAcquire("refresh_list", 800))
    {
      // The delayed update reads state when it runs, 700 ms on, not necessarily the value set
      // above.
      postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          updateHeaderView();
        }
      }, 700);
      return;
    }


    updateHeaderView();
  }

  // 用户自定义接口
  public interface OnRefreshListener
  {
    public void onRefresh();
  }

  /**
   * 执行刷新的接口回调
   */
  private void notifyRefreshListener()
  {
    if (refreshListener != null)
    {
      // The return value is ignored, so the listener is always called once a listener is set.
      ClickThrottle.tryAcquire("refresh_list", 1);
      refreshListener.onRefresh();
    }
  }

  /**
   * 此处是“估计”headView的width以及height
   * 
   * @param child
   */
  private void measureView(View child)
  {
    // Uses the layout params given at inflation, falling back to match-parent width and
    // wrap-content height if there are none.
    ViewGroup.LayoutParams p = child.getLayoutParams();
    if (p == null)
    {
      p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    // A parent spec of 0 is size 0 in unspecified mode, so no real parent width constrains the
    // header.
    int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
    int lpHeight = p.height;
    int childHeightSpec;
    // Only a fixed positive height is measured exactly; match-parent or wrap-content is measured
    // unconstrained, so the content decides the height.
    if (lpHeight > 0)
    {
      childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
    }
    else
    {
      childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }
    child.measure(childWidthSpec, childHeightSpec);
  }


}
