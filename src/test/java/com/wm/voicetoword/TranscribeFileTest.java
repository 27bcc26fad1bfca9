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
import com.wm.voicetoword.bean.User;
import com.wm.voicetoword.database.DaoManager;
import com.wm.voicetoword.utils.Preferences;
import com.wm.voicetoword.voicetoword.AuthService;
import com.wm.voicetoword.voicetoword.TransliterationQueryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TranscribeFileTest {
    @After
    public void resetVip() {
        Host.setVipTimeExpire("");
    }

    /** Waits in real time, letting the main looper's clock run, until the condition holds (60 s at most). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(TransliterationQueryActivity screen) {
        return ((EditText) screen.findViewById(R.id.tv_text_transliteration)).getText().toString();
    }

    /** The query screen as the picker opens it after an upload under key. */
    private static TransliterationQueryActivity openQuery(String path, String key) {
        Preferences.getSharedPreference().putValue("taccess_token", AuthService.getAuth("key", "secret"));
        Intent intent = new Intent().putExtra("jumpCode", 0).putExtra("filePath", path).putExtra("fileName", key);
        return Robolectric.buildActivity(TransliterationQueryActivity.class, intent).setup().get();
    }

    private static String speech(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Recordings");
        dir.mkdirs();
        String wav = new File(dir, name + ".wav").getPath();
        String mp3 = new File(dir, name + ".mp3").getPath();
        Host.run("espeak-ng", "-v", "cmn", "-w", wav, "今天天气很好，我们一起去公园散步吧。");
        Host.run("ffmpeg", "-v", "error", "-y", "-i", wav, mp3);
        new File(wav).delete();
        return mp3;
    }

    @Test
    public void uploadsAFileAndSavesItsTranscriptionAsARecord() throws InterruptedException {
        String mp3 = speech("walk");
        Host.setVipTimeExpire("2099-01-01");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ReflectionHelpers.getField(home, "access_token") != null);
        home.findViewById(R.id.rl_audiotranscription).performClick();
        // the token is there for a read by its key alone
        assertEquals(ReflectionHelpers.getField(home, "access_token"),
                Preferences.getSharedPreference().getValue("taccess_token"));
        LoadVoiceToWordActivity picker = Robolectric.buildActivity(LoadVoiceToWordActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView files = picker.findViewById(R.id.rec_voicetoword_fragment);
        for (int i = 0; i < files.getChildCount(); i++) {
            View row = files.getChildAt(i);
            if (((TextView) row.findViewById(R.id.selectMusicNameText)).getText().toString().equals("walk.mp3")) {
                row.findViewById(R.id.ll_main_loadvoicetoword_item).performClick();
            }
        }
        await(() -> shadowOf(picker).peekNextStartedActivity() != null);
        TransliterationQueryActivity screen = Robolectric.buildActivity(TransliterationQueryActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        await(() -> text(screen).startsWith("音频时长"));
        screen.findViewById(R.id.bt_save_transliteration).performClick();
        List<User> records = DaoManager.getInstance().getDaoSession().loadAll(User.class);
        assertEquals(mp3, records.get(records.size() - 1).getMusicPath());
        assertEquals(text(screen), records.get(records.size() - 1).getText());
    }

    @Test
    public void aNonVipSeesTheVipBarAndNoTranscription() throws InterruptedException {
        TransliterationQueryActivity screen = openQuery(speech("bar"), "never-uploaded");
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("", text(screen));
        View bar = screen.findViewById(R.id.include_vip_view);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.findViewById(R.id.vipText).performClick();
        Intent vip = shadowOf(screen).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("audioToText", vip.getStringExtra("source"));
    }

    @Test
    public void aFailureAnswerShowsItsMessage() throws InterruptedException {
        Host.setVipTimeExpire("2099-01-01");
        TransliterationQueryActivity screen = openQuery(speech("lost"), "never-uploaded");
        await(() -> text(screen).startsWith("转换失败"));
        assertEquals("转换失败，错误信息：no object under key never-uploaded", text(screen));
    }
}
