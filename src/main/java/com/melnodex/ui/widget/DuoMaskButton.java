/*
 * Extends Button with two additions. A colour given in the mask attribute is layered over the
 * existing background while pressed, through a state-list background built once at construction.
 * When a left compound drawable is present, onDraw shifts the canvas so that icon and text
 * together sit centred horizontally. The one-argument constructor skips the mask setup.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.Button;

import com.melnodex.lib.R;

public class DuoMaskButton extends Button {
    /**
     * -1 means no mask. Opaque white, which is also -1, therefore cannot be used as a mask.
     */
    private int maskColor = -1;

    public DuoMaskButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMask(context,attrs);
    }

    public DuoMaskButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMask(context,attrs);
    }

    public DuoMaskButton(Context context) {
        super(context);
    }

    private void initMask(Context context, AttributeSet attrs){
        if(attrs!=null){
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DuoMaskButton);
            maskColor = a.getColor(R.styleable.DuoMaskButton_mask, -1);
            a.getColorStateList(R.styleable.DuoMaskButton_mask);
            a.recycle();
            // getBackground here returns whatever super's constructor applied from XML or style.
            if(maskColor!=-1){
                setBackgroundDrawable(createMaskedBackground(getBackground()));
            }
        }
    }

    /**
     * The pressed state shows a copy of the background with the colour on top. The copy comes from
     * the constant state, so setting its bounds does not change the original. The empty state set
     * after it matches every other state and keeps the original. With no background, only the
     * colour shows, and only while pressed.
     */
    private StateListDrawable createMaskedBackground(Drawable inDrawable) {
        StateListDrawable listDrawable = new StateListDrawable();
        ColorDrawable mask = new ColorDrawable(maskColor);
        Drawable layers[];
        if(inDrawable==null){
            layers = new Drawable[]{mask};
        }else {
            Drawable copy = inDrawable.getConstantState().newDrawable();
            copy.setBounds(0, 0, copy.getIntrinsicWidth(), copy.getIntrinsicHeight());
            layers = new Drawable[]{copy,mask};
        }
        LayerDrawable pressed = new LayerDrawable(layers);
        listDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        listDrawable.addState(new int[]{}, inDrawable);
        return listDrawable;
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // Index 0 of getCompoundDrawables is the left drawable. The other sides do not affect
        // centring.
        Drawable ds[] = this.getCompoundDrawables();
        if (ds != null) {
            Drawable d = ds[0];
            if (d != null) {
                String text = getText().toString();
                TextPaint paint = getPaint();
                float width = paint.measureText(text);
                // Content width is text plus padding plus icon. For example, 80 + 8 + 24 = 112 in
                // a 200 px view gives a shift of (200 - 112) / 2 = 44.
                width += getCompoundDrawablePadding() + d.getIntrinsicWidth();
                canvas.translate((getWidth() -  width)/2, 0);
            }
        }
        super.onDraw(canvas);
    }
}
