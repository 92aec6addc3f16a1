/*
 * Plain holder for one button's label, click listener and look; DuoDialog.bindButton reads its
 * text and listener.
 */
package com.melnodex.ui.widget.duodialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

public class DialogButton {
	public String text;

	public View.OnClickListener listener;

	public int textColor = Color.WHITE;

	public Drawable background = null;

	public DialogButton(String text, View.OnClickListener listener) {
		this(text, listener, Color.WHITE);
	}

	public DialogButton(String text, View.OnClickListener listener, int textColor) {
		this.text = text;
		this.listener = listener;
		this.textColor = textColor;
	}

	/**
	 * This form leaves textColor at its white default.
	 */
	public DialogButton(String text, View.OnClickListener listener,
			Drawable background) {
		this.text = text;
		this.listener = listener;
		this.background = background;
	}
}
