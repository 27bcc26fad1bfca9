/*
 * Validates a synthesizer configuration: empty ids or keys, a missing listener, the INTERNET
 * grant, and, outside ONLINE mode, unreadable offline files. Each run empties and refills one
 * findings list shared by every caller of the singleton, so the report read afterwards reflects
 * whichever check last filled it.
 */
package com.wm.voicetoword.wordtovoice.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.tts.client.TtsMode;
import com.wm.voicetoword.wordtovoice.control.InitConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Checks a synthesizer setup on a worker thread, then posts what = 100 with obj = this to the
 * handler; obtainDebugMessage (synchronized on this) gives the findings.
 */
public class AutoCheck {
    private static AutoCheck instance;

    private final Context context;
    private final List<String> findings = new ArrayList<>();

    private AutoCheck(Context context) {
        this.context = context;
    }

    /**
     * The application context is kept instead of the caller's, so the singleton does not hold on
     * to an activity.
     */
    public static synchronized AutoCheck getInstance(Context context) {
        if (instance == null) {
            instance = new AutoCheck(context.getApplicationContext());
        }
        return instance;
    }

    public void check(final InitConfig config, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The lock is held for the whole run, so obtainDebugMessage cannot read a list
                // that is only partly built.
                synchronized (AutoCheck.this) {
                    findings.clear();
                    if (TextUtils.isEmpty(config.getAppId())) {
                        findings.add("[ERROR] appId 为空");
                    }
                    // One finding covers both keys, so when both are empty a single line is added.
                    if (TextUtils.isEmpty(config.getAppKey()) || TextUtils.isEmpty(config.getSecretKey())) {
                        findings.add("[ERROR] appKey 或 secretKey 为空");
                    }
                    if (config.getListener() == null) {
                        findings.add("[ERROR] 没有设置 SpeechSynthesizerListener");
                    }
                    // The test is against this app's own grant of INTERNET.
                    if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                        findings.add("[ERROR] 缺少权限 " + Manifest.permission.INTERNET);
                    }
                    // Offline files are checked only when the mode is not ONLINE, and a null map
                    // skips the loop. Every parameter value is then taken as a file path, and each
                    // unreadable one adds its own line.
                    if (!TtsMode.ONLINE.equals(config.getTtsMode()) && config.getParams() != null) {
                        for (Map.Entry<String, String> entry : config.getParams().entrySet()) {
                            if (!new File(entry.getValue()).canRead()) {
                                findings.add("[ERROR] 离线资源不可读: " + entry.getValue());
                            }
                        }
                    }
                }
                // The message goes out after the lock is released, so the receiver can call
                // obtainDebugMessage without waiting on this thread.
                Message msg = handler.obtainMessage(100, AutoCheck.this);
                handler.sendMessage(msg);
            }
        }).start();
    }

    public synchronized String obtainDebugMessage() {
        // With no findings the pass text is returned; otherwise the findings are joined by
        // newlines in the order the checks ran.
        return findings.isEmpty() ? "检测通过" : TextUtils.join("\n", findings);
    }
}
