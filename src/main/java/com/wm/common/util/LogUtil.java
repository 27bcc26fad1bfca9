package com.wm.common.util;

import android.util.Log;

/**
 * Logging for the common module. A null message is logged as "null".
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
