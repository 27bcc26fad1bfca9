/*
 * Drives the text-to-speech screen under Robolectric, reaching WordtoVoiceActivity from the home
 * tile or from the copy sample screens. The speak helper types text, picks a voice in the sound
 * dialog and starts conversion, then waits on the main looper until the save button is enabled.
 * Saving is checked four ways: for a VIP user (mp3 file, database row, switch to
 * SelectAllActivity, home list), after a failed write, and for a non-VIP user, who is sent to
 * VipActivity. Other tests cover pieces left empty by punctuation, an overlong sentence, a missing
 * network and the copy sample path. tearDown destroys the controller kept in tts and clears the
 * VIP expiry after every test.
 */
package com.wm.voicetoword;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wm.voicetoword.activitys.CopyActivity;
import com.wm.voicetoword.activitys.CopyInfoActivity;
import com.wm.voicetoword.activitys.MainActivity;
import com.wm.voicetoword.activitys.SelectAllActivity;
import com.wm.voicetoword.activitys.VipActivity;
import com.wm.voicetoword.bean.User;
import com.wm.voicetoword.database.DaoManager;
import com.wm.voicetoword.wordtovoice.WordtoVoiceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordtoVoiceTest {
    /**
     * Two sentences split by commas and full stops, with every piece well under the 30-character
     * limit checked in refusesLongSentenceAndNoNetwork; the saved row's text must equal it.
     */
    private static final String TEXT = "今天天气很好，我们去公园散步吧。公园里有很多花，小鸟在树上唱歌。";

    /**
     * Set only by tests that drive the screen through a controller, so tearDown can destroy it;
     * JUnit makes a fresh instance per test, so it starts null each time.
     */
    private ActivityController<WordtoVoiceActivity> tts;

    @After
    public void tearDown() {
        Host.setVipTimeExpire("");
        if (tts != null) {
            tts.destroy(); // stops the synthesizer
        }
    }

    /** Idles the main looper until the condition holds, for at most 60 s of real time. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 600 rounds of 100 ms give the 60 s bound; each round sleeps first so worker threads can
        // progress, then idles the looper so callbacks they posted to the main thread run.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A condition still false after the last round fails the test here instead of letting it
        // hang.
        assertTrue(condition.getAsBoolean());
    }

    /** The latest toast's text, also when it shows in a view of its own. */
    private static String toast() {
        View view = ShadowToast.getLatestToast().getView();
        TextView text = view == null ? null : view.findViewById(android.R.id.message);
        // Falls back to ShadowToast's text when the toast has no view, or when its view has no
        // android.R.id.message child.
        return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted, so the caller sees its effects at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the text-to-speech tile on the home screen, types TEXT and speaks it as a boy at speed 8. */
    private WordtoVoiceActivity speak(ActivityController<MainActivity> home) throws InterruptedException {
        home.get().findViewById(R.id.rl_texttospeech).performClick();
        // Pops the intent the tile click recorded; building the activity from it keeps any extras
        // the home screen added.
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(WordtoVoiceActivity.class.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume; keeping the controller in tts lets tearDown stop
        // the synthesizer.
        tts = Robolectric.buildActivity(WordtoVoiceActivity.class, next).setup();
        WordtoVoiceActivity activity = tts.get();
        ((EditText) activity.findViewById(R.id.et_text_texttospeech)).setText(TEXT);
        activity.findViewById(R.id.rl_showsound_texttospeech).performClick();
        Dialog sound = ShadowDialog.getLatestDialog();
        // The sound dialog's ids come from the core library's R class, not the app's own R.
        click(sound, com.baidu.aip.asrwakeup3.core.R.id.bt_boy_sound);
        ((SeekBar) sound.findViewById(com.baidu.aip.asrwakeup3.core.R.id.sb_speed_sound)).setProgress(8);
        click(sound, com.baidu.aip.asrwakeup3.core.R.id.tv_done_sound);
        // Expected label: the boy voice and speed 8 that were just chosen, with volume and pitch
        // left at 5.
        assertEquals("男生 | 语速8 音量5 音调5",
                ((TextView) activity.findViewById(R.id.tv_showsound_texttospeech)).getText().toString());
        activity.findViewById(R.id.bt_start_texttospeech).performClick();
        // The toast only shows that conversion began; the save button is enabled once it has
        // produced audio, which await polls for.
        assertEquals("开始转换", ShadowToast.getTextOfLatestToast());
        View save = activity.findViewById(R.id.bt_start_save);
        await(save::isEnabled);
        return activity;
    }

    @Test
    public void speaksAndSavesAsMp3ForVip() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        WordtoVoiceActivity activity = speak(home);
        // The expiry is set only after conversion and before saving, and nonVipSaveOpensVip shows
        // that saving without it opens VipActivity instead.
        Host.setVipTimeExpire("2099-01-01");
        activity.findViewById(R.id.rl_showtype_texttospeech).performClick();
        // Choosing the mp3 row in the type dialog is what makes the expected file below end in
        // .mp3.
        click(ShadowDialog.getLatestDialog(), R.id.rl_mp3_dialogsave);
        save(activity, "天气");

        File mp3 = new File(Environment.getExternalStorageDirectory(), "media/audio/voice-txt/天气.mp3");
        // The screen finishes once saving is done, so this wait also covers the file write.
        await(activity::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(SelectAllActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        List<User> rows = DaoManager.getInstance().getDaoSession().loadAll(User.class);
        assertEquals(1, rows.size());
        assertEquals(TEXT, rows.get(0).getText());
        assertEquals(mp3.getPath(), rows.get(0).getMusicPath());
        // the file holds every sentence: as much speech as the row counts
        String[] hms = rows.get(0).getDuration().split(":");
        // Duration is split as hours:minutes:seconds and only minutes and seconds are used;
        // "00:01:05" gives 65, which must lie within 1.5 s of the file's measured length in
        // seconds.
        assertEquals(Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]), Host.durationMs(mp3.getPath()) / 1000.0, 1.5);

        // Cycling the home screen through pause and resume is expected to refresh its voice list
        // with the one saved row.
        home.pause().resume();
        RecyclerView list = home.get().findViewById(R.id.voiceRecycler);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Taps save and saves under the given name. */
    private static void save(WordtoVoiceActivity activity, String name) {
        activity.findViewById(R.id.bt_start_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.fileNameEditText)).setText(name);
        click(dialog, R.id.saveBtn);
    }

    @Test
    public void savesAgainAfterAFailedSave() throws Exception {
        WordtoVoiceActivity activity = speak(Robolectric.buildActivity(MainActivity.class).setup());
        Host.setVipTimeExpire("2099-01-01");
        // storage that cannot take the file: a plain file stands where the save folder goes
        File dir = new File(Environment.getExternalStorageDirectory(), "media/audio/voice-txt");
        dir.mkdirs();
        // The empty folder is removed and a plain file of the same name is created; asserting both
        // steps keeps a broken setup from passing as a save failure.
        assertTrue(dir.delete() && dir.createNewFile());
        save(activity, "天气");
        assertEquals("保存失败", toast());
        // After a failed save the name dialog must be closed, so the retry below opens a fresh
        // one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Removing the blocking file lets the same name save on the second try; without choosing
        // mp3, the file is expected as 天气.wav.
        dir.delete();
        save(activity, "天气");
        await(activity::isFinishing);
        assertEquals("保存成功", toast());
        assertTrue(new File(dir, "天气.wav").isFile());
    }

    @Test
    public void emptyPiecesAreNotSpoken() throws Exception {
        // Opened without the home screen, so no intent extras reach the activity.
        tts = Robolectric.buildActivity(WordtoVoiceActivity.class).setup();
        ((EditText) tts.get().findViewById(R.id.et_text_texttospeech)).setText("！你好，，世界");
        tts.get().findViewById(R.id.bt_start_texttospeech).performClick();
        await(tts.get().findViewById(R.id.bt_start_save)::isEnabled);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WORDTOSPEECH")) {
            // Any logged message starting with "错误发生" fails the test and is shown as the assertion
            // message.
            assertFalse(item.msg, item.msg.startsWith("错误发生"));
        }
    }

    @Test
    public void nonVipSaveOpensVip() throws Exception {
        WordtoVoiceActivity activity = speak(Robolectric.buildActivity(MainActivity.class).setup());
        // tearDown cleared the expiry, so this user is not a VIP and the save tap must lead to
        // VipActivity with no row written.
        activity.findViewById(R.id.bt_start_save).performClick();
        assertEquals(VipActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, DaoManager.getInstance().getDaoSession().loadAll(User.class).size());
    }

    @Test
    public void refusesLongSentenceAndNoNetwork() {
        WordtoVoiceActivity activity = Robolectric.setupActivity(WordtoVoiceActivity.class);
        ((EditText) activity.findViewById(R.id.et_text_texttospeech))
                .setText("这是一个没有任何标点符号而且非常非常长的句子它一共超过了三十个字符");
        activity.findViewById(R.id.bt_start_texttospeech).performClick();
        assertEquals("每句文字不能超过30个字符", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; the looper is idled before the
        // check so a posted toast has shown.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.bt_start_texttospeech).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络异常，请联网后重试", toast());
        // The save button stays disabled because no conversion ran.
        assertFalse(activity.findViewById(R.id.bt_start_save).isEnabled());
    }

    @Test
    public void copySampleFillsTheEditor() {
        // turning the phone recreates the screen with the pages it had
        Activity copy = Robolectric.buildActivity(CopyActivity.class).setup().recreate().get();
        RecyclerView rows = copy.findViewById(R.id.rec_copy_fragment);
        // Laying out the list makes the RecyclerView create its rows; without it getChildAt(0)
        // gives null.
        rows.layout(0, 0, 1000, 2000);
        View row = rows.getChildAt(0);
        String info = ((TextView) row.findViewById(R.id.tv_info_copy_item)).getText().toString();
        // The row's choice button goes straight to the text-to-speech screen.
        row.findViewById(R.id.bt_choice_copy).performClick();
        assertEquals(WordtoVoiceActivity.class.getName(),
                shadowOf(copy).getNextStartedActivity().getComponent().getClassName());

        // Tapping the row itself opens CopyInfoActivity, built from the intent that tap recorded.
        row.performClick();
        Activity detail = Robolectric.buildActivity(CopyInfoActivity.class,
                shadowOf(copy).getNextStartedActivity()).setup().get();
        assertEquals(info, ((TextView) detail.findViewById(R.id.tv_info_copyinfo)).getText().toString());
        detail.findViewById(R.id.bt_choice_copyinfo).performClick();
        Activity activity = Robolectric.buildActivity(WordtoVoiceActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The sample text is carried through the detail screen into the editor, and the start
        // button is enabled for it.
        assertEquals(info, ((EditText) activity.findViewById(R.id.et_text_texttospeech)).getText().toString());
        assertTrue(activity.findViewById(R.id.bt_start_texttospeech).isEnabled());
    }
}
