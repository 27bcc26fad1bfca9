// Stands in for the recorder library's MP3RadioStreamPlayer (not served): plays the file with MediaPlayer and feeds the wave list.
package com.piterwilson.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.BaseRecorder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class MP3RadioStreamPlayer extends BaseRecorder {
    private static final int RATE = 8000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String url;
    private MP3RadioStreamDelegate delegate;
    private MediaPlayer player;
    private boolean playing;
    private volatile short[] levels;
    private int shown, volume;
    /** Adds the level of each wave step that playback has passed. */
    private final Runnable feed = new Runnable() {
        @Override
        public void run() {
            short[] l = levels;
            int pos = player.getCurrentPosition();
            while (l != null && shown < l.length && (long) shown * waveSpeed <= pos) {
                volume = l[shown];
                addWave(l[shown++]);
            }
            main.postDelayed(this, waveSpeed);
        }
    };

    public void setUrlString(String url) {
        this.url = url;
    }

    public void setDelegate(MP3RadioStreamDelegate delegate) {
        this.delegate = delegate;
    }

    public void play() throws IOException {
        release();
        player = new MediaPlayer();
        player.setDataSource(url);
        player.setOnCompletionListener(mp -> stop());
        player.setOnErrorListener((mp, what, extra) -> {
            release();
            if (delegate != null) delegate.onRadioPlayerError(this);
            return true;
        });
        if (delegate != null) delegate.onRadioPlayerBuffering(this);
        // prepare() blocks the caller until the source is ready, where the library's player loads
        // and decodes on its own thread.
        player.prepare();
        levels = null;
        shown = 0;
        final String path = url;
        // Levels come from a second decode of the path by ffmpeg; until it ends, feed adds no
        // bars, then it adds in one run every step that playback has already passed.
        new Thread(() -> levels = levels(path), "wave levels").start();
        player.start();
        playing = true;
        main.post(feed);
        if (delegate != null) delegate.onRadioPlayerPlaybackStarted(this);
    }

    /** Peak level of each waveSpeed step of the file, decoded by Debian's ffmpeg. */
    private short[] levels(String path) {
        int step = Math.max(1, RATE * waveSpeed / 1000), count = 0, peak = 0, i = 0;
        short[] out = new short[256];
        try {
            Process p = ffmpeg("-nostdin", "-i", path, "-f", "s16le", "-ac", "1", "-ar", String.valueOf(RATE), "-");
            try (InputStream in = new BufferedInputStream(p.getInputStream())) {
                for (int lo, hi; (lo = in.read()) >= 0 && (hi = in.read()) >= 0; ) {
                    peak = Math.max(peak, Math.abs((short) (lo | hi << 8)));
                    if (++i % step == 0) {
                        if (count == out.length) out = Arrays.copyOf(out, count * 2);
                        out[count++] = (short) Math.min(peak, Short.MAX_VALUE);
                        peak = 0;
                    }
                }
            }
            p.waitFor();
        } catch (IOException | InterruptedException e) {
            return new short[0];
        }
        return Arrays.copyOf(out, count);
    }

    /** Ends playback and tells the delegate once. */
    public void stop() {
        if (!playing) return;
        playing = false;
        main.removeCallbacks(feed);
        player.stop();
        if (delegate != null) delegate.onRadioPlayerStopped(this);
    }

    public void release() {
        playing = false;
        main.removeCallbacks(feed);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public int getRealVolume() {
        return volume;
    }
}
