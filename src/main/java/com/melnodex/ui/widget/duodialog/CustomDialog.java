/*
 * Builds a CustomDialog with the Ring_Dialog style from values collected on a fluent Builder.
 * create applies cancelable, then either installs a caller-supplied view as is or inflates the
 * custom_dialog layout and fills it from the title, message, buttons, close flag and content view.
 * Parts with no value are hidden: no title hides the title bar, no text hides that button, and no
 * text for both buttons hides the whole button row.
 */
package com.melnodex.ui.widget.duodialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.lib.R;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Each setter stores its value and returns this so calls chain; nothing is built until create.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private View contentView;
		private View view;
		private boolean cancelable;
		private boolean showClose;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			// The int overloads resolve a string resource through the Context at the moment of the
			// call.
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Used only when no message is set; populate then puts it in the content area in place of
		 * that area's existing children.
		 */
		public Builder setContentView(View v) {
			contentView = v;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * A non-null view replaces the whole template, and create then ignores the title, message,
		 * buttons and close flag.
		 */
		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		/**
		 * Defaults to false, so the close control stays hidden unless requested.
		 */
		public Builder setShowClose(boolean show) {
			showClose = show;
			return this;
		}

		public Builder setPositiveButton(int positiveText,
				DialogInterface.OnClickListener listener) {
			this.positiveText = (String) context.getText(positiveText);
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveText,
				DialogInterface.OnClickListener listener) {
			this.positiveText = positiveText;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeText,
				DialogInterface.OnClickListener listener) {
			this.negativeText = (String) context.getText(negativeText);
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeText,
				DialogInterface.OnClickListener listener) {
			this.negativeText = negativeText;
			this.negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final CustomDialog dialog = new CustomDialog(context,
					R.style.Ring_Dialog);
			// cancelable is false unless setCancelable(true) was called, so by default back
			// presses and outside touches do not close the dialog.
			dialog.setCancelable(cancelable);
			if (this.view != null) {
				dialog.setContentView(view);
			} else {
				populate(inflater, dialog);
			}
			return dialog;
		}

		private void populate(LayoutInflater inflater, final CustomDialog dialog) {
			View root = inflater.inflate(R.layout.custom_dialog, null);
			dialog.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			if (!TextUtils.isEmpty(title)) {
				((TextView) root.findViewById(R.id.title)).setText(title);
			} else {
				root.findViewById(R.id.top_title_layout).setVisibility(View.GONE);
			}

			if (positiveText != null) {
				((Button) root.findViewById(R.id.positiveButton))
						.setText(positiveText);
				root.findViewById(R.id.positiveButton)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// With a listener, the click passes the dialog and BUTTON_POSITIVE
								// and leaves the dialog open unless the listener dismisses it;
								// without one, the click only dismisses.
								if (positiveListener != null) {
									positiveListener
											.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
								} else {
									dialog.dismiss();
								}
							}
						});
			} else {
				// if no confirm button just set the visibility to GONE
				root.findViewById(R.id.positiveButton).setVisibility(View.GONE);
			}

			if (negativeText != null) {
				((Button) root.findViewById(R.id.negativeButton))
						.setText(negativeText);
				root.findViewById(R.id.negativeButton)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The negative button follows the same rule, with BUTTON_NEGATIVE.
								if (negativeListener != null) {
									negativeListener
											.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
								} else {
									dialog.dismiss();
								}
							}
						});
			} else {
				// if no cancel button just set the visibility to GONE
				root.findViewById(R.id.negativeButton).setVisibility(View.GONE);
			}

			// With both texts null, the row container itself is hidden too, not just the two
			// buttons.
			if (negativeText == null && positiveText == null) {
				root.findViewById(R.id.confirm_cancel_layout).setVisibility(
						View.GONE);
			}

			if (!showClose) {
				root.findViewById(R.id.close).setVisibility(View.GONE);
			} else {
				root.findViewById(R.id.close).setVisibility(View.VISIBLE);
				root.findViewById(R.id.close)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The close control only dismisses; it calls neither button
								// listener.
								dialog.dismiss();
							}
						});
			}

			// message takes priority over contentView; if both are null, the template's content
			// area is left unchanged.
			if (message != null) {
				((TextView) root.findViewById(R.id.message)).setText(message);
			} else if (contentView != null) {
				// if no message set add the contentView to the dialog body
				((LinearLayout) root.findViewById(R.id.content)).removeAllViews();
				((LinearLayout) root.findViewById(R.id.content)).addView(contentView,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(root);
		}
	}

}
