// Stands in for the recorder library's MP3Recorder (native LAME): records AudioRecord PCM and encodes it to MP3 with Debian's ffmpeg.
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.BaseRecorder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class MP3Recorder extends BaseRecorder {
    /** What of the message sent to the error handler when recording fails. */
    public static final int ERROR_TYPE = 22;
    private static final int RATE = 44100;
    private final File file;
    private Handler errorHandler;
    private Thread thread;
    private volatile boolean recording, pause;
    private volatile int volume;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void setErrorHandler(Handler errorHandler) {
        this.errorHandler = errorHandler;
    }

    /** Starts the encoder and the microphone; PCM read while paused is dropped. */
    public void start() throws IOException {
        if (recording) return;
        final int frame = Math.max(1, RATE * waveSpeed / 1000);
        int min = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final Process encoder = ffmpeg("-y", "-f", "s16le", "-ar", String.valueOf(RATE), "-ac", "1", "-i", "pipe:0",
                "-c:a", "libmp3lame", file.getAbsolutePath());
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(min, frame * 2));
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            encoder.destroy();
            throw new IOException("microphone not available");
        }
        record.startRecording();
        recording = true;
        thread = new Thread(() -> capture(record, encoder, frame), "MP3Recorder");
        thread.start();
    }

    private void capture(AudioRecord record, Process encoder, int frame) {
        short[] pcm = new short[frame];
        byte[] bytes = new byte[frame * 2];
        long begin = System.nanoTime(), samples = 0;
        boolean failed = false;
        try (OutputStream out = encoder.getOutputStream()) {
            while (recording) {
                boolean skip = pause;
                int n = record.read(pcm, 0, frame);
                if (n < 0) throw new IOException("AudioRecord.read returned " + n);
                // Keeps to real time where the source does not block (as under Robolectric).
                samples += frame;
                long ahead = samples * 1000 / RATE - (System.nanoTime() - begin) / 1000000;
                if (ahead > 0) Thread.sleep(ahead);
                // A frame that overlaps a pause is dropped.
                if (skip || pause || n == 0) continue;
                int peak = 0;
                for (int i = 0; i < n; i++) {
                    peak = Math.max(peak, Math.abs(pcm[i]));
                    bytes[2 * i] = (byte) pcm[i];
                    bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
                }
                volume = Math.min(peak, Short.MAX_VALUE);
                addWave((short) volume);
                out.write(bytes, 0, 2 * n);
            }
        } catch (IOException | InterruptedException e) {
            failed = true;
        } finally {
            record.stop();
            record.release();
            try {
                // The MP3 is finished by the ffmpeg process, not in-process as with the library's
                // LAME encoder: closing its stdin above ends the input, waitFor blocks until the
                // file is written, and a nonzero exit code counts as a failure.
                failed |= encoder.waitFor() != 0;
            } catch (InterruptedException e) {
                failed = true;
            }
        }
        // A failure is reported only while recording is still set, so one that follows stop()
        // sends no message.
        if (failed && recording) {
            recording = false;
            if (errorHandler != null) errorHandler.sendEmptyMessage(ERROR_TYPE);
        }
    }

    /** Stops recording and returns once the MP3 file is complete. */
    public void stop() {
        recording = false;
        pause = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    @Override
    public int getRealVolume() {
        return volume;
    }
}
