/*
 * Draws a vertical letter index along the right edge of a ListView and turns touches on it into
 * list jumps. The owner forwards its canvas to draw and its touch events to handleTouch, and must
 * call setBounds before either one, since both read bounds. Section labels and the mapping from
 * section to list position come from the list's adapter when that adapter implements
 * SectionIndexer. While a finger is down, selectedIndex holds the touched section, which tints the
 * column and shows a large centered bubble with that label.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class SideIndexBar {
	
	private final float density;
	private final float scaledDensity;
	private RectF bounds;
	/**
	 * Set by setState to 1 when shown and 0 when hidden; draw multiplies the active background
	 * alpha by it.
	 */
	private float alpha = 1.0f;
	private int height;
	private int width;
	private static final int STATE_HIDDEN = 0;
	private static final int STATE_SHOWN = 1;
	private int state = STATE_SHOWN;
	
	private final float letterWidth;
	private final float padding;
	private final float bubblePadding;
	/**
	 * -1 when no finger is on the bar; any other value picks the active color set in draw.
	 */
	private int selectedIndex = -1;
	private boolean touching = false;
	
	private int textColor;
	private int activeTextColor;
	private int selectedTextColor;
	private int backgroundColor;
	private int activeBackgroundColor;
	
	private ListView listView = null;
	private SectionIndexer indexer = null;
	private String[] sections = null;
	
	public SideIndexBar(Context aContext, ListView aListView){
		density = aContext.getResources().getDisplayMetrics().density;
		scaledDensity = aContext.getResources().getDisplayMetrics().scaledDensity;
		
		this.listView = aListView;
		// Sections and indexer are read once here; if the adapter is not a SectionIndexer, both
		// stay null and draw paints only the background.
		this.setAdapter(this.listView.getAdapter());
		
		letterWidth = 15 * density;
		padding = 5 * density;
		bubblePadding = 5 * density;
		textColor = Color.GRAY;
		activeTextColor = Color.WHITE;
		selectedTextColor = 0xFF004488;
		backgroundColor = Color.TRANSPARENT;
		activeBackgroundColor = Color.BLACK;
	}	
    public void setColors(int aTextColor, int anActiveTextColor, int aSelectedTextColor, int aBackgroundColor, int anActiveBackgroundColor) {
    	textColor = aTextColor;
    	activeTextColor = anActiveTextColor;
    	selectedTextColor = aSelectedTextColor;
    	backgroundColor = aBackgroundColor;
    	activeBackgroundColor = anActiveBackgroundColor;
    }
    public void draw(Canvas aCanvas) {
		if(state == SideIndexBar.STATE_HIDDEN)
			return;
		
		Paint backgroundPaint = new Paint();
		if (selectedIndex>=0) {
			backgroundPaint.setColor(activeBackgroundColor);
			// At alpha 1 this is 64 of 255, a faint tint behind the column.
			backgroundPaint.setAlpha((int)(64 * alpha));
			aCanvas.drawRect(bounds, backgroundPaint);
		} else {
			backgroundPaint.setColor(backgroundColor);
			backgroundPaint.setAntiAlias(true);
			aCanvas.drawRect(bounds, backgroundPaint);
		}
		
		if(sections != null && sections.length > 0) {
			// background for bubble
			if (selectedIndex>=0) {
				Paint bubblePaint = new Paint();
				bubblePaint.setColor(Color.BLACK);
				bubblePaint.setAlpha(96);
				bubblePaint.setAntiAlias(true);
				bubblePaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));
			
				
				Paint textPaint = new Paint();
				textPaint.setColor(Color.WHITE);
				textPaint.setAntiAlias(true);
				textPaint.setTextSize(50 * scaledDensity);
				
				float textWidth = textPaint.measureText(sections[selectedIndex]);
				float textHeight = textPaint.descent() - textPaint.ascent();
				// The bubble is a square whose side is the label's line height plus padding on
				// each side, so its size never depends on the letter's width.
				float barWidth = bubblePadding*2 + textHeight;
				
				RectF barRect = new RectF((width-barWidth)/2, (height-barWidth)/2, (width-barWidth)/2 + barWidth, (height-barWidth)/2 + barWidth);
				aCanvas.drawRoundRect(barRect, 5 * density, 5 * density, bubblePaint);
				// The baseline is top + padding - ascent because ascent is negative; x centers the
				// measured label width inside the square.
				aCanvas.drawText(sections[selectedIndex], barRect.left + (barWidth-textWidth)/2 - 1, barRect.top + bubblePadding - textPaint.ascent() + 1, textPaint);
			}
			
			Paint textPaint = new Paint();
			textPaint.setAlpha((int)(255 * alpha));
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(11 * scaledDensity);
			
			// Splits the column height, minus top and bottom padding, evenly. At density 2 with a
			// 520 px column and 26 sections, that is 500 / 26 ≈ 19.2 px per label, the same step
			// sectionAt uses.
			float sectionHeight = (bounds.height() - 2 * padding) / sections.length;
			float paddingTop = (sectionHeight - (textPaint.descent() - textPaint.ascent())) / 2;
			for (int i=0; i<sections.length; i++) {
				if (selectedIndex>=0) {
					if (selectedIndex==i) {
						textPaint.setColor(selectedTextColor);
					} else {
						textPaint.setColor(activeTextColor);
					}
				} else {
					textPaint.setColor(textColor);
				}
				
				float paddingLeft = (letterWidth - textPaint.measureText(sections[i])) / 2;
				aCanvas.drawText(sections[i], paddingLeft + bounds.left, bounds.top + padding + i * sectionHeight + paddingTop - textPaint.ascent(), textPaint);
			}
		}
	}
	
	/**
	 * Returns true when the bar used the event. A down inside the bar starts a drag, selects the
	 * section under the finger and scrolls the list there. Moves keep doing so while the drag
	 * lasts, and up or cancel ends it.
	 */
	public boolean handleTouch(MotionEvent anEvent) {
		switch (anEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(state == SideIndexBar.STATE_HIDDEN)
				return false;
			
			if (hitTest(anEvent.getX(), anEvent.getY())) {
				touching = true;
				selectedIndex = sectionAt(anEvent.getY());
				if(listView != null && indexer != null) listView.setSelection(indexer.getPositionForSection(selectedIndex));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(touching){
				touching = false;
				selectedIndex = -1;
				// Redraws the list so the bubble and tint go away now that selectedIndex is -1.
				listView.invalidate();
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// handle section change and scrolling
			if (touching) {
				if (hitTest(anEvent.getX(), anEvent.getY())) {
					selectedIndex = sectionAt(anEvent.getY());
				} else {
					// Leaving the bar mid-drag keeps the last selection but still consumes the
					// move.
					return true;
				}
				if(listView != null && indexer != null) listView.setSelection(indexer.getPositionForSection(selectedIndex));

				return true;
			}
		default:
			break;
		}
		return false;
	}
	
	/**
	 * The column is letterWidth wide, inset by padding from the right, top and bottom. For
	 * example, width 1080 at density 3 gives left 1020 and right 1065.
	 */
	public void setBounds(int aWidth, int aHeight, int aTop, int aPixelHeight) {
		width = aWidth;
		height = aHeight;
		bounds = new RectF(width - padding - letterWidth, padding, width - padding, height - padding);
	}
	
	public void show(){
		setState(STATE_SHOWN);
	}
	
	public void hide(){
		setState(STATE_HIDDEN);
	}
	public void setAdapter(Adapter anAdapter) {
		if (anAdapter instanceof SectionIndexer) {
			indexer = (SectionIndexer)anAdapter;
			sections = (String[])indexer.getSections();
		}
	}
	/**
	 * Invalidates only on a real change, so repeated show or hide calls do nothing.
	 */
	private void setState(int newState) {
		if(state != newState) {
			state = newState;
			switch (state) {
			case STATE_HIDDEN:
				alpha = 0f;
				listView.invalidate();
				break;
			case STATE_SHOWN:
				alpha = 1f;
				listView.invalidate();
				
				break;
			}
		}
	}
	
	private boolean hitTest(float aX, float aY) {
		return aX >= bounds.left && aY >= bounds.top && aY <= bounds.top + bounds.height();
	}
	/**
	 * Clamps above the first slot to 0 and below the last to length - 1, and returns 0 when there
	 * are no sections. Example: density 2 and view height 540 give bounds top 10 and height 520,
	 * so y = 100 yields (100 - 10 - 10) / (500 / 26) ≈ 4.16, which is section 4.
	 */
	private int sectionAt(float aY) {
		if (sections == null || sections.length == 0 || aY < bounds.top + padding) return 0;
		if (aY >= bounds.top + bounds.height() - padding) return sections.length - 1;
		return (int)((aY - bounds.top - padding) / ((bounds.height() - 2 * padding) / sections.length));
	}
}
