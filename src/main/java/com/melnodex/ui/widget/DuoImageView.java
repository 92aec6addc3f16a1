/*
 * Extends ImageView so its image can come from drawable resources named in XML attributes: either
 * one background name, or a base name that is expanded with state suffixes into a state-list
 * drawable. The constructor reads every attribute once and settles the initial image, with bkimage
 * taking precedence over statusimage. While pressed it can paint a colour over the content. A
 * fixed width-to-height ratio can override measurement. A non-zero corner radius routes all
 * drawing through a RoundCornerLayout helper. A listener can be told once, after the first
 * successful onDraw.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.lib.R;
import com.melnodex.ui.widget.mask.RoundCornerLayout;

public class DuoImageView extends ImageView implements RoundCornerLayout.Host {

    /**
     * 以下字符串代表了Selector drawable各状态的后缀
     */
    final static String normalSuffix = "_normal";
    final static String pressedSuffix = "_pressed";
    final static String disabledSuffix = "_disabled";
    final static String selectedSuffix = "_selected";
    final static String focusedSuffix = "_focused";

    /**
     * A press mask is drawn when maskColor is not -1 or addMask is true. With only addMask set, a
     * default translucent black is used. Because -1 is also the int for opaque white, that colour
     * always reads as "no mask colour".
     */
    private boolean addMask = false;
    private int maskColor = -1;
    /**
     * Aspect ratio used by onMeasure. If either value is 0, normal ImageView measuring is used.
     */
    private float hScale = 0;
    private float vScale = 0;

    /**
     * -1 means no rounding. Only a radius above 0 creates roundHelper.
     */
    private float roundRadius = -1;
    private RoundCornerLayout roundHelper = null;

    /**
     * Cleared on the first completed onDraw, so the first-draw listener fires at most once per
     * instance.
     */
    private boolean firstDrawPending = true;

    public DuoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        String imageName = null;
        String bkImageName = null;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DuoImageView);

        imageName = a.getString(R.styleable.DuoImageView_statusimage);
        bkImageName = a.getString(R.styleable.DuoImageView_bkimage);
        addMask = a.getBoolean(R.styleable.DuoImageView_addmask, addMask);
        maskColor = a.getColor(R.styleable.DuoImageView_maskcolor, maskColor);
        hScale = a.getFloat(R.styleable.DuoImageView_hscale, hScale);
        vScale = a.getFloat(R.styleable.DuoImageView_vscale, vScale);

        // getDimension returns pixels already scaled from dp or sp, so the helper receives a pixel
        // radius.
        roundRadius = a.getDimension(R.styleable.DuoImageView_round_view_radius, roundRadius);

        a.recycle();

        // Rounded views are forced to CENTER_CROP so the image fills the clipped area. A scaleType
        // set in XML is overridden here because this runs after super's constructor.
        if(roundRadius > 0){
            roundHelper = new RoundCornerLayout(this,roundRadius);
            setScaleType(ScaleType.CENTER_CROP);
        }

        Resources resource = context.getResources();

        if (resource != null) {
            Drawable bk = null;
            // A non-empty bkimage wins outright. statusimage is then ignored even if the bkimage
            // lookup finds nothing.
            if (!TextUtils.isEmpty(bkImageName)) {
                // getIdentifier returns 0 for an unknown name. Load errors are caught and printed,
                // so in both cases the image set by super's constructor stays.
                int id = resource.getIdentifier(bkImageName, "drawable", context.getPackageName());
                if (id != 0) {
                    try {
                        bk = getResources().getDrawable(id);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                if (bk != null) {
                    super.setImageDrawable(bk);
                }
            } else if (!TextUtils.isEmpty(imageName)) {
                setStatusImage(imageName);
            }
        }

    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        // Redraws on every pressed change so onDraw can add or remove the mask. Without the
        // invalidate, the mask would lag until some other redraw.
        if (maskColor != -1 || addMask == true)
            invalidate();
    }

    /**
     * An empty or null name is a no-op. An unknown name, or one that fails to load, leaves the
     * current image unchanged.
     */
    public void setBkImage(String bkImageName) {
        if (!TextUtils.isEmpty(bkImageName)) {
            Context context = getContext();
            if (context == null)
                return;

            Drawable bk = null;
            Resources resource = getResources();
            if (resource != null) {
                int id = resource.getIdentifier(bkImageName, "drawable", context.getPackageName());
                if (id != 0) {
                    try {
                        bk = getResources().getDrawable(id);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                if (bk != null) {
                    super.setImageDrawable(bk);
                }
            }
        }
    }

    /**
     * For base name "btn" it looks up btn_normal, btn_pressed, btn_disabled, btn_selected and
     * btn_focused. Any name that is missing yields id 0, which createStateDrawable turns into a
     * null drawable for that state. Errors are printed and the old image is kept.
     */
    public void setStatusImage(String statusImage) {
        Context context = getContext();
        if (context == null)
            return;
        String normalName = statusImage + normalSuffix;
        String pressedName = statusImage + pressedSuffix;
        String disabledName = statusImage + disabledSuffix;
        String selectedName = statusImage + selectedSuffix;
        String focusedName = statusImage + focusedSuffix;

        Resources resource = context.getResources();
        int normalId = resource.getIdentifier(normalName, "drawable", context.getPackageName());
        int pressedId = resource.getIdentifier(pressedName, "drawable", context.getPackageName());
        int disabledId = resource.getIdentifier(disabledName, "drawable", context.getPackageName());
        int selId = resource.getIdentifier(selectedName, "drawable", context.getPackageName());
        int focId = resource.getIdentifier(focusedName, "drawable", context.getPackageName());

        try {
            super.setImageDrawable(createStateDrawable(new int[]{normalId, pressedId, disabledId, selId, focId}));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * ids must be ordered normal, pressed, disabled, selected, focused. StateListDrawable uses the
     * first entry whose states all match, so order decides priority. For example, a selected,
     * enabled, unpressed view passes the pressed entries and hits SELECTED before ENABLED. A
     * disabled view fails ENABLED and falls to EMPTY_STATE_SET, which matches anything, so the
     * disabled image must stay last.
     */
    private StateListDrawable createStateDrawable(int[] ids) {
        StateListDrawable result = null;
        if (ids.length >= 3) {
            result = new StateListDrawable();
            Drawable normal = ids[0] == 0 ? null : getResources().getDrawable(ids[0]);
            Drawable pressed = ids[1] == 0 ? null : getResources().getDrawable(ids[1]);
            Drawable disabled = ids[2] == 0 ? null : getResources().getDrawable(ids[2]);
            Drawable sel = ids[3] == 0 ? null : getResources().getDrawable(ids[3]);
            Drawable foc = ids[4] == 0 ? null : getResources().getDrawable(ids[4]);

            result.addState(View.PRESSED_FOCUSED_STATE_SET, pressed);
            if (foc != null)
                result.addState(View.FOCUSED_STATE_SET, foc);
            result.addState(View.PRESSED_ENABLED_STATE_SET, pressed);
            result.addState(View.PRESSED_FOCUSED_WINDOW_FOCUSED_STATE_SET, pressed);
            result.addState(View.PRESSED_FOCUSED_SELECTED_STATE_SET, pressed);

            if (sel != null)
                result.addState(View.SELECTED_STATE_SET, sel);

            result.addState(View.ENABLED_STATE_SET, normal);
            if (disabled != null)
                result.addState(View.EMPTY_STATE_SET, disabled);
        }
        return result;
    }

    public interface OnFirstDrawListener {
        public void onFirstDraw();
    }

    private OnFirstDrawListener firstDrawListener;

    public void setFirstDrawListener(OnFirstDrawListener l){
        firstDrawListener=l;
    }

    /**
     * With rounding on, the whole draw is handed to the helper instead of ImageView.
     */
    @Override
    public void draw(Canvas canvas) {
        if(roundHelper!=null){
            roundHelper.draw(canvas);
        }else {
            super.draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            // The mask is painted after the image, so it covers it. 0x33000000 is black with alpha
            // 0x33 out of 0xFF.
            if (isPressed() && (maskColor != -1 || addMask == true)) {
                canvas.drawColor(maskColor == -1 ? 0x33000000 : maskColor);
            }
            // The flag is cleared before the callback, so a redraw the listener triggers cannot
            // fire it again. Any exception in this method is swallowed, so a failed draw leaves
            // the listener pending.
            if(firstDrawPending){
                firstDrawPending = false;
                if(firstDrawListener!=null){
                    firstDrawListener.onFirstDraw();
                }
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     *
     * @param hScale  水平缩放系数
     * @param vScale  垂直缩放系数
     */
    public void setScale(float hScale,float vScale){
        this.hScale = hScale;
        this.vScale = vScale;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is derived from the width spec size and ignores the height spec. For example,
        // width 300 with hScale 4 and vScale 3 gives 300*3/4 = 225.
        if(hScale == 0 || vScale == 0){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width * vScale  / hScale);
            setMeasuredDimension(width,height);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Runs ImageView's own draw, skipping the override above, so the Host caller gets the plain
     * content without re-entering the rounded path.
     */
    @Override
    public void drawContent(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The helper is told about layout after super, so it sees the final bounds.
        if(roundHelper!=null){
            roundHelper.onLayout(changed,left,top,right,bottom);
        }
    }
}
