/*
 * Drives the app's record screens under Robolectric. Each test speaks words into a WAV under the
 * external audio folder with espeak-ng, hands that file to MainActivity as a serialized UserCore
 * "bean" extra, then taps rows, dialogs and buttons. It checks the files on disk, the User rows in
 * the DAO session and what the views show. The helpers share one pattern: lay out a RecyclerView
 * so its view holders exist, click a view inside a row, then idle the main looper so posted work
 * runs before asserting. A screen opened by a tap is built from the shadow's next started intent,
 * so each step follows the intent the app really sent.
 */
package com.wm.voicetoword;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.aip.asrwakeup3.core.bean.UserCore;
import com.wm.voicetoword.activitys.MainActivity;
import com.wm.voicetoword.activitys.SelectAllActivity;
import com.wm.voicetoword.bean.User;
import com.wm.voicetoword.database.DaoManager;
import com.wm.voicetoword.dialog.InputFileNameDialog;
import com.wm.voicetoword.voicetoword.TransliterationQueryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saved records: home list, all records, open/play/edit, and the row's share, rename and delete. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * record() writes each WAV here and the bean carries its absolute path, so a rename or delete
     * done by the app shows up as a file appearing or vanishing in this folder.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "media/audio/voice-txt");

    /** Speaks the words into dir/name and hands the record to the home screen, as a UserCore "bean". */
    private MainActivity record(String name, String words, String text) {
        // espeak-ng writes straight to the given path, so the folder must exist first; mkdirs does
        // nothing when it already does.
        dir.mkdirs();
        File wav = new File(dir, name);
        // Host.run's result is ignored, so if espeak-ng is missing nothing fails here; the failure
        // shows up later as a zero size and a -1 duration.
        Host.run("espeak-ng", "-v", "cmn", "-w", wav.getPath(), words);
        Bundle bundle = new Bundle();
        // The size is whole kibibytes, truncated: a 70 000-byte file gives "68KB". The duration is
        // "00:00:0" followed by whole seconds: 3 400 ms gives "00:00:03", and a -1 probe gives
        // "00:00:00", because -1 / 1000 is 0 in integer division.
        bundle.putSerializable("bean", new UserCore(null, null, name, null, null, wav.length() / 1024 + "KB",
                "2026.12.18", "00:00:0" + Host.durationMs(wav.getPath()) / 1000, wav.getPath(), text));
        // setup() takes the home screen through create, start and resume, so it has read the bean;
        // idle then runs the list updates it posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtras(bundle)).setup().get();
        idle();
        return main;
    }

    /**
     * Runs everything queued on the main looper up to now; the tests call it after clicks whose
     * effects are posted rather than done inline.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A RecyclerView creates view holders only during layout, so the list is measured
     * unconstrained and laid out at 1080x1920 first. Without that,
     * findViewHolderForAdapterPosition gives null and the chained call throws. A position that
     * doesn't fit in that area has no holder either.
     */
    private static View row(Activity activity, int listId, int position, int viewId) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    /**
     * Reads a row's shown file name, which includes the extension, for example "c.wav" after a
     * rename to "c".
     */
    private static String name(Activity activity, int listId, int position) {
        return ((TextView) row(activity, listId, position, R.id.selectMusicNameText)).getText().toString();
    }

    /**
     * Counts adapter items rather than laid-out rows, so it needs no layout and also covers rows
     * that are off screen.
     */
    private static int rows(Activity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    /** Taps "more" on a row and then the sheet's row with the given id; gives the dialog that follows. */
    private static Dialog more(Activity activity, int listId, int position, int choice) {
        // The first click opens the row's action sheet, which becomes the latest dialog. The
        // second click acts inside that sheet, and any dialog the choice opens replaces it as the
        // latest one returned.
        row(activity, listId, position, R.id.selectMusicRithtImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private SelectAllActivity openAll(MainActivity main) {
        // The tap only records an intent on the shadow; building SelectAllActivity from that
        // intent is what opens the all-records screen.
        main.findViewById(R.id.tv_selectall_main).performClick();
        return Robolectric.buildActivity(SelectAllActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Follows one record from the home list into the transcript screen and back out to the
     * all-records list.
     */
    @Test
    public void opensPlaysEditsAndSavesARecord() {
        MainActivity main = record("memo.wav", "今天天气很好，我们一起去公园散步吧。", "今天天气很好");
        // img_guide_empty is the empty-list hint; with one saved record it is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.img_guide_empty).getVisibility());
        row(main, R.id.voiceRecycler, 0, R.id.selectMusicLayout).performClick();
        ActivityController<TransliterationQueryActivity> controller =
                Robolectric.buildActivity(TransliterationQueryActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        TransliterationQueryActivity query = controller.get();
        EditText text = query.findViewById(R.id.tv_text_transliteration);
        assertEquals("今天天气很好", text.getText().toString());

        // Playback starts without a tap once posted work runs. The shadow player learns the file's
        // length from Host's media info provider, which uses ffprobe.
        idle();
        MediaPlayer player = ReflectionHelpers.getField(query, "mp");
        assertTrue(player.isPlaying());
        View play = query.findViewById(R.id.iv_playcontroller_transliteration);
        play.performClick();
        assertFalse(player.isPlaying());
        play.performClick();
        assertTrue(player.isPlaying());
        SeekBar seekBar = query.findViewById(R.id.sb_seek_transliteration);
        // The seek bar maximum is whole seconds times 1000, so a 3 400 ms file gives 3 000; the
        // expected value uses the same integer division.
        assertEquals(Host.durationMs(new File(dir, "memo.wav").getPath()) / 1000 * 1000, seekBar.getMax());
        seekBar.setProgress(2000);
        // setProgress alone does not move the player. The seek happens in onStopTrackingTouch,
        // which is called here the way lifting a finger would call it.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
        assertEquals(2000, player.getCurrentPosition());
        query.findViewById(R.id.rl_speed_transliteration).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.speed_1_5).performClick();
        // The 1.5 choice is read back from the activity's playbackParams field; a delta of 0 is
        // enough because 1.5 is exact in float.
        assertEquals(1.5f, ((PlaybackParams) ReflectionHelpers.getField(query, "playbackParams")).getSpeed(), 0);

        query.findViewById(R.id.rl_copy_transliteration).performClick();
        ClipboardManager clipboard = (ClipboardManager) query.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("今天天气很好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        query.findViewById(R.id.rl_share_transliteration).performClick();
        // Share starts a chooser, and the text intent sits inside it as EXTRA_INTENT.
        Intent share = shadowOf(query).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("今天天气很好", share.getStringExtra(Intent.EXTRA_TEXT));

        text.setText("今天天气很好，去散步");
        query.findViewById(R.id.bt_save_transliteration).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The save button writes the edited text to the first stored User and shows a success
        // toast.
        assertEquals("今天天气很好，去散步", DaoManager.getInstance().getDaoSession().loadAll(User.class).get(0).getText());
        // This second edit is never saved with the button. Leaving with back still gives
        // RESULT_OK, and the later check on the opened row shows that leaving stored this text
        // too.
        text.setText("今天天气很好，我们去公园");
        query.findViewById(R.id.iv_back_transliteration).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(query).getResultCode());
        // Ends the transcript screen's lifecycle before the all-records screen is built, as
        // leaving it on a phone would.
        controller.pause().stop().destroy();

        SelectAllActivity all = openAll(main);
        // The record opened last is the one whose name shows in the waveform_selected colour in
        // the all-records list.
        assertEquals(all.getResources().getColor(R.color.waveform_selected),
                ((TextView) row(all, R.id.rec_list_selectall, 0, R.id.selectMusicNameText)).getCurrentTextColor());
        // The row's left image plays the record inline in the list, with a MediaPlayer held by
        // SelectAllActivity.
        row(all, R.id.rec_list_selectall, 0, R.id.selectMusicLeftImage).performClick();
        idle();
        MediaPlayer inline = ReflectionHelpers.getField(all, "mediaPlayer");
        assertTrue(inline.isPlaying());
        // as a phone's player does, a call in the wrong state (start after stop) is an error
        shadowOf(inline).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        row(all, R.id.rec_list_selectall, 0, R.id.selectMusicLayout).performClick();
        // The extra is read back as User, the database type, not as the UserCore that was first
        // handed in.
        User opened = (User) shadowOf(all).getNextStartedActivity().getExtras().getSerializable("bean");
        assertEquals("今天天气很好，我们去公园", opened.getText());
        // opening the row stopped inline play; the row's play button then plays it again
        assertFalse(inline.isPlaying());
        row(all, R.id.rec_list_selectall, 0, R.id.selectMusicLeftImage).performClick();
        idle();
        assertTrue(inline.isPlaying());
    }

    /**
     * Checks the rename dialog's message and the save button's enabled state after each edit, then
     * renames and deletes.
     */
    @Test
    public void renameRefusesAnEmptyAndATakenName() {
        record("a.wav", "一", null);
        SelectAllActivity all = openAll(record("b.wav", "二", null));
        assertEquals("b.wav", name(all, R.id.rec_list_selectall, 0));
        Dialog dialog = more(all, R.id.rec_list_selectall, 0, R.id.renameLayout);
        EditText input = dialog.findViewById(R.id.fileNameEditText);
        TextView message = dialog.findViewById(R.id.contentText);
        View save = dialog.findViewById(R.id.saveBtn);
        // Each setText runs the dialog's text watcher at once, so the message and the save button
        // update with no idle.
        input.setText("");
        assertEquals("名称不能为空", message.getText().toString());
        assertFalse(save.isEnabled());
        // "a" is refused because "a.wav" already exists: the comparison works on the name without
        // its ".wav" extension.
        input.setText("a");
        assertEquals("该名称已经存在", message.getText().toString());
        assertFalse(save.isEnabled());
        input.setText("c");
        save.performClick();
        // The rename is applied after posted work runs; afterwards the file is moved on disk and
        // the row shows the new name.
        idle();
        assertTrue(new File(dir, "c.wav").isFile());
        assertFalse(new File(dir, "b.wav").exists());
        assertEquals("c.wav", name(all, R.id.rec_list_selectall, 0));

        // the renamed row is the one a delete then takes away
        ((AlertDialog) more(all, R.id.rec_list_selectall, 0, R.id.deleteLayout))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // One row is left, and it is the record that was not renamed.
        assertEquals(1, rows(all, R.id.rec_list_selectall));
        assertEquals("a.wav", name(all, R.id.rec_list_selectall, 0));

        // a name dialog given no name opens empty and asks for one
        InputFileNameDialog blank = new InputFileNameDialog(all, R.style.edit_dialog, null);
        blank.show();
        // A dialog created with a null name starts with an empty field and shows the empty-name
        // message without any typing.
        assertEquals("", ((EditText) blank.findViewById(R.id.fileNameEditText)).getText().toString());
        assertEquals("名称不能为空", ((TextView) blank.findViewById(R.id.contentText)).getText().toString());
    }

    /**
     * Covers the home list's share, rename and delete on its only record, ending with the empty
     * hint shown again.
     */
    @Test
    public void deletingTheLastRecordBringsBackTheEmptyHint() {
        MainActivity main = record("memo.wav", "再见", null);
        // The share sheet's "more" entry starts a chooser; the inner intent carries the record as
        // EXTRA_STREAM, and the Uri's path equals the file's absolute path.
        Dialog share = more(main, R.id.voiceRecycler, 0, R.id.shareLayout);
        share.findViewById(R.id.shareMoreLayout).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(new File(dir, "memo.wav").getPath(), ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        // a rename shows the new name, and the renamed row is the one a delete then takes away
        Dialog rename = more(main, R.id.voiceRecycler, 0, R.id.renameLayout);
        ((EditText) rename.findViewById(R.id.fileNameEditText)).setText("memo2");
        rename.findViewById(R.id.saveBtn).performClick();
        idle();
        assertEquals("memo2.wav", name(main, R.id.voiceRecycler, 0));
        ((AlertDialog) more(main, R.id.voiceRecycler, 0, R.id.deleteLayout))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(dir, "memo2.wav").exists());
        // Deleting the last record removes the file, the row and the User row, and the empty-list
        // hint is visible again.
        assertEquals(0, rows(main, R.id.voiceRecycler));
        assertEquals(0, DaoManager.getInstance().getDaoSession().loadAll(User.class).size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_guide_empty).getVisibility());
    }

    /**
     * recreate() rebuilds the home screen with the same intent, so the bean arrives twice. A later
     * launch with only a "source" extra must add nothing, which leaves exactly one User.
     */
    @Test
    public void homeSavesAHandedRecordOnceAndOpensWithOtherExtras() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", new UserCore(null, null, "memo.wav", null, null, "1KB",
                "2026.12.18", "00:00:01", new File(dir, "memo.wav").getPath(), null));
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtras(bundle)).setup().recreate();
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "notification")).setup();
        assertEquals(1, DaoManager.getInstance().getDaoSession().loadAll(User.class).size());
    }

    /**
     * The records are made in the order b, c, a, so the final order cannot come from insertion
     * order alone.
     */
    @Test
    public void sortsAllRecordsByName() {
        record("b.wav", "二", null);
        record("c.wav", "三", null);
        SelectAllActivity all = openAll(record("a.wav", "一", null));
        all.findViewById(R.id.iv_sort_selectall).performClick();
        // The name option is tapped twice, and the expected order after the second tap is
        // ascending; the order after one tap is not checked.
        all.findViewById(R.id.name_container).performClick();
        all.findViewById(R.id.name_container).performClick();
        idle();
        assertEquals("a.wav", name(all, R.id.rec_list_selectall, 0));
        assertEquals("b.wav", name(all, R.id.rec_list_selectall, 1));
        assertEquals("c.wav", name(all, R.id.rec_list_selectall, 2));
    }
}
