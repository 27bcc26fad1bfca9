package com.wm.voicetoword;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wm.common.util.SPUtil;
import com.wm.standin.CloudStandInServer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import sun.misc.Unsafe;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone around the app under Robolectric (robolectric.properties names it as the application):
 * starts the cloud stand-in server and points the "cloud_base_url" setting at it before App starts,
 * grants the runtime permissions as a user tapping "allow", feeds the microphone from a WAV file,
 * and tells the MediaPlayer and MediaMetadataRetriever shadows the durations ffprobe measures.
 */
public class Host extends App {
    public static final CloudStandInServer CLOUD = startCloud();
    /** What the microphone hears: a WAV file; tests may point it at another. */
    public static File micWav = new File("target/mic.wav");

    @Override
    public void onCreate() {
        getSharedPreferences("wm_common", MODE_PRIVATE).edit()
                .putString("cloud_base_url", CLOUD.getBaseUrl()).commit();
        shadowOf(this).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric asks for the source at every read: each recorder keeps its own
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = Collections.synchronizedMap(new WeakHashMap<>());
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, Host::microphone));
        DataSource.setFileDescriptorTransform((fd, offset) -> fdPath(fd));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            int ms = durationMs(path(source));
            return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo(ms, 0);
        });
        super.onCreate();
    }

    private static CloudStandInServer startCloud() {
        try {
            return new CloudStandInServer().start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes the user VIP until the given day (yyyy-MM-dd; "2099-01-01" is permanent), or not (null
     * or ""): the state the sign-in stand-in keeps. Only tests set it; no payment in the app does.
     */
    public static void setVipTimeExpire(String date) {
        SPUtil.putString("vip_time_expire", date);
    }

    /** The texts a person sees on a view tree, in order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Writes a PNG of what a view tree draws (Robolectric's native graphics mode). */
    public static void screenshot(View view, File png) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs a command and gives its standard output, or null when it fails. */
    public static byte[] run(String... cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = p.getInputStream()) {
                in.transferTo(out);
            }
            return p.waitFor() == 0 ? out.toByteArray() : null;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    /** The duration of an audio file as ffprobe measures it, -1 when it is none. */
    public static int durationMs(String path) {
        if (path == null || !new File(path).isFile()) {
            return -1;
        }
        byte[] out = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path);
        try {
            return (int) Math.round(Double.parseDouble(new String(out).trim()) * 1000);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** The file an open descriptor reads, as /proc names it: the app hands MediaPlayer descriptors. */
    static String fdPath(FileDescriptor fd) {
        try {
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Unsafe unsafe = (Unsafe) f.get(null);
            int n = unsafe.getInt(fd, unsafe.objectFieldOffset(FileDescriptor.class.getDeclaredField("fd")));
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + n)).toString();
        } catch (ReflectiveOperationException | IOException e) {
            return fd.toString();
        }
    }

    static String path(DataSource source) {
        String s = ReflectionHelpers.getField(source, "dataSource");
        return s != null && s.startsWith("file://") ? s.substring(7) : s;
    }

    /** A microphone that hears micWav at the recorder's rate, then silence, in real time. */
    private static ShadowAudioRecord.AudioRecordSource microphone(AudioRecord record) {
        if (!micWav.isFile()) {
            run("espeak-ng", "-v", "cmn", "-w", micWav.getPath(), "今天天气很好，我们一起去公园散步吧。");
        }
        byte[] pcm = run("ffmpeg", "-v", "error", "-i", micWav.getPath(), "-f", "s16le", "-ac", "1",
                "-ar", String.valueOf(record.getSampleRate()), "-");
        int bytesPerSecond = record.getSampleRate() * 2;
        return new ShadowAudioRecord.AudioRecordSource() {
            int pos;
            long start;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                pace(size);
                for (int i = 0; i < size; i++) {
                    data[offset + i] = pcm != null && pos + i < pcm.length ? pcm[pos + i] : 0;
                }
                pos += size;
                return size;
            }

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                byte[] bytes = new byte[size * 2];
                readInByteArray(bytes, 0, bytes.length, blocking);
                ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(data, offset, size);
                return size;
            }

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                byte[] bytes = new byte[size];
                readInByteArray(bytes, 0, size, blocking);
                buffer.put(bytes);
                return size;
            }

            private void pace(int size) {
                if (start == 0) {
                    start = System.nanoTime();
                }
                long due = start + (pos + size) * 1_000_000_000L / bytesPerSecond;
                long wait = due - System.nanoTime();
                if (wait > 0) {
                    try {
                        Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };
    }

    /** The retriever shadow told the measured duration of each real file it is given. */
    @Implements(MediaMetadataRetriever.class)
    public static class MeasuredRetriever extends ShadowMediaMetadataRetriever {
        @Override
        public void setDataSource(DataSource source) {
            int ms = durationMs(path(source));
            if (ms >= 0) {
                addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
            }
            super.setDataSource(source);
        }
    }
}
