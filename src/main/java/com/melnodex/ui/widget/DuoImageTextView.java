/*
 * A TextView that shows one image beside its text, on the side chosen by the location attribute.
 * The constructor reads the image size, a source drawable, the location and a status-image name
 * from XML attributes, then calls applyDrawable. That method either rescales the given drawable
 * or, when none is given, looks up drawable resources named from the status name and combines them
 * into a StateListDrawable. Both paths rasterize through toBitmap, scale with scaleBitmap only
 * when width and height are both non-zero, and end in applyCompoundDrawable. These steps all read
 * the shared size and location fields, so those fields must be set before applyDrawable runs.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melnodex.app.util.StringUtils;
import com.melnodex.lib.R;

public class DuoImageTextView extends TextView {
	/**
	 * 左边图片
	 */
	public static final int LEFT = 0x01;

	/**
	 * 顶部图片
	 */
	public static final int TOP = 0x02;

	/**
	 * 右边图片
	 */
	public static final int RIGHT = 0x03;

	/**
	 * 底部图片
	 */
	public static final int BOTTOM = 0x04;

	// 各中状态
	static final String NORMAL_SUFFIX = "_normal";
	/**
	 * Each suffix is appended to the status name to form a resource name; for example "btn" gives
	 * "btn_pressed".
	 */
	static final String PRESSED_SUFFIX = "_pressed";
	static final String DISABLED_SUFFIX = "_disabled";
	static final String SELECTED_SUFFIX = "_selected";
	static final String FOCUSED_SUFFIX = "_focused";
	/**
	 * Drawable资源
	 */
	private Drawable drawable;
	/**
	 * 图片位置
	 */
	private int location;
	/**
	 * Drawable宽度
	 */
	private int drawableWidth;
	/**
	 * Drawabl高度
	 */
	private int drawableHeight;
	/**
	 * 状态图片
	 */
	private String statusImage;

	/**
	 * 类的构造方法
	 */
	public DuoImageTextView(final Context context) {
		// With null attributes no image, size or status name comes from XML unless a theme
		// supplies them, so an image appears only after setStatusImage is called.
		this(context, null);
	}

	public DuoImageTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DuoImageTextView);

		// Zero means "not set"; if either dimension is zero, no image is scaled to a requested
		// size.
		this.drawableWidth = typedArray.getDimensionPixelSize(R.styleable.DuoImageTextView_drawable_width, 0);
		this.drawableHeight = typedArray.getDimensionPixelSize(R.styleable.DuoImageTextView_drawable_height, 0);
		this.drawable = typedArray.getDrawable(R.styleable.DuoImageTextView_drawable_src);
		// A value outside LEFT to BOTTOM leaves no compound drawable set.
		this.location = typedArray.getInt(R.styleable.DuoImageTextView_drawable_location, DuoImageTextView.LEFT);
		this.statusImage = typedArray.getString(R.styleable.DuoImageTextView_statusimg);

		// All values are read before recycling, because the TypedArray must not be used
		// afterwards.
		typedArray.recycle();

		// This runs last because it reads every field set above.
		this.applyDrawable(context);
	}

	/**
	 * 应用Drawable
	 */
	public void applyDrawable(final Context context) {
		// 若是DrawabLe不为空：则从xml中获取到了Drawable。则采用xml中定义的Drawable
		if (this.drawable != null) {
			final Bitmap bitmap = this.toBitmap(this.drawable);
			// With both sizes set, the bitmap is stretched to exactly that size without keeping
			// its aspect ratio. Otherwise createScaledBitmap at the bitmap's own size yields a
			// same-size bitmap.
			final Drawable resImg = this.drawableWidth != 0 && this.drawableHeight != 0 ? new BitmapDrawable(
					this.getResources(), this.scaleBitmap(bitmap, this.drawableWidth, this.drawableHeight))
					: new BitmapDrawable(this.getResources(), Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(),
							bitmap.getHeight(), true));
			this.applyCompoundDrawable(resImg);
		} else {
			// An XML drawable takes precedence over the status name; if neither is set, nothing is
			// applied.
			if (!StringUtils.isEmpty(this.statusImage))
			// DrawabLe为空，但是状态图片不为空，则获取不同状态的Drawable
			{
				this.setStatusImage(this.statusImage, context);
			}
		}

	}

	/**
	 * 设置状态图片
	 */
	public void setStatusImage(final String imagePath, final Context context) {
		final String normalImage = imagePath + DuoImageTextView.NORMAL_SUFFIX;
		final String pressedImage = imagePath + DuoImageTextView.PRESSED_SUFFIX;
		final String disabledImage = imagePath + DuoImageTextView.DISABLED_SUFFIX;
		final String selectedImage = imagePath + DuoImageTextView.SELECTED_SUFFIX;
		final String focusedImage = imagePath + DuoImageTextView.FOCUSED_SUFFIX;
		final Resources r = context.getResources();
		final int[] resImgIds = new int[5]; // 0:normal 1:pressed 2:disabled
											// 3:selected 4:focused
		resImgIds[0] = r.getIdentifier(normalImage, "drawable", context.getPackageName());
		resImgIds[1] = r.getIdentifier(pressedImage, "drawable", context.getPackageName());
		resImgIds[2] = r.getIdentifier(disabledImage, "drawable", context.getPackageName());
		resImgIds[3] = r.getIdentifier(selectedImage, "drawable", context.getPackageName());
		resImgIds[4] = r.getIdentifier(focusedImage, "drawable", context.getPackageName());
		// StateListDrawable添加不同drawable
		try {
			// Any failure while building or scaling is only printed, and no drawable is applied.
			this.applyCompoundDrawable(this.createStateListDrawable(resImgIds, context));
		} catch (final Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * 根据传入的资源图片id创建出状态不同的Drawable对象
	 */
	private StateListDrawable createStateListDrawable(final int[] resImgIds, final Context context) {
		if (resImgIds.length >= 3) {
			final StateListDrawable sd = new StateListDrawable();
			// A zero id becomes a null drawable for that state.
			Drawable normal = resImgIds[0] == 0 ? null : this.getResources().getDrawable(resImgIds[0]);
			Drawable pressed = resImgIds[1] == 0 ? null : this.getResources().getDrawable(resImgIds[1]);
			Drawable disabledDrawable = resImgIds[2] == 0 ? null : this.getResources().getDrawable(resImgIds[2]);
			Drawable selectedDrawable = resImgIds[3] == 0 ? null : this.getResources().getDrawable(resImgIds[3]);
			Drawable focusedDrawable = resImgIds[4] == 0 ? null : this.getResources().getDrawable(resImgIds[4]);
			Bitmap bitmap;
			Bitmap newBm;
			// Each existing state image is rescaled only when both sizes are set; otherwise
			// resources are used as loaded.
			if (this.drawableWidth != 0 && this.drawableHeight != 0) {
				if (normal != null) {
					bitmap = this.toBitmap(normal);
					newBm = this.scaleBitmap(bitmap, this.drawableWidth, this.drawableHeight);
					normal = new BitmapDrawable(this.getResources(), newBm);
				}

				if (pressed != null) {
					bitmap = this.toBitmap(pressed);
					newBm = this.scaleBitmap(bitmap, this.drawableWidth, this.drawableHeight);
					pressed = new BitmapDrawable(this.getResources(), newBm);
				}

				if (disabledDrawable != null) {
					bitmap = this.toBitmap(disabledDrawable);
					newBm = this.scaleBitmap(bitmap, this.drawableWidth, this.drawableHeight);
					disabledDrawable = new BitmapDrawable(this.getResources(), newBm);
				}

				if (selectedDrawable != null) {
					bitmap = this.toBitmap(selectedDrawable);
					newBm = this.scaleBitmap(bitmap, this.drawableWidth, this.drawableHeight);
					selectedDrawable = new BitmapDrawable(this.getResources(), newBm);
				}

				if (focusedDrawable != null) {
					bitmap = this.toBitmap(focusedDrawable);
					newBm = this.scaleBitmap(bitmap, this.drawableWidth, this.drawableHeight);
					focusedDrawable = new BitmapDrawable(this.getResources(), newBm);
				}
			}
			// A StateListDrawable picks the first entry whose states are all present in the view's
			// state, so order matters. Pressed-and-focused is tested before plain focused, and
			// selected comes before enabled, so a selected enabled view shows the selected image.
			sd.addState(View.PRESSED_FOCUSED_STATE_SET, pressed);
			if (focusedDrawable != null) {
				sd.addState(View.FOCUSED_STATE_SET, focusedDrawable);
			}
			sd.addState(View.PRESSED_ENABLED_STATE_SET, pressed);
			sd.addState(View.PRESSED_FOCUSED_WINDOW_FOCUSED_STATE_SET, pressed);
			sd.addState(View.PRESSED_FOCUSED_SELECTED_STATE_SET, pressed);
			if (selectedDrawable != null) {
				sd.addState(View.SELECTED_STATE_SET, selectedDrawable);
			}
			sd.addState(View.ENABLED_STATE_SET, normal);
			if (disabledDrawable != null) {
				// The empty state set matches any state. As the last entry, it catches everything
				// not matched above, such as a disabled view.
				sd.addState(View.EMPTY_STATE_SET, disabledDrawable);
			}
			return sd;

		}
		return null;
	}

	/**
	 * 在指定位置处应用Drawable
	 */
	private void applyCompoundDrawable(final Drawable drawable) {
		// Each call replaces all four compound drawables, so the sides not chosen are cleared.
		switch (this.location) {
		case LEFT:
			this.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			break;
		case TOP:
			this.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			break;
		case RIGHT:
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			break;
		case BOTTOM:
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
			break;
		}
	}

	/**
	 * 取得Drawable的位图：位图直接取用，形状、矢量、颜色等其他Drawable按设定尺寸（未设定时按其自身尺寸，至少1像素）绘制成位图
	 */
	private Bitmap toBitmap(final Drawable d) {
		if (d instanceof BitmapDrawable) {
			// The drawable's own bitmap is returned; callers scale it into a new bitmap.
			return ((BitmapDrawable) d).getBitmap();
		}
		final boolean sized = this.drawableWidth != 0 && this.drawableHeight != 0;
		// Shape and color drawables can report an intrinsic size of -1, and createBitmap rejects
		// sizes below 1. Math.max turns such a case into a 1x1 bitmap.
		final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, sized ? this.drawableWidth : d.getIntrinsicWidth()),
				Math.max(1, sized ? this.drawableHeight : d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		// Bounds are set before drawing so the drawable fills the whole bitmap.
		d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		d.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * 图片缩放
	 */
	public Bitmap scaleBitmap(final Bitmap bitmap, final int newWidth, final int newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		final Matrix matrix = new Matrix();
		// The float cast keeps fractions; for example, 200x100 scaled to 50x50 gives factors 0.25
		// and 0.5, where integer division would give 0.
		final float scaleWidth = (float) newWidth / width;
		final float scaleHeight = (float) newHeight / height;
		matrix.postScale(scaleWidth, scaleHeight);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		// The output takes its size from the matrix (200 × 0.25 = 50 wide), and filtering smooths
		// the resampling.
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
}
