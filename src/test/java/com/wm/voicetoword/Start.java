/*
 * Runs the app from its launcher activity, accepts the privacy dialog, then builds whichever
 * activity the launcher started, and records both screens by printing their visible texts and
 * saving screenshots through Host. NATIVE graphics mode makes drawing produce real pixels for
 * those pictures.
 */
package com.wm.voicetoword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.wm.voicetoword.activitys.FastStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * README's start command: the app from its launcher activity under Robolectric. Prints what each
 * screen shows and writes target/privacy.png and target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.setupActivity(FastStartActivity.class);
        // After setup the privacy dialog is the latest dialog; it is captured before being
        // accepted.
        AlertDialog privacy = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        show("privacy dialog", privacy.getWindow().getDecorView(), "target/privacy.png");
        privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the accept handler, which posts the start of the next activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The next screen's class is loaded from the started intent's component name, so the test
        // follows the launcher instead of naming a class.
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        show(home.getClass().getSimpleName(), home.getWindow().getDecorView(), "target/start.png");
    }

    /**
     * Prints a header line, then each visible text of the view tree one per line, saves the
     * picture to the given path and prints that path.
     */
    private static void show(String screen, View view, String png) throws Exception {
        System.out.println("== " + screen + " ==");
        Host.visibleTexts(view).forEach(System.out::println);
        Host.screenshot(view, new File(png));
        System.out.println("(picture: " + png + ")");
    }
}
