/*
 * Drives file transcription end to end: speech synthesised into an MP3 under external storage is
 * picked in LoadVoiceToWordActivity, uploaded, and transcribed on TransliterationQueryActivity,
 * whose text can be saved as a User record. Further tests cover the non-VIP bar, a failure answer,
 * a stale token, a picker closed mid-upload, search in the picker and a restarted disk search.
 * Results arrive asynchronously, so waits sleep in real time while advancing the main looper. VIP
 * status comes from Host.setVipTimeExpire, and the access token reaches the query screen through
 * the taccess_token preference.
 */
package com.wm.voicetoword;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wm.voicetoword.activitys.LoadVoiceToWordActivity;
import com.wm.voicetoword.activitys.MainActivity;
import com.wm.voicetoword.activitys.VipActivity;
import com.wm.voicetoword.bean.Music;
import com.wm.voicetoword.bean.User;
import com.wm.voicetoword.database.DaoManager;
import com.wm.voicetoword.utils.Preferences;
import com.wm.voicetoword.voicetoword.AuthService;
import com.wm.voicetoword.voicetoword.TransliterationMusicActivity;
import com.wm.voicetoword.voicetoword.TransliterationQueryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TranscribeFileTest {
    @After
    public void resetVip() {
        // Clearing the expiry after every test leaves the next one non-VIP unless it sets its own.
        Host.setVipTimeExpire("");
    }

    /** Waits in real time, letting the main looper's clock run, until the condition holds (60 s at most). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 600 rounds of a 100 ms real sleep plus 100 ms of looper time, about 60 s in all.
        // The sleep lets other threads progress, and idleFor runs main-thread posts that fall due
        // in that window, including delayed ones.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checking once more makes a timeout fail the test instead of returning silently.
        assertTrue(condition.getAsBoolean());
    }

    private static String text(TransliterationQueryActivity screen) {
        return ((EditText) screen.findViewById(R.id.tv_text_transliteration)).getText().toString();
    }

    /** The query screen as the picker opens it after an upload under key. */
    private static TransliterationQueryActivity openQuery(String path, String key) {
        // The token comes from AuthService.getAuth called with these literal credentials.
        return openQuery(path, key, AuthService.getAuth("key", "secret"));
    }

    private static TransliterationQueryActivity openQuery(String path, String key, String token) {
        // The token is stored before the activity is built, so it is in place when the screen sets
        // up. The intent carries jumpCode 0, the file path and the upload key.
        Preferences.getSharedPreference().putValue("taccess_token", token);
        Intent intent = new Intent().putExtra("jumpCode", 0).putExtra("filePath", path).putExtra("fileName", key);
        return Robolectric.buildActivity(TransliterationQueryActivity.class, intent).setup().get();
    }

    private static String speech(String name) {
        // Files go into Recordings under external storage, which the picker tests expect to list;
        // the folder is created if it is missing.
        File dir = new File(Environment.getExternalStorageDirectory(), "Recordings");
        dir.mkdirs();
        String wav = new File(dir, name + ".wav").getPath();
        String mp3 = new File(dir, name + ".mp3").getPath();
        // Host.run calls espeak-ng to speak one fixed sentence into a WAV, then ffmpeg converts it
        // to MP3, overwriting any earlier file. The WAV is then deleted, so only the MP3 of that
        // name remains; every call speaks the same sentence and only the name differs.
        Host.run("espeak-ng", "-v", "cmn", "-w", wav, "今天天气很好，我们一起去公园散步吧。");
        Host.run("ffmpeg", "-v", "error", "-y", "-i", wav, mp3);
        new File(wav).delete();
        return mp3;
    }

    /** Taps the row of the named file in the picker's first tab. */
    private static void tap(LoadVoiceToWordActivity picker, String name) {
        // Only rows currently laid out as children are searched, so a file out of view is not
        // found and nothing is clicked; every row with exactly that name is clicked.
        RecyclerView files = picker.findViewById(R.id.rec_voicetoword_fragment);
        for (int i = 0; i < files.getChildCount(); i++) {
            View row = files.getChildAt(i);
            if (((TextView) row.findViewById(R.id.selectMusicNameText)).getText().toString().equals(name)) {
                row.findViewById(R.id.ll_main_loadvoicetoword_item).performClick();
            }
        }
    }

    @Test
    public void uploadsAFileAndSavesItsTranscriptionAsARecord() throws InterruptedException {
        String mp3 = speech("walk");
        // An expiry far in the future makes the user VIP, so transcription is allowed.
        Host.setVipTimeExpire("2099-01-01");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home fills its access_token field asynchronously, and the transcription tile is tapped
        // only once it is set.
        await(() -> ReflectionHelpers.getField(home, "access_token") != null);
        home.findViewById(R.id.rl_audiotranscription).performClick();
        // the token is there for a read by its key alone
        assertEquals(ReflectionHelpers.getField(home, "access_token"),
                Preferences.getSharedPreference().getValue("taccess_token"));
        LoadVoiceToWordActivity picker = Robolectric.buildActivity(LoadVoiceToWordActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        tap(picker, "walk.mp3");
        // The query screen is started only after the upload finishes, so the test peeks without
        // consuming the intent until one appears.
        await(() -> shadowOf(picker).peekNextStartedActivity() != null);
        TransliterationQueryActivity screen = Robolectric.buildActivity(TransliterationQueryActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        // A finished transcription starts with the audio-duration label. Saving then appends a
        // User whose path is the MP3 and whose text equals the screen's, read as the last loaded
        // record.
        await(() -> text(screen).startsWith("音频时长"));
        screen.findViewById(R.id.bt_save_transliteration).performClick();
        List<User> records = DaoManager.getInstance().getDaoSession().loadAll(User.class);
        assertEquals(mp3, records.get(records.size() - 1).getMusicPath());
        assertEquals(text(screen), records.get(records.size() - 1).getText());
    }

    @Test
    public void aNonVipSeesTheVipBarAndNoTranscription() throws InterruptedException {
        TransliterationQueryActivity screen = openQuery(speech("bar"), "never-uploaded");
        // Five seconds of real and looper time with no condition: the point is that nothing
        // arrives, so the text must still be empty.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("", text(screen));
        View bar = screen.findViewById(R.id.include_vip_view);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The VIP bar's button starts VipActivity tagged with source audioToText.
        bar.findViewById(R.id.vipText).performClick();
        Intent vip = shadowOf(screen).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("audioToText", vip.getStringExtra("source"));
    }

    @Test
    public void aFailureAnswerShowsItsMessage() throws InterruptedException {
        Host.setVipTimeExpire("2099-01-01");
        TransliterationQueryActivity screen = openQuery(speech("lost"), "never-uploaded");
        // The key was never uploaded, so the answer is a failure, and the screen shows the failure
        // prefix followed by the answer's message naming the key.
        await(() -> text(screen).startsWith("转换失败"));
        assertEquals("转换失败，错误信息：no object under key never-uploaded", text(screen));
    }

    @Test
    public void backAfterTypingSavesTheTextAsARecordOfTheFile() {
        String mp3 = speech("typed");
        // Needs neither VIP nor any waiting: text typed and left with the back button is saved as
        // a record that points at the file.
        TransliterationQueryActivity screen = openQuery(mp3, "never-uploaded");
        ((EditText) screen.findViewById(R.id.tv_text_transliteration)).setText("会议要点");
        screen.findViewById(R.id.iv_back_transliteration).performClick();
        assertTrue(screen.isFinishing());
        List<User> records = DaoManager.getInstance().getDaoSession().loadAll(User.class);
        assertEquals(mp3, records.get(records.size() - 1).getMusicPath());
        assertEquals("会议要点", records.get(records.size() - 1).getText());
    }

    @Test
    public void aStaleTokenClosesTheLoadingDialog() throws InterruptedException {
        Host.setVipTimeExpire("2099-01-01");
        // With a stale token the loading dialog must end up dismissed; the condition needs a
        // dialog to exist and not be showing.
        openQuery(speech("stale"), "never-uploaded", "24.stale");
        await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUploadEndingAfterThePickerClosedOpensNothing() throws InterruptedException {
        speech("late");
        ActivityController<LoadVoiceToWordActivity> picker = Robolectric.buildActivity(LoadVoiceToWordActivity.class).setup();
        tap(picker.get(), "late.mp3");
        // The picker is destroyed right after the tap, before the upload can finish; three seconds
        // later it must not have started the query screen.
        picker.pause().stop().destroy();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNull(shadowOf(picker.get()).getNextStartedActivity());
    }

    @Test
    public void aSearchAfterSortingFiltersTheShownList() {
        speech("alpha");
        speech("beta");
        LoadVoiceToWordActivity picker = Robolectric.setupActivity(LoadVoiceToWordActivity.class);
        // Sorting by name before typing must not leave the unfiltered list shown: only the alpha
        // file matches.
        picker.findViewById(R.id.name_container).performClick();
        ((EditText) picker.findViewById(R.id.et_search_loadvoicetoword)).setText("alpha");
        RecyclerView files = picker.findViewById(R.id.rec_voicetoword_fragment);
        assertEquals(1, files.getAdapter().getItemCount());
    }

    @Test
    public void aDiskSearchStoppedAndStartedAgainListsEachHitOnce() throws Exception {
        Path first = Paths.get(speech("hit0"));
        // Nineteen copies of hit0 make twenty matching files, hit0 to hit19.
        for (int i = 1; i < 20; i++) {
            Files.copy(first, first.resolveSibling("hit" + i + ".mp3"));
        }
        TransliterationMusicActivity screen = Robolectric.setupActivity(TransliterationMusicActivity.class);
        screen.findViewById(R.id.selectMusicSearchImage).performClick();
        ((EditText) screen.findViewById(R.id.selectMusicEditView)).setText("hit");
        TextView search = screen.findViewById(R.id.scanningText);
        search.performClick();
        RecyclerView hits = screen.findViewById(R.id.scanningRecycler);
        // Polls in 10 ms steps, with no limit, until the first hit is shown, so the search is
        // stopped while it is still running.
        while (hits.getAdapter().getItemCount() == 0) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two taps stop the search and start it again, so hits found before the stop could be
        // listed a second time.
        search.performClick();
        search.performClick();
        // Waits until the button label equals the scanning string, then gives late results another
        // second to post.
        await(() -> search.getText().toString().equals(screen.getString(R.string.scanning)));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        List<Music> found = ReflectionHelpers.getField(screen, "scanningMusics");
        // The distinct paths in scanningMusics must number twenty and the adapter must show twenty
        // rows, so each file is listed once despite the restart.
        assertEquals(20, found.stream().map(Music::getFilePath).distinct().count());
        assertEquals(20, hits.getAdapter().getItemCount());
    }
}
