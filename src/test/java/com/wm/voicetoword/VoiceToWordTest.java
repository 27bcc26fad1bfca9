/*
 * Tests live recognition on VoiceToWordActivity by pointing Host.micWav at a WAV that espeak-ng
 * speaks once and keeps under target. A session is started and stopped with the record button, and
 * its text is read from txtLog. Saving writes a 16 kHz WAV under external storage and adds a User
 * record. Two tests destroy their screen at the end so the session stops posting, and restoreMic
 * puts the microphone source back after each test.
 */
package com.wm.voicetoword;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.aip.asrwakeup3.core.view.PlayButtonImageView;
import com.wm.voicetoword.activitys.MainActivity;
import com.wm.voicetoword.activitys.SelectAllActivity;
import com.wm.voicetoword.activitys.VoiceToWordActivity;
import com.wm.voicetoword.bean.User;
import com.wm.voicetoword.database.DaoManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live speech-to-text: the microphone hears a phrase spoken by espeak-ng. */
@RunWith(RobolectricTestRunner.class)
public class VoiceToWordTest {
    /**
     * Captured when the test instance is created, so restoreMic can restore whatever source was
     * set before mic changed it.
     */
    private final File defaultMic = Host.micWav;

    /**
     * The WAV is made only when the file is missing, so the words matter only the first time a
     * path is used; the short-phrase tests share one file.
     */
    private static void mic(String wav, String words) {
        Host.micWav = new File(wav);
        if (!Host.micWav.isFile()) {
            Host.run("espeak-ng", "-v", "cmn", "-w", wav, words);
        }
    }

    @After
    public void restoreMic() {
        Host.micWav = defaultMic;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 50 ms, about 15 s. idle runs only tasks already due and does not
        // move the looper clock, unlike idleFor.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void recognisesInTheChosenLanguageAndSavesTextAndWav() throws Exception {
        mic("target/mic-short.wav", "你好，世界。");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The home tile opens the recognition screen, which the test builds from the intent home
        // started.
        main.findViewById(R.id.rl_audiototext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VoiceToWordActivity.class.getName(), next.getComponent().getClassName());
        VoiceToWordActivity activity = Robolectric.buildActivity(VoiceToWordActivity.class, next).setup().get();

        activity.findViewById(R.id.rl_language_voicetoword).performClick();
        // Choosing the dialog's Cantonese option switches the language label to the Cantonese
        // name.
        ShadowDialog.getLatestDialog().findViewById(com.baidu.aip.asrwakeup3.core.R.id.cantonese_language).performClick();
        assertEquals("粤语", text(activity, R.id.tv_language_voicetoword));

        PlayButtonImageView button = activity.findViewById(R.id.pbi_recording_voicetoword);
        button.performClick();
        // Recognition counts as done once the log ends with a full-width full stop. The second tap
        // stops the session, and the 400 ms sleep plus idle lets its final result post before the
        // text is read.
        waitFor(() -> text(activity, R.id.txtLog).endsWith("。"));
        button.performClick();
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        String shown = text(activity, R.id.txtLog).trim();
        // The shown text must begin with the expected characters, and it serves as the failure
        // message if it does not.
        assertTrue(shown, shown.startsWith("聽到"));

        activity.findViewById(R.id.bt_save_voicetoword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.fileNameEditText);
        // An empty name disables the save button and shows the empty-name message.
        name.setText("");
        assertFalse(dialog.findViewById(R.id.saveBtn).isEnabled());
        assertEquals("名称不能为空", ((TextView) dialog.findViewById(R.id.contentText)).getText().toString());
        name.setText("会议记录");
        dialog.findViewById(R.id.saveBtn).performClick();

        File wav = new File(Environment.getExternalStorageDirectory(), "media/audio/voice-txt/会议记录.wav");
        assertTrue(wav.isFile());
        String probe = new String(Host.run("ffprobe", "-v", "error", "-show_entries",
                "stream=sample_rate,bit_rate:format=duration", "-of", "default=nw=1", wav.getPath()));
        // A 16 kHz stream at 256000 bit/s is 16 bits a sample, so 32000 bytes a second after the
        // 44-byte header. For example, a 64044-byte file gives (64044 - 44) / 32000 = 2.0 s, which
        // must match ffprobe's duration within a millisecond.
        double seconds = (wav.length() - 44) / 32000.0;
        assertTrue(probe, probe.contains("sample_rate=16000") && probe.contains("bit_rate=256000"));
        // The regex keeps only the number that follows duration=.
        assertEquals(seconds, Double.parseDouble(probe.replaceAll("(?s).*duration=([0-9.]+).*", "$1")), 0.001);
        assertTrue(seconds > 1.8);

        List<User> users = DaoManager.getInstance().getDaoSession().loadAll(User.class);
        User user = users.get(users.size() - 1);
        // The newest record holds the shown text, the typed name with .wav added and the WAV's
        // path, and saving moves on to SelectAllActivity.
        assertEquals(shown, user.getText());
        assertEquals("会议记录.wav", user.getMusicName());
        assertEquals(wav.getPath(), user.getMusicPath());
        assertEquals(SelectAllActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A new home screen, laid out in a 1080 by 1920 box so its rows exist, lists the new
        // recording first.
        RecyclerView list = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.voiceRecycler);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("会议记录.wav", ((TextView) list.getChildAt(0).findViewById(R.id.selectMusicNameText)).getText().toString());
    }

    @Test
    public void nonVipRecognitionStopsAfterThirtySecondsForGood() throws Exception {
        mic("target/mic-long.wav", "今天天气很好，我们一起去公园散步吧，然后去图书馆看书，晚上回家做饭，吃完饭以后看一会儿电视。");
        VoiceToWordActivity activity = Robolectric.setupActivity(VoiceToWordActivity.class);
        PlayButtonImageView button = activity.findViewById(R.id.pbi_recording_voicetoword);
        button.performClick();
        waitFor(() -> !text(activity, R.id.txtLog).isEmpty());
        // Advancing the looper clock by 32 s passes the 30 s non-VIP limit, and the timer stops at
        // 00:00:30 instead of running on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        assertEquals("00:00:30", text(activity, R.id.tv_timecount_voicetoword));
        // the session stopped mid-speech still delivers its result
        waitFor(() -> text(activity, R.id.txtLog).endsWith("。"));
        // Once the trial ends the screen shows its trial-over notice, and the button is neither
        // recording nor enabled, so the session cannot be restarted.
        assertEquals("30秒试用结束", text(activity, R.id.tv_remind_voicetoword));
        assertFalse(button.isRecording());
        assertFalse(button.isEnabled());
    }

    /**
     * Opens the save dialog, types the name and presses save, leaving the caller to check whether
     * the save worked.
     */
    private static void saveAs(VoiceToWordActivity activity, String name) {
        activity.findViewById(R.id.bt_save_voicetoword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.fileNameEditText)).setText(name);
        dialog.findViewById(R.id.saveBtn).performClick();
    }

    @Test
    public void leavingTheScreenHoldsTheSessionUntilItComesBack() throws Exception {
        mic("target/mic-short.wav", "你好，世界。");
        ActivityController<VoiceToWordActivity> screen = Robolectric.buildActivity(VoiceToWordActivity.class).setup();
        VoiceToWordActivity activity = screen.get();
        PlayButtonImageView button = activity.findViewById(R.id.pbi_recording_voicetoword);
        button.performClick();
        waitFor(() -> text(activity, R.id.txtLog).endsWith("。"));
        screen.pause().stop();
        String time = text(activity, R.id.tv_timecount_voicetoword);
        String heard = text(activity, R.id.txtLog).trim();
        // While the screen is stopped, five seconds of looper time must leave the timer text
        // unchanged; after start and resume the button is recording again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(time, text(activity, R.id.tv_timecount_voicetoword));
        screen.start().resume();
        assertTrue(button.isRecording());
        // recognition goes on after the return
        waitFor(() -> text(activity, R.id.txtLog).trim().length() > heard.length() + 1);
        assertTrue(text(activity, R.id.txtLog).startsWith(heard));
        // leaving for good ends the session, which would otherwise post into the next test
        screen.pause().stop().destroy();
    }

    @Test
    public void aSaveThatCannotWriteKeepsTheTextForAnotherTry() throws Exception {
        mic("target/mic-short.wav", "你好，世界。");
        ActivityController<VoiceToWordActivity> screen = Robolectric.buildActivity(VoiceToWordActivity.class).setup();
        VoiceToWordActivity activity = screen.get();
        PlayButtonImageView button = activity.findViewById(R.id.pbi_recording_voicetoword);
        button.performClick();
        waitFor(() -> text(activity, R.id.txtLog).endsWith("。"));
        button.performClick();
        // The record count before any save shows that the failed save adds no record and the
        // successful one adds exactly one.
        List<User> records = DaoManager.getInstance().getDaoSession().loadAll(User.class);
        saveAs(activity, "2024/05/01");
        // the save folder has no folder "2024": nothing is written or recorded, the text stays
        assertFalse(activity.isFinishing());
        assertEquals(records.size(), DaoManager.getInstance().getDaoSession().loadAll(User.class).size());
        // The same name written with dashes saves, finishes the screen and adds one record.
        saveAs(activity, "2024-05-01");
        assertTrue(activity.isFinishing());
        assertEquals(records.size() + 1, DaoManager.getInstance().getDaoSession().loadAll(User.class).size());
        File wav = new File(Environment.getExternalStorageDirectory(), "media/audio/voice-txt/2024-05-01.wav");
        // More than 32000 bytes is just under one second of this 16 kHz 16-bit audio once the
        // 44-byte header is counted.
        assertTrue(wav.length() > 32000);
        screen.pause().stop().destroy();
    }
}
