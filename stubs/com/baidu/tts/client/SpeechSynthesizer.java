package com.baidu.tts.client;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plain stand-in for the TTS SDK's synthesizer; no cloud voice is rebuilt and credentials are not
 * checked. batchSpeak speaks each bag on a worker thread: Debian's espeak-ng makes the speech
 * (voice "cmn" for text with Chinese characters, "en" otherwise; speaker picks the variant,
 * volume/speed/pitch 0-15 map to its -a/-s/-p), ffmpeg turns it into 16 kHz 16-bit mono PCM, the
 * listener gets it in the SDK's order and AudioTrack plays it.
 */
public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    private static final String TAG = "SpeechSynthesizer";
    private static final int RATE = 16000;
    private static final int CHUNK = 16000; // bytes in 0.5 s
    private static final int ERROR_NOT_INIT = -1;
    private static final int ERROR_SYNTHESIS = -2;
    private static SpeechSynthesizer instance;

    private final Map<String, String> params = new ConcurrentHashMap<>();
    private final AtomicInteger generation = new AtomicInteger();
    private volatile SpeechSynthesizerListener listener;
    private ExecutorService worker;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public synchronized int initTts(TtsMode mode) {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "tts-stand-in");
                t.setDaemon(true);
                return t;
            });
        }
        return 0;
    }

    /** Queues the bags behind any earlier batch; stop() drops what is queued or playing. */
    public synchronized int batchSpeak(List<SpeechSynthesizeBag> bags) {
        if (worker == null) {
            return ERROR_NOT_INIT;
        }
        final int gen = generation.get();
        final Map<String, String> now = new HashMap<>(params);
        final List<SpeechSynthesizeBag> list = new ArrayList<>(bags);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                for (SpeechSynthesizeBag bag : list) {
                    if (generation.get() != gen) {
                        return;
                    }
                    try {
                        speak(bag, now, gen);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "listener failed on utterance " + bag.getUtteranceId(), e);
                    }
                }
            }
        });
        return 0;
    }

    public int stop() {
        generation.incrementAndGet();
        return 0;
    }

    public synchronized int release() {
        stop();
        if (worker != null) {
            worker.shutdown();
            worker = null;
        }
        synchronized (SpeechSynthesizer.class) {
            instance = null;
        }
        return 0;
    }

    private void speak(SpeechSynthesizeBag bag, Map<String, String> p, int gen) {
        SpeechSynthesizerListener l = listener;
        String id = bag.getUtteranceId();
        String text = bag.getText() == null ? "" : bag.getText();
        l.onSynthesizeStart(id);
        byte[] pcm;
        try {
            if (text.trim().isEmpty()) {
                throw new IOException("text is empty");
            }
            pcm = synthesize(text, p);
        } catch (IOException | InterruptedException e) {
            l.onError(id, new SpeechError(ERROR_SYNTHESIS, "synthesis failed: " + e.getMessage()));
            return;
        }
        if (LoggerProxy.isPrintable()) {
            Log.d(TAG, "utterance " + id + ": " + pcm.length + " bytes of PCM");
        }
        for (int off = 0; off < pcm.length; off += CHUNK) {
            if (generation.get() != gen) {
                return;
            }
            int end = Math.min(pcm.length, off + CHUNK);
            l.onSynthesizeDataArrived(id, Arrays.copyOfRange(pcm, off, end), (int) ((long) text.length() * end / pcm.length));
        }
        l.onSynthesizeFinish(id);
        int min = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        int size = Math.max(min, 3200);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        try {
            track.play();
            l.onSpeechStart(id);
            for (int off = 0; off < pcm.length; off += CHUNK) {
                if (generation.get() != gen) {
                    return;
                }
                int end = Math.min(pcm.length, off + CHUNK);
                track.write(pcm, off, end - off);
                l.onSpeechProgressChanged(id, (int) ((long) text.length() * end / pcm.length));
            }
            track.stop(); // plays out what is buffered
            sleepQuietly(size * 1000L / (2 * RATE));
            l.onSpeechFinish(id);
        } finally {
            track.release();
        }
    }

    private static byte[] synthesize(String text, Map<String, String> p) throws IOException, InterruptedException {
        boolean chinese = false;
        for (int i = 0; i < text.length() && !chinese; i = text.offsetByCodePoints(i, 1)) {
            chinese = Character.UnicodeScript.of(text.codePointAt(i)) == Character.UnicodeScript.HAN;
        }
        String variant;
        switch (number(p.get(PARAM_SPEAKER), 0)) {
            case 0: variant = "+f3"; break;
            case 1: variant = "+m3"; break;
            case 3: variant = "+m7"; break;
            case 4: variant = "+f5"; break;
            case 5: variant = "+f4"; break;
            default: variant = "";
        }
        File wav = File.createTempFile("tts", ".wav");
        File pcm = File.createTempFile("tts", ".pcm");
        try {
            run(text, "espeak-ng", "--stdin", "-v", (chinese ? "cmn" : "en") + variant,
                    "-a", "" + Math.min(200, number(p.get(PARAM_VOLUME), 5) * 20),
                    "-s", "" + (80 + number(p.get(PARAM_SPEED), 5) * 19),
                    "-p", "" + Math.min(99, number(p.get(PARAM_PITCH), 5) * 10), "-w", wav.getPath());
            run(null, "ffmpeg", "-nostdin", "-loglevel", "error", "-y", "-i", wav.getPath(),
                    "-f", "s16le", "-ar", "" + RATE, "-ac", "1", pcm.getPath());
            return Files.readAllBytes(pcm.toPath());
        } finally {
            wav.delete();
            pcm.delete();
        }
    }

    private static void run(String input, String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) {
            if (input != null) {
                in.write(input.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream s = process.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = s.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
        }
        int code = process.waitFor();
        if (code != 0) {
            throw new IOException(command[0] + " exited with " + code + ": " + out.toString("UTF-8").trim());
        }
    }

    private static int number(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
