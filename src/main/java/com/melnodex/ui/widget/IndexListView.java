/*
 * Extends ListView but replaces the platform fast scroller with a SideIndexBar drawn over the
 * list. Colours are read from XML attributes, with defaults, and handed to the bar when it is
 * created. Enabling creates and shows one bar, and disabling hides and drops it. While it exists,
 * the bar is drawn after the list, gets first claim on touches, and is given the adapter and every
 * size change.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melnodex.lib.R;

public class IndexListView extends ListView {

    private int normalTextColor;
    private int focusTextColor;
    private int selectedTextColor;
    private int barBackgroundNormal;
    private int barBackgroundFocus;

    private boolean fastScrollEnabled = false;

    public IndexListView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public IndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public IndexListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The one-argument constructor passes null attrs, so every colour falls back to its
        // default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndexListView);
        normalTextColor = a.getColor(R.styleable.IndexListView_scroller_text_color_normal, Color.GRAY);
        focusTextColor = a.getColor(R.styleable.IndexListView_scroller_text_color_focus, Color.WHITE);
        selectedTextColor = a.getColor(R.styleable.IndexListView_scroller_text_color_selected, 0xff004488);
        barBackgroundNormal = a.getColor(R.styleable.IndexListView_scroller_bar_bkg_normal, Color.TRANSPARENT);
        barBackgroundFocus = a.getColor(R.styleable.IndexListView_scroller_bar_bkg_focus, Color.BLACK);
        a.recycle();
    }

    private SideIndexBar scroller = null;

    /**
     * Reports only this class's flag. setFastScrollEnabled never calls super, so the platform
     * scroller stays off.
     */
    @Override
    public boolean isFastScrollEnabled() {
        return fastScrollEnabled;
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;
        if (fastScrollEnabled) {
            // Enabling again keeps the existing bar. Colours are applied only when the bar is
            // created.
            if (scroller == null) {
                scroller = new SideIndexBar(getContext(), this);
                scroller.setColors(normalTextColor, focusTextColor, selectedTextColor, barBackgroundNormal, barBackgroundFocus);
                // Before layout, width and height are 0. onSizeChanged passes the real size later.
                scroller.setBounds(getWidth(), getHeight(), 0, 0);
                scroller.show();
            }
        } else {
            if (scroller != null) {
                scroller.hide();
                scroller = null;
            }
        }

    }

    /**
     * The bar is drawn after the list content, so it sits on top. Drawing exceptions are
     * swallowed.
     */
    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);

            if (scroller != null) {
                scroller.draw(canvas);
            }
        } catch (Exception ex) {
            //ignore it
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        // If the bar consumes an event, the list does not scroll for it.
        if (scroller != null && scroller.handleTouch(ev)) {
            result = true;
        } else {
            result = super.onTouchEvent(ev);
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Only a bar that exists at this point gets the adapter. A bar created later does not
        // receive one here.
        if (scroller != null) {
            scroller.setAdapter(adapter);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (scroller != null) {
            // Keeps the bar's bounds in step with the list's size.
            scroller.setBounds(width, height, oldWidth, oldHeight);
        }
    }
}
