/*
 * Checks whether speech recognition can run with the given setup. checkAsr starts a new thread
 * that fills the shared error list, then notifies the caller's handler. obtainErrorMessage reads
 * that list on the caller's side, and both sides lock the same object.
 */
package com.baidu.aip.asrwakeup3.core.mini;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Checks a recognizer setup on a worker thread, then posts what = 100 with obj = this to the
 * handler; obtainErrorMessage (synchronized on this) gives the errors found.
 */
public class AutoCheck {
    private final Context context;
    private final Handler handler;
    private final boolean enableOffline;
    private final List<String> errors = new ArrayList<>();

    public AutoCheck(Context context, Handler handler, boolean enableOffline) {
        this.context = context;
        this.handler = handler;
        this.enableOffline = enableOffline;
    }

    public void checkAsr(final Map<String, Object> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Holding this lock makes obtainErrorMessage wait until the list is complete.
                // Clearing first makes each checkAsr run replace the previous run's errors instead
                // of adding to them.
                synchronized (AutoCheck.this) {
                    errors.clear();
                    checkPermission(Manifest.permission.RECORD_AUDIO);
                    checkPermission(Manifest.permission.INTERNET);
                    // Only the presence of the key is checked, so a pid mapped to null still
                    // passes.
                    if (!params.containsKey("pid")) {
                        errors.add("缺少参数 pid");
                    }
                    if (enableOffline && !params.containsKey("decoder")) {
                        errors.add("离线识别缺少参数 decoder");
                    }
                }
                // The message is sent after the lock is released, so the handler can take the lock
                // to read the errors.
                handler.sendMessage(handler.obtainMessage(100, AutoCheck.this));
            }
        }).start();
    }

    private void checkPermission(String permission) {
        if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            errors.add("缺少权限 " + permission);
        }
    }

    /**
     * An empty error list joins to "", which means no problem was found.
     */
    public synchronized String obtainErrorMessage() {
        return TextUtils.join("\n", errors);
    }
}
