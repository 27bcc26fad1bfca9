package com.wm.voicetoword.utils;

import android.app.Activity;

import com.wm.voicetoword.R;

import gdut.bsx.share2.Share2;

/**
 * Shares text through the system share sheet, as the settings screen shares the app link.
 */
public class ShareFileUtils {

    public static void shareUrl(Activity activity, String text) {
        new Share2.Builder(activity)
                .setContentType("text/plain")
                .setTextContent(text)
                .setTitle(activity.getString(R.string.share_pal))
                .build()
                .shareBySystem();
    }
}
