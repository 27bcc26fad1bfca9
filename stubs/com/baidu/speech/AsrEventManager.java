/*
 * Mimics the short-speech recognizer's event flow without recognizing words. Each asr.start runs a
 * Session thread that reads 16 kHz mono audio, splits it into 20 ms frames, treats frames at or
 * above -40 dBFS as speech, and posts the SDK's event names to listeners through a main-thread
 * Handler. asr.stop and asr.cancel only set flags that the read loop and the posted runnables
 * check, so events already queued after a cancel are dropped. Unlike the SDK, which returns the
 * recognized words, every result here only describes the speech heard.
 */
package com.baidu.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plain stand-in for the speech SDK's short-speech recognizer; no recognition engine is rebuilt.
 * "asr.start" reads the microphone (AudioRecord, 16 kHz mono 16-bit) on a thread and posts the
 * SDK's events on the main thread: asr.ready, asr.begin at the first speech, asr.audio chunks
 * (with accept-audio-data) and asr.partial partial results; then, after vad.endpoint-timeout ms of
 * quiet following speech, at "asr.stop" or after 60 s of speech: asr.end, the final asr.partial,
 * asr.finish and asr.exit. "asr.cancel" ends a session with asr.exit alone.
 * The text describes what was heard, in the words of the chosen pid (1537 Mandarin, 1637
 * Cantonese, 1737 English): the number of speech parts, their length and their loudness.
 */
class AsrEventManager implements EventManager {
    private static final String TAG = "AsrEventManager";
    private static final int RATE = 16000;
    private static final int FRAME = 320; // samples in 20 ms
    private static final int CHUNK = 3200; // bytes in 100 ms
    private static final double SPEECH_DB = -40; // a frame at least this loud (RMS, dBFS) is speech
    private static final int GAP_FRAMES = 5; // 100 ms of quiet splits two speech parts
    private static final int PARTIAL_FRAMES = 25; // a partial result every 500 ms after speech begins
    private static final int MAX_FRAMES = 3000; // 60 s after speech begins the sentence ends

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private Session current;

    @Override
    public void send(String name, String params, byte[] data, int offset, int length) {
        if ("asr.start".equals(name)) {
            // A session that is still listening gives way; one that is ending delivers its result.
            if (current != null && !current.stopRequested && !current.ended) {
                current.cancel();
            }
            current = new Session(params);
            current.start();
        } else if ("asr.stop".equals(name)) {
            if (current != null) {
                current.stopRequested = true;
            }
        } else if ("asr.cancel".equals(name)) {
            if (current != null) {
                current.cancel();
                current = null;
            }
        } else {
            Log.i(TAG, "ignored " + name);
        }
    }

    @Override
    public void registerListener(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    private static String json(Object... keysAndValues) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object[] event(String name, String params, byte[] data) {
        return new Object[]{name, params, data};
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private class Session extends Thread {
        private int pid = 1537;
        private boolean acceptData;
        private int endpointFrames = 40;
        volatile boolean stopRequested;
        volatile boolean cancelled;
        volatile boolean ended;
        private boolean exited; // main thread only
        // Measurements, worker thread only; frame numbers count from 1.
        private long frames, firstSpeech = -1, lastSpeech, speechFrames;
        private int parts, quiet, frameLen;
        private double frameSum, energy;

        Session(String params) {
            setDaemon(true);
            try {
                JSONObject o = new JSONObject(params == null ? "{}" : params);
                pid = o.optInt("pid", pid);
                acceptData = o.optBoolean("accept-audio-data", false);
                endpointFrames = Math.max(1, o.optInt("vad.endpoint-timeout", 800) / 20);
            } catch (JSONException e) {
                Log.w(TAG, "bad asr.start params: " + params);
            }
        }

        void cancel() {
            if (cancelled || exited) {
                return;
            }
            cancelled = true;
            main.post(new Runnable() {
                @Override
                public void run() {
                    emit("asr.exit", null, null);
                }
            });
        }

        @Override
        public void run() {
            AudioRecord rec = null;
            try {
                int min = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                rec = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(min, CHUNK * 2));
                if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IllegalStateException("microphone not available");
                }
                rec.startRecording();
            } catch (RuntimeException e) { // also SecurityException without RECORD_AUDIO
                if (rec != null) {
                    rec.release();
                }
                post(event("asr.finish", json("error", 3, "sub_error", 3001, "desc", "Recorder open failed: " + e.getMessage()), null),
                        event("asr.exit", null, null));
                return;
            }
            post(event("asr.ready", null, null));
            long start = System.nanoTime();
            long bytes = 0;
            String error = null;
            while (!stopRequested && !cancelled && !ended) {
                byte[] buf = new byte[CHUNK];
                int n = rec.read(buf, 0, CHUNK);
                if (n < 0) {
                    error = "Recorder read failed: " + n;
                    break;
                }
                if (n == 0) {
                    pause(10);
                    continue;
                }
                byte[] chunk = n == CHUNK ? buf : Arrays.copyOf(buf, n);
                if (acceptData) {
                    post(event("asr.audio", null, chunk));
                }
                analyse(chunk);
                // A microphone gives audio in real time; a source that answers at once is paced.
                bytes += n;
                long ahead = bytes * 1000L / (2 * RATE) - (System.nanoTime() - start) / 1000000L;
                if (ahead > 0) {
                    pause(ahead);
                }
            }
            rec.stop();
            rec.release();
            ended = true;
            if (cancelled) {
                return;
            }
            if (error != null || firstSpeech < 0) {
                String finish = error != null ? json("error", 3, "sub_error", 3002, "desc", error)
                        : json("error", 7, "sub_error", 7001, "desc", "No recognition result match.");
                post(event("asr.end", null, null), event("asr.finish", finish, null), event("asr.exit", null, null));
            } else {
                post(event("asr.end", null, null), event("asr.partial", result(true), null),
                        event("asr.finish", json("error", 0, "sub_error", 0, "desc", "Speech Recognize success."), null),
                        event("asr.exit", null, null));
            }
        }

        private void analyse(byte[] pcm) {
            for (int i = 0; i + 1 < pcm.length; i += 2) {
                int s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
                frameSum += (double) s * s;
                if (++frameLen == FRAME) {
                    frame(frameSum / FRAME);
                    frameSum = 0;
                    frameLen = 0;
                }
            }
        }

        private void frame(double meanSquare) {
            if (ended) {
                return;
            }
            frames++;
            if (10 * Math.log10(meanSquare / (32768.0 * 32768.0) + 1e-12) >= SPEECH_DB) {
                if (firstSpeech < 0) {
                    firstSpeech = frames;
                    post(event("asr.begin", null, null));
                }
                if (parts == 0 || quiet >= GAP_FRAMES) {
                    parts++;
                }
                quiet = 0;
                lastSpeech = frames;
                speechFrames++;
                energy += meanSquare;
            } else if (firstSpeech >= 0 && ++quiet >= endpointFrames) {
                ended = true;
                return;
            }
            if (firstSpeech >= 0) {
                if (frames - firstSpeech >= MAX_FRAMES) {
                    ended = true;
                } else if ((frames - firstSpeech) % PARTIAL_FRAMES == PARTIAL_FRAMES - 1) {
                    post(event("asr.partial", result(false), null));
                }
            }
        }

        private String result(boolean last) {
            String text = describe(last);
            return json("results_recognition", new JSONArray().put(text), "result_type",
                    last ? "final_result" : "partial_result", "best_result", text, "error", 0);
        }

        /**
         * The SDK would put the recognized words here; this text reports the count of speech
         * parts, their span and their level instead. For example, with pid 1737, 2 parts,
         * firstSpeech 10 and lastSpeech 84, the span is 75 frames × 320 / 16000 = 1.5 s, giving
         * "Heard 2 parts of speech in 1.5 seconds", followed by the average level only in the
         * final result.
         */
        private String describe(boolean last) {
            String secs = String.format(Locale.ROOT, "%.1f", (lastSpeech - firstSpeech + 1) * FRAME / (double) RATE);
            long db = Math.round(10 * Math.log10(energy / speechFrames / (32768.0 * 32768.0)));
            if (pid == 1737) {
                return "Heard " + parts + (parts == 1 ? " part" : " parts") + " of speech in " + secs + " seconds"
                        + (last ? ", average level " + db + " dB." : "");
            }
            if (pid == 1637) {
                return "聽到" + parts + "段語音，共" + secs + "秒" + (last ? "，平均音量" + db + "分貝。" : "");
            }
            return "听到" + parts + "段语音，共" + secs + "秒" + (last ? "，平均音量" + db + "分贝。" : "");
        }

        private void post(final Object[]... events) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (Object[] e : events) {
                        if (cancelled || exited) {
                            return;
                        }
                        emit((String) e[0], (String) e[1], (byte[]) e[2]);
                    }
                }
            });
        }

        private void emit(String name, String params, byte[] data) {
            if ("asr.exit".equals(name)) {
                exited = true;
            }
            for (EventListener l : listeners) {
                l.onEvent(name, params, data, 0, data == null ? 0 : data.length);
            }
        }
    }
}
