package com.wm.voicetoword.bean;

import android.util.Log;

public class FadeConfigure {

    private static final String TAG = FadeConfigure.class.getName();

    // fade:st开始时间     d:fade时长
    private long fadeInDuration = 1000;  // ms
    private long fadeOutDuration = 1000; // ms
    private boolean isFadeIn = false;
    private boolean isFadeOut = false;

    public long getFadeInDuration() {
        return fadeInDuration;
    }

    public void setFadeDuration(int in, int out) {
        this.fadeInDuration = in;
        this.fadeOutDuration = out;
    }

    public void setFadeInDuration(long fadeInDuration) {
        this.fadeInDuration = fadeInDuration;
    }

    public long getFadeOutDuration() {
        return fadeOutDuration;
    }

    public void setFadeOutDuration(long fadeOutDuration) {
        this.fadeOutDuration = fadeOutDuration;
    }

    public boolean isFadeIn() {
        return isFadeIn;
    }

    public void setFadeIn(boolean fadeIn) {
        isFadeIn = fadeIn;
    }

    public boolean isFadeOut() {
        return isFadeOut;
    }

    public void setFadeOut(boolean fadeOut) {
        isFadeOut = fadeOut;
    }

    /**
     * 适用于ffmpeg
     *
     * @param music
     * @param trimStart  开始裁剪点
     * @param totalTimes 裁剪总时长
     */
    public String getffmpegFadeString(Music music, float trimStart, float totalTimes) {
     /*
        t fade 类 (in/out)
        st 开始淡入/淡出的时间
        d 淡入/淡出效果持续的时间
*/
        StringBuilder s = new StringBuilder();

        if (isFadeIn) {
            // Duration in seconds: 1500 ms gives d=1.5.
            s.append("-af, afade=t=in:st=").append(trimStart).append(":d=").append((fadeInDuration / 1000.0f));
            Log.d(TAG, "isFadeIn: " + s.toString());
        }

        if (isFadeOut) {
            // trimStart is in seconds and totalTimes in ms. For trimStart 2, totalTimes 10000 and
            // a 1000 ms fade-out, the fade-out starts at 2 + 9 = 11.0 s, one second before the
            // clip ends. Without a fade-in, the filter option comes first here.
            float fadeOutStart = trimStart + ((totalTimes - fadeOutDuration) / 1000.0f);
            s.append(isFadeIn ? " ," : "-af, ").append("afade=t=out:st=").append(fadeOutStart).append(":d=").append((fadeOutDuration / 1000.0f));
            Log.d(TAG, "isFadeOut: " + s.toString());
        }
        return s.toString();
    }
}
