/*
 * Checks the first run. FastStartActivity shows a privacy dialog; accepting it finishes the
 * launcher and starts MainActivity, whose list shows the newest records first. Declining and then
 * refusing again finishes without starting anything. Records go into the greenDAO session before
 * the launcher runs, so home has them when it is created.
 */
package com.wm.voicetoword;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;

import com.wm.voicetoword.activitys.FastStartActivity;
import com.wm.voicetoword.activitys.MainActivity;
import com.wm.voicetoword.bean.User;
import com.wm.voicetoword.database.DaoManager;
import com.wm.voicetoword.greendao.gen.DaoSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, privacy consent and the home screen's newest records. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void agreeingOpensHomeWithTheNewestRecordsFirst() {
        // Seven records, named record1 to record7 and with a date field that rises with the
        // number, are stored before the launcher starts.
        DaoSession session = DaoManager.getInstance().getDaoSession();
        for (int i = 1; i <= 7; i++) {
            session.insertOrReplace(new User(null, "" + i, "record" + i, "", "mp3", "1KB", "2026-12-0" + i, "00:00:01", "/sdcard/r" + i + ".mp3", ""));
        }
        ActivityController<FastStartActivity> launcher = Robolectric.buildActivity(FastStartActivity.class).setup();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the accept handler, which starts the next activity and finishes the
        // launcher.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.get().isFinishing());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.voiceRecycler);
        // An explicit measure and layout pass creates the row views, because getChildAt only
        // returns rows that have been laid out; the 1000 by 2000 box gives the first rows room.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Only five of the seven records reach the adapter, with record7, the highest numbered,
        // first and record6 next.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("record7", ((TextView) list.getChildAt(0).findViewById(R.id.selectMusicNameText)).getText().toString());
        assertEquals("record6", ((TextView) list.getChildAt(1).findViewById(R.id.selectMusicNameText)).getText().toString());
    }

    @Test
    public void disagreeingAsksAgainAndExitsOnRefusal() {
        SPUtils.getInstance().clear(); // blankj's SPUtils keeps the preferences of an earlier test's app
        ActivityController<FastStartActivity> launcher = Robolectric.buildActivity(FastStartActivity.class).setup();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Declining the privacy dialog opens a second dialog, and its cancel button finishes the
        // launcher.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel_applypermission).performClick();
        assertTrue(launcher.get().isFinishing());
        // Refusal must not have started any activity.
        assertEquals(null, shadowOf(launcher.get()).getNextStartedActivity());
    }
}
