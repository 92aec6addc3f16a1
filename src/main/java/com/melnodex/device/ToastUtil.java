/*
 * Shows short or long toasts from any thread. On the thread named "main" the toast is made
 * directly; otherwise the call is posted to the handler from AppContext.getClock(). Any exception
 * is printed rather than thrown.
 */
package com.melnodex.device;

import android.widget.Toast;

import com.melnodex.app.AppContext;

public class ToastUtil {

    public static void show(String toast) {
        showToast(toast, Toast.LENGTH_SHORT);
    }

    public static void showLong(String toast) {
        showToast(toast, Toast.LENGTH_LONG);
    }

    private static void showToast(final String text, final int duration) {
        try {
            if ("main".equals(Thread.currentThread().getName())) {
                Toast.makeText(AppContext.getApplication(), text, duration).show();
            } else {
                // text and duration are final so the anonymous Runnable can capture them.
                AppContext.getClock().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AppContext.getApplication(), text, duration).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
