/*
 * Shows a dialog with MP3, WAV and cancel rows and turns a tap into a call on a
 * SaveDialogCallback. onCreate sets the layout and click listeners. show() then restyles the
 * window so the dialog sits at the bottom of the screen without the theme's frame. Both format
 * rows dismiss the dialog before calling the callback, so the callback runs while the dialog is
 * already closing.
 */
package com.wm.voicetoword.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;
import com.wm.voicetoword.R;

public class SaveDialog extends Dialog {

    /**
     * Looked up in initView, so they stay null until onCreate has run.
     */
    RelativeLayout rlMP3, rlWAV, rlCancle;

    /**
     * Set only by the three-argument constructor or by setSaveDialogCallback. The MP3 and WAV
     * listeners call it without a null check, so one of these must set it before either row is
     * tapped.
     */
    private SaveDialogCallback saveDialogCallback;

    public SaveDialog(@NonNull Context context) {
        super(context);
    }

    public SaveDialog(@NonNull Context context, int themeResId, SaveDialogCallback saveDialogCallback) {
        super(context, themeResId);
        this.saveDialogCallback = saveDialogCallback;
    }

    protected SaveDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save);
        initView();
    }

    private void initView() {
        rlMP3 = findViewById(R.id.rl_mp3_dialogsave);
        rlWAV = findViewById(R.id.rl_wav_dialogsave);
        rlCancle = findViewById(R.id.rl_cancle_dialogsave);
        // Cancel only dismisses; no callback method is called for it.
        rlCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
            }
        });
        rlMP3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
                saveDialogCallback.mp3();
            }
        });
        rlWAV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
                saveDialogCallback.wav();
            }
        });
    }

    public void setSaveDialogCallback(SaveDialogCallback saveDialogCallback) {
        this.saveDialogCallback = saveDialogCallback;
    }

    /**
     * The window attributes are changed after super.show(): bottom gravity, width and height that
     * wrap the content, zero decor padding and a transparent background in place of the theme's.
     */
    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setAttributes(attributes);
    }

    public interface SaveDialogCallback {
        void mp3();

        void wav();

        void cancle();
    }
}
