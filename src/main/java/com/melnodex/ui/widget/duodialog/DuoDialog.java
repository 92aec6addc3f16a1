/*
 * Embeds a dialog as a RelativeLayout inside the view tree, so showing and dismissing only toggle
 * visibility. The constructor inflates dialog_temple into itself, looks up its parts once in
 * bindViews, and applies the optional XML attributes for title, content, panel size and visible
 * buttons. The two fixed buttons call listeners set through setOnOKClickListener and
 * setOnCancelClickListener. setBtn rebinds or extends the button panel from DialogButton objects.
 */
package com.melnodex.ui.widget.duodialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.app.util.StringUtils;
import com.melnodex.lib.R;

public class DuoDialog extends RelativeLayout implements View.OnClickListener {

	/**
	 * Bit flags for setBtnType and the ddlg_buttons attribute; OK_TYPE | CANCEL_TYPE keeps both
	 * fixed buttons.
	 */
	public static final int OK_TYPE = 1 << 0;
	public static final int CANCEL_TYPE = 1 << 1;

	private Button sureButton;
	private Button cancelButton;
	private LinearLayout buttonPanel;
	private TextView contentView;
	private RelativeLayout contentPanel;
	private TextView titleView;
	private View titleDivider;
	private OnClickListener okListener;
	private OnClickListener cancelListener;

	public DuoDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dialog_temple, this);

		bindViews();

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DuoDialog);
			String title = a.getString(R.styleable.DuoDialog_ddlg_title);
			String content = a.getString(R.styleable.DuoDialog_ddlg_content);
			// -1 marks a missing size, which setPanelSize turns into wrap or match; -1 for the
			// buttons makes setBtnType a no-op.
			float contentHeight = a.getDimension(R.styleable.DuoDialog_ddlg_cheight, -1);
			float contentWidth = a.getDimension(R.styleable.DuoDialog_ddlg_cwidth, -1);
			int types = a.getInt(R.styleable.DuoDialog_ddlg_buttons, -1);
			a.recycle();

			setTitle(title);
			setContent(content);
			setBtnType(types);
			setPanelSize(contentHeight, contentWidth);
		}
	}

	public DuoDialog(Context context) {
		this(context, null);
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void show() {
		this.setVisibility(View.VISIBLE);
	}

	public void dismiss() {
		this.setVisibility(View.GONE);
	}

	public void setPanelSize(float height, float width) {
		if (contentPanel != null) {
			// Negative values become LayoutParams constants, so a height of -1 gives WRAP_CONTENT
			// and a width of -1 gives MATCH_PARENT; other values are pixels truncated to int.
			height = height < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
			width = width < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width;

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)width, (int)height);
			params.setMargins(30, 0, 30, 0);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			contentPanel.setLayoutParams(params);
		}
	}

	/**
	 * Buttons sit at even child indices and splitters at odd ones, so slots are counted and
	 * addressed through *2. Null entries are skipped without using a slot. Example: with 4
	 * children and three buttons, children 0 and 2 are bound, splitter 1 is shown, and a new
	 * button plus splitter are appended for the third.
	 */
	public void setBtn(DialogButton... btn) {
		// Only a null array lands here and gives the OK-only layout; an empty varargs call does
		// not.
		if (btn == null) {
			setBtnType(OK_TYPE);
			return;
		}

		int index = 0;
		int childCount = buttonPanel.getChildCount() / 2;
		for (int i = 0; i < btn.length; i++) {
			if (btn[i] != null) {
				if (index < childCount) {
					if (index != 0) {
						buttonPanel.getChildAt(index * 2 - 1).setVisibility(VISIBLE);
					}

					bindButton((Button) buttonPanel.getChildAt(index * 2), btn[i]);
				} else {
					addButton(btn[i]);
				}

				index++;
			}
		}

		// Hides every child from the first unused button slot on, so setBtn() with no arguments
		// hides the whole panel.
		for (int i = index * 2; i < buttonPanel.getChildCount(); i++) {
			buttonPanel.getChildAt(i).setVisibility(GONE);
		}
	}

	private void bindButton(final Button btn, final DialogButton dialogButton) {
		if (btn == null || dialogButton == null)
			return;

		btn.setVisibility(View.VISIBLE);

		btn.setText(dialogButton.text);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses and clears the manager's binding before the listener runs, so a
				// listener that wants another dialog must call bindTo again.
				DuoDialog.this.dismiss();

				DuoDialogManager.bindTo(null, -1).unbind();

				if (dialogButton.listener != null)
					dialogButton.listener.onClick(v);
			}
		});
	}

	private void addButton(DialogButton btn) {
		if (btn == null)
			return;

		// Zero width with weight 1 makes every added button share the row equally.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		Button b = new Button(getContext());
		b.setLayoutParams(params);
		b.setBackgroundResource(R.drawable.btn_bg_selector);
		b.setSingleLine();
		b.setTextColor(Color.BLACK);
		b.setTextSize(15);
		buttonPanel.addView(b);
		bindButton(b, btn);
		View splitter = new View(getContext());
		LinearLayout.LayoutParams splitterParams = new LinearLayout.LayoutParams(1,
				LinearLayout.LayoutParams.MATCH_PARENT);
		splitter.setBackgroundColor(Color.argb(255, 0xdd, 0xdd, 0xdd));
		splitter.setLayoutParams(splitterParams);
		buttonPanel.addView(splitter);
	}

	/**
	 * Only hides: a cleared bit sets that button GONE, but a set bit never makes it visible again.
	 * For example, CANCEL_TYPE alone hides the OK button.
	 */
	public void setBtnType(int type) {
		if (type == -1)
			return;

		if ((type & OK_TYPE) == 0)
			sureButton.setVisibility(GONE);

		if ((type & CANCEL_TYPE) == 0)
			cancelButton.setVisibility(GONE);
	}

	public void setTitle(String title) {
		if (titleView == null)
			return;

		if (!StringUtils.isEmpty(title)) {
			titleView.setVisibility(VISIBLE);
			titleDivider.setVisibility(VISIBLE);
			titleView.setText(title);
		} else {
			titleView.setVisibility(GONE);
			titleDivider.setVisibility(GONE);
		}
	}

	public void setContent(String content) {
		if (contentView != null) {
			contentView.setText(content);
		}
	}

	public void setOnOKClickListener(OnClickListener okListener) {
		this.okListener = okListener;
	}

	public void setOnCancelClickListener(OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	private void bindViews() {
		sureButton = (Button) findViewById(R.id.dialog_btn_sure);
		if (sureButton != null)
			sureButton.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.dialog_btn_cancel);
		if (cancelButton != null)
			cancelButton.setOnClickListener(this);

		buttonPanel = (LinearLayout) findViewById(R.id.dialog_btn_panel);

		titleView = (TextView) findViewById(R.id.dialog_title);
		titleDivider = findViewById(R.id.dialog_split_title_view);

		contentView = (TextView) findViewById(R.id.dialog_content);

		contentPanel = (RelativeLayout) findViewById(R.id.dialog_content_panel);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dialog_btn_sure) {
			// Dismissing first means a listener that shows the dialog again is not undone.
			dismiss();

			if (okListener != null)
				okListener.onClick(v);
		} else if (id == R.id.dialog_btn_cancel) {
			dismiss();

			if (cancelListener != null)
				cancelListener.onClick(v);
		}
	}
}
