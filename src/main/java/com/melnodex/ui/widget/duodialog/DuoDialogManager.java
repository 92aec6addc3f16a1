/*
 * Process-wide singleton that drives one DuoDialog view found in an Activity's layout. bindTo sets
 * the target and returns the shared instance, and the show methods refuse to stack a new dialog on
 * a visible one.
 */
package com.melnodex.ui.widget.duodialog;

import android.app.Activity;

import com.melnodex.app.AppContext;
import com.melnodex.app.log.Logger;
import com.melnodex.video.constant.DisplayUtil;

public class DuoDialogManager {
	private static final String TAG = "DuoDialogUtils";
	private static DuoDialogManager instance = new DuoDialogManager();
	private DuoDialog dialog;

	public void show(String title, String info, DialogButton... btn) {
		showSized(title, info, 300, 230, btn);
	}

	public void showSized(String title, String info, float width, float height,
			DialogButton... btn) {
		// Nothing is bound, for example after a DuoDialog button click unbound it, so the call is
		// silently dropped.
		if (dialog == null)
			return;

		if (dialog != null && dialog.isShowing()) {
			Logger.log(TAG, "对话框不允许重叠，先取消上一个对话框");
		} else {
			dialog.bringToFront();
			// setPanelSize takes the height first, then the width.
			dialog.setPanelSize(
					DisplayUtil.dpToPx(AppContext.getApplication(), height),
					DisplayUtil.dpToPx(AppContext.getApplication(), width));
			dialog.setTitle(title);
			dialog.setContent(info);
			dialog.setBtn(btn);
			dialog.show();
		}
	}

	public void dismiss() {
		if (isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 若对话框正在显示，则关闭它并返回true
	 */
	public boolean dismissIfShowing() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			return true;
		}

		return false;
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public static DuoDialogManager bindTo(Activity context, int resId) {
		// A null activity leaves the current binding as is and just returns the instance.
		if (context != null)
			instance.dialog = (DuoDialog) context.findViewById(resId);
		return instance;
	}

	public void unbind() {
		dialog = null;
	}

}
