/*
 * Extends ScrollView with a pull-down stretch. When scrollOverHeight is non-zero and the content
 * is at the top, dragging down grows the top padding by a quarter of the drag, capped at
 * scrollOverHeight, while the system overscroll effect is off. On release the padding animates
 * back to 0 over 400 ms, or snaps back on older platforms. scrollOffsetY mirrors the stretch as a
 * negative value while the padding returns, and changes are reported to an optional listener.
 * While the bounce runs, all touches are consumed.
 */
package com.melnodex.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class DuoScrollView extends ScrollView {

    /**
     * A drag of 200 px yields 50 px of top padding.
     */
    private final static int DRAG_DIVISOR = 4;
    public interface OnScrollChangedListener {
        public void onScrolled(ScrollView v, int newX, int newY, int dx, int dy);
    }
    /**
     * Summed from scroll deltas and clamped at -scrollOverHeight. During a bounce, scrollOffsetY
     * is set to the negated padding instead.
     */
    private int scrollOffsetX;
    private int scrollOffsetY;
    private OnScrollChangedListener scrollListener;
    /**
     * 0 turns the stretch off, and touches go straight to ScrollView.
     */
    private int scrollOverHeight = 0;
    private ValueAnimator bounceAnimator = null;
    private boolean overScrolling = false;
    private int touchStartY = 0;
    private int dragStartY = 0;
    private boolean bouncing = false;

    public DuoScrollView(Context context) {
        super(context);
    }

    public DuoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DuoScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener l) {
        scrollListener = l;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int dx = l - oldl;
        int dy = t - oldt;
        // While bouncing, scroll changes are neither summed nor reported, because the animator
        // reports instead.
        if(!bouncing) {
            scrollOffsetX += dx;
            scrollOffsetY += dy;
            if (scrollOffsetY <= -scrollOverHeight) {
                scrollOffsetY = -scrollOverHeight;
            }
            if (scrollListener != null) {
                // The listener gets the real scroll position here. The summed offset is only
                // available from getViewScrollY.
                scrollListener.onScrolled(this, getScrollX(), getScrollY(), dx, dy);
            }
        }
    }

    public int getViewScrollY(){
        return scrollOffsetY;
    }

    public void setScrollOverHeight(int scrollOverHeight) {
        this.scrollOverHeight = scrollOverHeight;
    }

    @SuppressLint("NewApi")
    private void cancelBounce(){
        if(bounceAnimator!=null){
            bounceAnimator.cancel();
            bounceAnimator.end();
            bounceAnimator = null;
            bouncing = false;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While bouncing, every event is consumed and never reaches super, so the content cannot
        // scroll mid-bounce.
        boolean result = true;
        if(!bouncing){
            if (scrollOverHeight == 0) {
                result = super.onTouchEvent(ev);
            } else {
                // 当开始拖拽时，关闭系统的OverScroll效果，由padding实现拖拽导致的伸展效果。
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (getViewScrollY() <= 0 && overScrolling==false) {
                            overScrolling = true;
                            touchStartY = (int)ev.getY();
                            setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        int moveY = (int) ev.getY();
                        // Stretch mode can also start during a move, for example after the content
                        // is scrolled back to the top within the same gesture.
                        if (getViewScrollY() <= 0 && overScrolling==false) {
                            overScrolling = true;
                            touchStartY = (int)ev.getY();
                            setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
                        }
                        // Moving above the start point, or content that has scrolled away from the
                        // top, ends stretch mode and restores the system overscroll effect.
                        if((moveY < touchStartY) || (getViewScrollY() > 0) ){
                            if(overScrolling==true){
                                overScrolling = false;
                                setOverScrollMode(ScrollView.OVER_SCROLL_ALWAYS);
                            }
                        }

                        if(overScrolling && bouncing==false && moveY>dragStartY){
                            // With touchStartY 100 and moveY 340, delta is 60. A scrollOverHeight
                            // of 50 caps it at 50.
                            int delta = (moveY - touchStartY)/ DRAG_DIVISOR;
                            delta = Math.min(scrollOverHeight, delta);
                            setPadding(getPaddingLeft(), delta, getPaddingRight(), getPaddingBottom());
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (overScrolling == true) {
                            int pad_left = getPaddingLeft();
                            if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
                                // Animates from the current top padding down to 0. Each frame
                                // reapplies the padding, and the end listener resets all stretch
                                // state.
                                bounceAnimator = ValueAnimator.ofInt(getPaddingTop(), 0);

                                bounceAnimator.setTarget(this);
                                bounceAnimator.setDuration(400).start();
                                bouncing = true;
                                bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int p = (Integer)animation.getAnimatedValue();
                                        setPadding(getPaddingLeft(),p,getPaddingRight(),getPaddingBottom());
                                        if (scrollListener != null) {
                                            // The offset is kept only when a listener exists. It
                                            // is reported with zero coordinates, so listeners read
                                            // it back through getViewScrollY.
                                            scrollOffsetY = -p;
                                            scrollListener.onScrolled(DuoScrollView.this, 0, 0, 0, 0);
                                        }
                                    }
                                });
                                bounceAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        bouncing = false;
                                        setOverScrollMode(ScrollView.OVER_SCROLL_ALWAYS);
                                        if (scrollListener != null) {
                                            scrollOffsetY = 0;
                                            scrollListener.onScrolled(DuoScrollView.this, 0, 0, 0, 0);
                                        }
                                        overScrolling = false;
                                        bounceAnimator = null;
                                    }
                                });
                            }else{
                                // Without ValueAnimator, the padding and state are reset at once.
                                setPadding(pad_left, 0, getPaddingRight(), getPaddingBottom());
                                setOverScrollMode(ScrollView.OVER_SCROLL_ALWAYS);
                                if (scrollListener != null) {
                                    scrollOffsetY = 0;
                                    scrollListener.onScrolled(DuoScrollView.this, 0, 0, 0, 0);
                                }
                                overScrolling = false;
                            }
                        }
                        break;
                    default:
                        break;

                }

                // Every event still reaches ScrollView after the stretch handling, so normal
                // scrolling and flinging keep working.
                result = super.onTouchEvent(ev);
            }
        }
        return result;
    }
}
