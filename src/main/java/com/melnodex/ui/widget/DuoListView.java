/*
 * Extends ListView. XML attributes can add fixed-height empty header and footer spacers, and click
 * and long-click positions are shifted by the header count so listeners see indices into the
 * adapter data. refreshItemView rebinds one visible row in place using the same data-index
 * convention. Scroll changes are summed into offsets and passed to an optional listener.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnodex.app.log.Logger;
import com.melnodex.lib.R;

public class DuoListView extends ListView {

    public interface OnScrollChangedListener {
        public void onScrolled(DuoListView v, int newX, int newY, int dx, int dy);
    }

    private static final String TAG = "DuoListView";
    protected int scrollOffsetX;
    protected int scrollOffsetY;
    private OnItemLongClickListener itemLongClickListener = null;
    private OnScrollChangedListener scrollListener;

    public DuoListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuoListView(Context context) {
        this(context, null, 0);
    }

    public DuoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DuoListView);
            float scrollPaddingTop = ta.getDimension(
                    R.styleable.DuoListView_scrollPaddingTop, 0);
            float scrollPaddingBottom = ta.getDimension(
                    R.styleable.DuoListView_scrollPaddingBottom, 0);

            ta.recycle();
            // Values at or below 0.0001 px count as unset. Others are truncated, so 10.7 becomes a
            // 10 px spacer.
            if (scrollPaddingTop > 0.0001) {
                addHeaderSpacer(context, (int) scrollPaddingTop);
            }
            if (scrollPaddingBottom > 0.0001) {
                addFooterSpacer(context, (int) scrollPaddingBottom);
            }

        }

    }

    /**
     * Spacers are added as non-selectable, so they cannot be clicked or take selection.
     */
    public void addFooterSpacer(Context context, int height) {
        View footer = createSpacerView(context, height);
        addFooterView(footer, null, false);
    }

    public void addHeaderSpacer(Context context, int height) {
        View header = createSpacerView(context, height);
        addHeaderView(header, null, false);
    }

    private View createSpacerView(Context context, int height) {
        View v = new View(context);
        // List children need AbsListView.LayoutParams. The spacer spans the full width at exactly
        // the requested height.
        LayoutParams p = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, height);
        v.setLayoutParams(p);
        return v;
    }

    /**
     * With one top spacer, tapping the first data row arrives as position 1 and reaches the
     * listener as 0. The id is passed through unchanged.
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        int headerCount = getHeaderViewsCount();
        // Shift all positions down by the header count
        // so that event listeners see positions relative to the adapter data.
        return super.performItemClick(view, position - headerCount, id);
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
        // The wrapper is always installed, even for a null listener, and returns false when none
        // is stored. The stored listener is read on each event, so a later call simply replaces
        // it.
        super.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int headerCount = getHeaderViewsCount();
                return itemLongClickListener != null && itemLongClickListener.onItemLongClick(parent, view, position - headerCount, id);
            }

        });
    }

    /**
     * position is a data index, without headers. With one header and the first visible list
     * position at 3, firstPosition is 2, so data row 5 maps to child 3. getView gets that child as
     * convertView, so the adapter can rebind it in place. Its return value is dropped, and
     * failures are only logged.
     */
    public void refreshItemView(int position) {

        int headerCount = getHeaderViewsCount();
        int firstPosition = getFirstVisiblePosition() - headerCount;
        int endPosition = getLastVisiblePosition()-headerCount + 1;

        if (position >= firstPosition && position <= endPosition) {
            int childIndex = position - firstPosition;  //  item view 在当前list view中的位置
            try {
                View v = getChildAt(childIndex);
                if (v != null) {
                    getAdapter().getView(position+headerCount, v, this);
                }
            } catch (Exception e) {
                Logger.error(TAG, "更新进度失败");
            }

        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener l) {
        scrollListener = l;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int dx = l - oldl;
        int dy = t - oldt;
        // Offsets are running sums of deltas since creation and are never reset.
        scrollOffsetX += dx;
        scrollOffsetY += dy;
        if (scrollListener != null) {
            scrollListener.onScrolled(this, scrollOffsetX, scrollOffsetY, dx, dy);
        }
    }
}
