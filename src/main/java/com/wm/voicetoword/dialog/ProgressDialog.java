/*
 * Shows a non-cancelable progress dialog with a title, a message, a horizontal bar with percentage
 * text and an optional round spinner, and reports the cancel button through
 * ProgressDialogLintener. Views exist only after onCreate, so the setters that may run earlier
 * check for null. The title and content setters also keep their strings for onCreate to apply. One
 * setProgress overload takes a fraction from 0 to 1, and the other takes a count scaled against
 * max.
 */
package com.wm.voicetoword.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.bytedance.applog.tracker.Tracker;
import com.wm.voicetoword.R;

import java.text.DecimalFormat;

public class ProgressDialog extends AppCompatDialog {

    private TextView titleText, contentText, progressText;
    private ProgressBar progressBar, roundPb;
    private Context context;
    private ProgressDialogLintener progressDialogLintener;
    private String titleString, contentString;
    private int max;
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");

    public ProgressDialog(Context context) {
        super(context);

    }

    public void setProgressDialogLintener(ProgressDialogLintener progressDialogLintener) {
        this.progressDialogLintener = progressDialogLintener;
    }

    public ProgressDialog(Context context, int themeResId, String titleString, String contentString, int max, ProgressDialogLintener progressDialogLintener) {
        super(context, themeResId);
        this.context = context;
        this.titleString = titleString;
        this.contentString = contentString;
        this.max = max;
        this.progressDialogLintener = progressDialogLintener;

    }


    public ProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pregress);
        // Back presses and outside touches cannot close it; only the cancel button dismisses.
        setCancelable(false);

        titleText = findViewById(R.id.titleText);
        contentText = findViewById(R.id.contentText);
        progressText = findViewById(R.id.progressText);
        progressBar = findViewById(R.id.progressBar_upload);
        roundPb = findViewById(R.id.round_progressbar);
        // A negative max falls back to 100, which matches the fractional setProgress; zero and
        // positive values are used as given.
        if (max < 0) {
            progressBar.setMax(100);
        } else {
            progressBar.setMax(max);
        }


        titleText.setText(titleString);
        contentText.setText(contentString);

        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Dismisses before telling the listener, which is optional.
                dismiss();
                if (progressDialogLintener != null) {
                    progressDialogLintener.onCancel();
                }

            }
        });
    }

    /**
     * Uses the views without null checks, so it must only be called after onCreate. It swaps the
     * bar for the spinner and hides the percentage while keeping its space.
     */
    public void showRoundProgress() {
        roundPb.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.INVISIBLE);
    }

    /**
     * Takes a fraction: 0.4567 shows 45.67% and sets the bar to 45, truncated. Calls made before
     * onCreate are dropped, since nothing stores the value.
     */
    public void setProgress(double progress) {
        if (progressText != null) {
            progressText.setText(decimalFormat.format(progress * 100) + "%");
        }
        if (progressBar != null) {
            progressBar.setProgress((int) (progress * 100));
        }

    }

    /**
     * Multiplies the count by 1000 for the bar and shows that value as a percentage of max. For
     * example, progress 5 with max 10000 sets the bar to 5000 and shows 50.00%.
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress * 1000);
        }
        if (progressText != null) {
            progressText.setText(decimalFormat.format(progress * 1000 / (max * 0.01)) + "%");
        }

    }

    /**
     * Updates both the stored max, which the int setProgress divides by, and the bar when it
     * exists.
     */
    public void setMaxProgress(int max) {
        this.max = max;
        if (progressBar != null) {
            progressBar.setMax(max);
        }
    }

    /**
     * Stores the title so onCreate applies it if the dialog has not been created yet; setContent
     * works the same way for the message.
     */
    public void setTitleText(String titleStr) {

        this.titleString = titleStr;
        if (titleText != null) {
            titleText.setText(titleStr);
        }

    }


    public void setContent(String contentStr) {
        this.contentString = contentStr;
        if (contentText != null) {
            contentText.setText(contentStr);
        }
    }


    public interface ProgressDialogLintener {
        void onCancel();
    }


}
