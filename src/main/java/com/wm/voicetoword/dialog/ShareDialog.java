package com.wm.voicetoword.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;

import com.bytedance.applog.tracker.Tracker;
import com.wm.voicetoword.R;

import gdut.bsx.share2.FileUtil;
import gdut.bsx.share2.Share2;

import java.io.File;

public class ShareDialog extends AppCompatDialog {

    /**
     * Used for the file URI and the title string, while activity is the one Share2.Builder is
     * built on.
     */
    private Context context;
    private Activity activity;
    private String audioPath;

    public ShareDialog(Context context) {
        super(context);
    }

    /**
     * audioPath is only turned into a File when a row is tapped, so the file has to exist by then,
     * not at construction.
     */
    public ShareDialog(Context context, Activity activity, int themeResId, String audioPath) {
        super(context, themeResId);
        this.context = context;
        this.activity = activity;
        this.audioPath = audioPath;
    }

    protected ShareDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);

        findViewById(R.id.shareWXLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
                final String mimeType = "audio/*";
                // A fixed package and activity name are passed as the target component; the
                // shareMoreLayout row below leaves this out.
                new Share2.Builder(activity)
                        .setContentType(mimeType)
                        .setShareToComponent("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
                        .setShareFileUri(FileUtil.getFileUri(context, mimeType, new File(audioPath)))
                        .setTitle(context.getString(R.string.share_pal))
                        .build()
                        .shareBySystem();
            }
        });

        findViewById(R.id.shareQQLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
                final String mimeType = "audio/*";
                new Share2.Builder(activity)
                        .setContentType(mimeType)
                        .setShareToComponent("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")
                        .setShareFileUri(FileUtil.getFileUri(context, mimeType, new File(audioPath)))
                        .setTitle(context.getString(R.string.share_pal))
                        .build()
                        .shareBySystem();

            }
        });

        findViewById(R.id.shareMoreLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
                final String mimeType = "audio/*";
                // Same request as the two rows above, but without a target component.
                new Share2.Builder(activity)
                        .setContentType(mimeType)
                        .setShareFileUri(FileUtil.getFileUri(context, mimeType, new File(audioPath)))
                        .setTitle(context.getString(R.string.share_pal))
                        .build()
                        .shareBySystem();
            }
        });
    }
}
