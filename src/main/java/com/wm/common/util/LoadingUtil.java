package com.wm.common.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One modal loading dialog at a time, shown over the given activity.
 */
public final class LoadingUtil {
    private static ProgressDialog dialog;
    private static Activity owner;

    private LoadingUtil() {
    }

    public static void showLoading(Activity activity, String msg) {
        dismissLoading();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        owner = activity;
        dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.show();
    }

    /** A dialog whose activity is already destroyed has left the window, so it is only dropped. */
    public static void dismissLoading() {
        if (dialog != null && dialog.isShowing() && !owner.isDestroyed()) {
            dialog.dismiss();
        }
        dialog = null;
        owner = null;
    }
}
