/*
 * Robolectric tests of format conversion, audio cutting and the file pickers, run on real audio.
 * espeak-ng writes spoken WAV files, ffmpeg makes a test tone, and ffprobe checks what the app
 * wrote. Results come while the test waits, so waitFor alternates 50 ms of main-looper clock with
 * 50 ms of real sleep until its condition holds or about 30 s pass. Pager pages are found by
 * FragmentPagerAdapter's tag, and rows are read after laying the list out at a fixed size. The
 * media library is a provider registered under the media authority.
 */
package com.wm.voicetoword;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.wm.voicetoword.activitys.MainActivity;
import com.wm.voicetoword.activitys.SelectAllActivity;
import com.wm.voicetoword.activitys.VoiceTypeChangeActivity;
import com.wm.voicetoword.adapter.MainAdapter;
import com.wm.voicetoword.bean.FadeConfigure;
import com.wm.voicetoword.bean.User;
import com.wm.voicetoword.bulider.EditMusic;
import com.wm.voicetoword.database.DaoManager;
import com.wm.voicetoword.formatconversion.SelectMusicActivity;
import com.wm.voicetoword.fragment.VoiceTypeChangeFragment;
import com.wm.voicetoword.utils.FileUtil;
import com.wm.voicetoword.utils.TimerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormatConversionTest {
    /**
     * Every test file lives under external storage; out is where converted files are expected.
     */
    private final File root = Environment.getExternalStorageDirectory();
    private final File out = new File(root, "media/audio/voice-txt");

    @Test
    public void convertsTheSearchedFileToWmaAndAddsARecord() {
        // Two spoken files in separate folders, so the storage walk must find both.
        speak("Recordings/会议.wav", "今天开会");
        speak("Music/歌曲.wav", "唱一首歌");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_audioconversion).performClick();
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        VoiceTypeChangeActivity screen = Robolectric.buildActivity(VoiceTypeChangeActivity.class, next).setup().get();
        VoiceTypeChangeFragment all = allFiles(screen);
        List<User> files = all.getmList();
        assertEquals(3, files.size()); // the two above and the sample MainActivity copies
        // the last file, so that the filtered row's position differs from its place in the full list
        String name = files.get(files.size() - 1).getMusicName();
        // wmaLayout picks WMA in the format dialog that the row's button opens.
        convert(all, name, R.id.wmaLayout);

        // The next activity being started is the sign that conversion succeeded.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(SelectAllActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        File converted = new File(out, FileUtil.getFileNameNoEx(name) + "@格式转换.wma");
        // WMA audio sits in the ASF container, so ffprobe must report asf as the format and wmav2
        // as the codec.
        assertEquals("asf", probe(converted, "format=format_name"));
        assertEquals("wmav2", probe(converted, "stream=codec_name"));
        // A freshly built home screen must list the converted file first.
        MainAdapter home = (MainAdapter) ((RecyclerView) Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.voiceRecycler)).getAdapter();
        assertEquals(converted.getPath(), home.getMusicList().get(0).getMusicPath());
    }

    @Test
    public void timesShowAllThreeMillisecondDigits() {
        assertEquals(" 1:05.005", TimerUtils.time_String(65005));
        assertEquals(" 1:05.432", TimerUtils.time_String(65432));
    }

    @Test
    public void aFailedConversionShowsTheErrorAndAddsNoRecord() throws IOException {
        // The file is valid when the screen scans it and is overwritten with text afterwards, so
        // only the conversion itself fails.
        File bad = speak("Recordings/坏.wav", "坏了");
        VoiceTypeChangeFragment all = allFiles(Robolectric.buildActivity(VoiceTypeChangeActivity.class).setup().get());
        try (FileOutputStream damage = new FileOutputStream(bad)) {
            damage.write("not audio".getBytes());
        }
        convert(all, bad.getName(), R.id.mp3Layout);

        // A toast is the sign that the failure was handled.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.form_change_error),
                ShadowToast.getTextOfLatestToast());
        // The latest dialog must no longer be showing after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A failed conversion must leave the database with no rows at all.
        assertTrue(DaoManager.getInstance().getDaoSession().loadAll(User.class).isEmpty());
    }

    @Test
    public void batchConvertsTheMediaStoreFilesToFlac() {
        // Both files reach the screen only through the fake media provider.
        mediaStore(speak("Music/一.wav", "第一首"), speak("Music/二.wav", "第二首"));
        SelectMusicActivity screen = Robolectric.buildActivity(SelectMusicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectMusicActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.selectMusicRecycler);
        // Rows appear after the media query has been answered, so their count is polled.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Both rows are selected before conversion starts, so the batch covers two files.
        row(list, 0).findViewById(R.id.selectMusicLayout).performClick();
        row(list, 1).findViewById(R.id.selectMusicLayout).performClick();
        screen.findViewById(R.id.startGeshiLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.flacLayout).performClick();

        // The screen finishing marks the end of the batch; each output is then probed.
        waitFor(screen::isFinishing);
        for (String name : new String[]{"一", "二"}) {
            assertEquals("flac", probe(new File(out, name + "@格式转换.flac"), "format=format_name"));
        }
    }

    @Test
    public void theDownloadTabListsALaterFolderWhenAnEarlierOneIsMissing() {
        speak("qqmusic/song/歌.wav", "唱一首歌"); // the third download folder; the first two do not exist
        SelectMusicActivity screen = Robolectric.buildActivity(SelectMusicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectMusicActivity.class)).setup().get();
        screen.findViewById(R.id.downText).performClick();
        RecyclerView list = screen.findViewById(R.id.downloadRecycler);
        // waitFor fails the test if the row from the later folder never appears.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void theStorageWalkLeavesTheScreenFreeUntilThePagesAreReady() {
        speak("Recordings/会议.wav", "今天开会");
        VoiceTypeChangeActivity screen = Robolectric.buildActivity(VoiceTypeChangeActivity.class).setup().get();
        // One second in, the loading view is still visible, and allFiles then waits for the pager.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the first tick starts the walk
        assertEquals(View.VISIBLE, screen.findViewById(R.id.v_loading_voicetypechange).getVisibility());
        // MainActivity is not built here, so the list holds only the spoken file.
        assertEquals(1, allFiles(screen).getmList().size());
    }

    @Test
    public void cutsKeepTheChosenPartAndItsSound() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A 10 s, 440 Hz sine from ffmpeg's lavfi generator is the source for both cuts.
        File source = new File(root, "Music/tone.wav");
        source.getParentFile().mkdirs();
        Host.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=10", source.getPath());
        // 2 s from 2 s at double speed: 1 s of output
        File crop = new File(root, "crop.mp3");
        new EditMusic.Builder().context(screen).startTime(2000).endTime(2000).speed(2.0f)
                .fadeConfigure(new FadeConfigure()).build().startCropMusic(screen, source.getPath(), crop.getPath(), false);
        // Waits for the crop before its duration is measured.
        ffmpegDone(crop);
        // 1.0 s, give or take 0.1 s, as ffprobe reports it.
        assertEquals(1.0, Double.parseDouble(probe(crop, "format=duration")), 0.1);
        // the first 4 s with the re-encoding fade: still audible
        File clip = new File(root, "clip.mp3");
        new EditMusic.Builder().context(screen).build().delAudioClipFormat(screen, source.getPath(), 4000, clip.getPath(), false, true);
        ffmpegDone(clip);
        // Decodes the clip to raw signed 16-bit little-endian mono samples.
        byte[] pcm = Host.run("ffmpeg", "-v", "error", "-i", clip.getPath(), "-f", "s16le", "-ac", "1", "-");
        int peak = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            // Rebuilds each sample from its low and high byte; e.g. bytes 0x10, 0x27 give 0x2710 =
            // 10000. Math.abs acts on the value widened to int, so -32768 gives 32768 without
            // overflow.
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        }
        // A peak above 1000 of a possible 32767 shows the fade left audible sound.
        assertTrue("silent clip", peak > 1000);
        FadeConfigure fadeOut = new FadeConfigure();
        fadeOut.setFadeOut(true);
        // With fade-out set, the option string must begin with the audio filter flag.
        assertTrue(fadeOut.getffmpegFadeString(null, 2, 10000).startsWith("-af"));
    }

    private static void ffmpegDone(File output) {
        // Both conditions are needed: the output file can exist before FFmpeg has finished writing
        // it.
        waitFor(() -> output.isFile() && !FFmpeg.getInstance(RuntimeEnvironment.getApplication()).isFFmpegCommandRunning());
    }

    private File speak(String path, String text) {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        // espeak-ng with the cmn voice speaks the text as Mandarin into a WAV file at that path.
        Host.run("espeak-ng", "-v", "cmn", "-w", file.getPath(), text);
        return file;
    }

    /** The device's media library: one audio row for each file, with its measured duration. */
    private static void mediaStore(File... files) {
        // Columns use MediaStore's audio names. _id counts from 1, date_modified is in seconds as
        // MediaStore keeps it, and artist is the <unknown> placeholder.
        MatrixCursor rows = new MatrixCursor(new String[]{"_display_name", "_data", "artist", "duration",
                "album", "_id", "album_id", "date_modified", "_size"});
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            rows.addRow(new Object[]{f.getName(), f.getPath(), "<unknown>", Host.durationMs(f.getPath()),
                    "Music", i + 1, 1, f.lastModified() / 1000, f.length()});
        }
        // Registered under the media authority, so every media query the app makes returns these
        // same rows, whatever its URI, selection or order.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return rows;
            }

            @Override
            public String getType(Uri uri) {
                return "audio/*";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** The "all files" page, once the screen's storage walk has filled it. */
    private static VoiceTypeChangeFragment allFiles(Activity screen) {
        // The pager turns visible only once the storage walk has filled the pages.
        waitFor(() -> screen.findViewById(R.id.vp_pager_voicetypechange).getVisibility() == View.VISIBLE);
        // android:switcher:<pager id>:0 is the tag FragmentPagerAdapter gives its first page.
        return (VoiceTypeChangeFragment) ((VoiceTypeChangeActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_pager_voicetypechange + ":0");
    }

    /** Searches the page for name, taps the convert button of the one row left, and picks a format. */
    private static void convert(VoiceTypeChangeFragment page, String name, int format) {
        ((EditText) page.getView().findViewById(R.id.et_search_loadvoicetoword)).setText(name);
        // The search leaves one matching row, and it is at position 0.
        row(page.getView().findViewById(R.id.rec_voicetoword_fragment), 0)
                .findViewById(R.id.bt_change_voicetypechange).performClick();
        // format is the id of a format entry in the dialog the button opened.
        ShadowDialog.getLatestDialog().findViewById(format).performClick();
    }

    private static String probe(File file, String entry) {
        byte[] out = Host.run("ffprobe", "-v", "error", "-show_entries", entry, "-of", "csv=p=0", file.getPath());
        // Null output gives null; otherwise the single CSV field, with its trailing newline
        // trimmed.
        return out == null ? null : new String(out).trim();
    }

    private static View row(RecyclerView list, int position) {
        // The list creates no rows until it is laid out, so it is first measured and laid out at
        // 1080 by 1920.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // getChildAt counts attached children, which matches the adapter position here because the
        // list has not been scrolled.
        return list.getChildAt(position);
    }

    private static void waitFor(BooleanSupplier done) {
        // At most 600 rounds, about 30 s of both real time and main clock.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // waitFor declares no checked exception, so an interruption is turned into a test
                // failure.
                throw new AssertionError(e);
            }
        }
        // The condition is tested once more after the loop, so one still false fails with "timed
        // out".
        assertTrue("timed out", done.getAsBoolean());
    }
}
