/*
 * Robolectric tests of the recording screen, reached through the home screen's recording tile.
 * Recording goes on while the test sleeps in real time, but the main looper only moves when the
 * test advances it. The helpers therefore pair each real wait with an advance of the main clock:
 * record watches the waveform's bar count and moves the clock 100 ms for each new bar, so the
 * on-screen timer matches the audio. The tests then check the saved file and database row, the
 * name dialog, playback and reset, leaving the screen mid-recording, and a failing microphone.
 */
package com.wm.voicetoword;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.czt.mp3recorder.MP3Recorder;
import com.wm.common.util.SPUtil;
import com.shuyu.waveview.AudioWaveView;
import com.wm.voicetoword.activitys.AudioRecordActivity;
import com.wm.voicetoword.activitys.MainActivity;
import com.wm.voicetoword.activitys.SelectAllActivity;
import com.wm.voicetoword.bean.User;
import com.wm.voicetoword.database.DaoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordTest {
    /**
     * Both controllers are kept so tests can later drive each screen's lifecycle: the home screen
     * to reread its list, the recording screen to pause, restart or destroy it.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<AudioRecordActivity> screen;

    /** Home tile 录音, then the screen it starts. */
    private AudioRecordActivity open() {
        // setup runs create, start and resume, so the tile's click handler is live before it is
        // tapped.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.rl_recording).performClick();
        // The click only records the intent; the recording screen is then built from that intent,
        // so it gets the same extras.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AudioRecordActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(AudioRecordActivity.class, next).setup();
        AudioRecordActivity activity = screen.get();
        // As the phone's window manager would, tells the window it is shown, so the timer ticks.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // Runs whatever became due once the window counts as visible, before any tap.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Taps record and lets the microphone run until the waveform has grown by the given bars (one
     * per 100 ms of audio written), the main clock (the timer) keeping pace with the audio.
     */
    private static void record(AudioRecordActivity activity, int bars) throws InterruptedException {
        activity.findViewById(R.id.recorderBtn).performClick();
        List<Short> wave = ((AudioWaveView) activity.findViewById(R.id.audioWave)).getRecList();
        // A 30 s wall-clock limit makes a recorder that stops producing bars fail the test instead
        // of hanging it.
        long deadline = System.currentTimeMillis() + 30000;
        // shown is the bar count the clock has already caught up with. The loop ends at the
        // starting count plus bars and can overshoot when several bars arrive during one sleep.
        for (int shown = wave.size(), end = shown + bars; shown < end; ) {
            assertTrue("the waveform stalls", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            int now = wave.size();
            // Advances the clock 100 ms per bar added since the last pass; e.g. 3 new bars move it
            // 300 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100L * (now - shown)));
            shown = now;
        }
    }

    /** Records 1.5 s, pauses 1 s, records 1.5 s more, pauses, taps save: the name dialog. */
    private static Dialog recordAndSave(AudioRecordActivity activity) throws InterruptedException {
        // 15 bars of 100 ms make the first 1.5 s; the following tap pauses.
        record(activity, 15);
        activity.findViewById(R.id.recorderBtn).performClick();
        // The pause is made real both in wall time and on the main clock. The saved file is then
        // expected to hold 1.5 + 1.5 = 3 s, without the paused second.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        record(activity, 15);
        activity.findViewById(R.id.recorderBtn).performClick();
        // Save is tapped while paused, and the name dialog it opens is the latest dialog shown.
        activity.findViewById(R.id.rl_clip_voicetoword).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void recordPauseResumeSaveGivesAFileAndARow() throws InterruptedException {
        AudioRecordActivity activity = open();
        Dialog dialog = recordAndSave(activity);
        ((EditText) dialog.findViewById(R.id.fileNameEditText)).setText("memo");
        dialog.findViewById(R.id.saveBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File saved = new File(Environment.getExternalStorageDirectory(), "media/audio/voice-txt/memo.mp3");
        int ms = Host.durationMs(saved.getPath());
        // The margin of under 300 ms absorbs the bars record may count past its target in each
        // part.
        assertTrue("recorded 3 s, file holds " + ms + " ms", Math.abs(ms - 3000) < 300);
        List<User> rows = DaoManager.getInstance().getDaoSession().loadAll(User.class);
        assertEquals(1, rows.size());
        User row = rows.get(0);
        assertEquals("memo.mp3", row.getMusicName());
        assertEquals(saved.getPath(), row.getMusicPath());
        // About 3 s of audio may show as 00:02 or 00:03, so both are accepted.
        assertTrue(row.getDuration(), row.getDuration().matches("00:0[23]"));
        // The new row's id, as a float, must be stored in the preferences under islast.
        assertEquals(row.getId().floatValue(), SPUtil.getFloat("islast", -1), 0);
        assertEquals(SelectAllActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The home screen is paused and resumed before its list is read, and the list must then
        // hold just the saved recording.
        main.pause().resume();
        RecyclerView list = main.get().findViewById(R.id.voiceRecycler);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void theEmptyNameIsRefused() throws InterruptedException {
        Dialog dialog = recordAndSave(open());
        ((EditText) dialog.findViewById(R.id.fileNameEditText)).setText("");
        TextView message = dialog.findViewById(R.id.contentText);
        assertEquals("名称不能为空", message.getText().toString());
        // Clearing the name shows the message and disables save, with no tap needed.
        assertFalse(dialog.findViewById(R.id.saveBtn).isEnabled());
    }

    @Test
    public void playsBackThenResets() throws InterruptedException {
        AudioRecordActivity activity = open();
        // 10 bars, about 1 s of audio; the next tap pauses before play is tapped.
        record(activity, 10);
        activity.findViewById(R.id.recorderBtn).performClick();
        activity.findViewById(R.id.rl_play_voicetoword).performClick();
        TextView play = activity.findViewById(R.id.play_text);
        assertEquals("暂停", play.getText().toString());
        // While playback runs, the save area is disabled.
        assertFalse(activity.findViewById(R.id.rl_clip_voicetoword).isEnabled());
        // The player's waveform shows the same 100 ms levels that recording drew.
        int recorded = ((AudioWaveView) activity.findViewById(R.id.audioWave)).getRecList().size();
        List<Short> wave = ((AudioWaveView) activity.findViewById(R.id.playWave)).getRecList();
        // Each round waits 50 ms of real time and 100 ms of clock, for at most 100 rounds.
        // Playback counts as complete at one bar fewer than were recorded.
        for (int i = 0; i < 100 && wave.size() < recorded - 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Another 500 ms of clock lets the end of playback be handled before the button text and
        // save area are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(wave.size() + " of " + recorded + " bars played", wave.size() >= recorded - 1);
        assertEquals("播放", play.getText().toString());
        assertTrue(activity.findViewById(R.id.rl_clip_voicetoword).isEnabled());

        // Reset must hide play, show 00:00 and delete the recorded file.
        activity.findViewById(R.id.rl_reset_voicetoword).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_play_voicetoword).getVisibility());
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.chronometer)).getText().toString());
        assertFalse(activity.currentRecordPath.exists());
    }

    @Test
    public void leavingWhileRecordingEndsThatRecording() throws InterruptedException {
        AudioRecordActivity activity = open();
        record(activity, 5);
        // The recorder is read by reflection before leaving the screen, so the check below is
        // about this very object.
        MP3Recorder first = ReflectionHelpers.getField(activity, "mRecorder");
        // Sends the screen to the background and back while it is still recording.
        screen.pause().stop().restart().resume();
        assertFalse(first.isRecording());
        TextView remind = activity.findViewById(R.id.tv_remind_voicetoword);
        assertEquals("点此录音", remind.getText().toString());
        // After returning, a tap starts a new recording.
        activity.findViewById(R.id.recorderBtn).performClick();
        assertEquals("录音中...", remind.getText().toString());
        screen.pause().stop().destroy();
    }

    @Test
    public void aMicrophoneErrorEndsTheRecording() throws InterruptedException {
        AudioRecordActivity activity = open();
        // From here every microphone read returns ERROR_DEAD_OBJECT.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                return AudioRecord.ERROR_DEAD_OBJECT;
            }
        });
        View button = activity.findViewById(R.id.recorderBtn);
        button.performClick();
        MP3Recorder recorder = ReflectionHelpers.getField(activity, "mRecorder");
        // Waits up to 100 × 50 ms of real time for the recorder to stop after the error.
        for (int i = 0; i < 100 && recorder.isRecording(); i++) {
            Thread.sleep(50);
        }
        // Runs the main-thread work posted after the failure, so the toast and the button state
        // are current.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有麦克风权限", ShadowToast.getTextOfLatestToast());
        TextView remind = activity.findViewById(R.id.tv_remind_voicetoword);
        assertEquals("点此录音", remind.getText().toString());
        assertFalse(button.isSelected());
        TextView timer = activity.findViewById(R.id.chronometer);
        String shown = timer.getText().toString();
        // Two more seconds of clock must leave the timer text unchanged, which shows the timer
        // stopped with the recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(shown, timer.getText().toString());
        // the next tap starts a new recording
        button.performClick();
        assertEquals("录音中...", remind.getText().toString());
        // The screen is taken down at the end, since the test leaves it recording.
        screen.pause().stop().destroy();
    }
}
