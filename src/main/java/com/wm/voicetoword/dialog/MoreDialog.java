/*
 * Presents share, rename, delete and cancel actions in a dialog pinned to the bottom of the screen
 * and forwards the choice to MoreListener. Each row dismisses the dialog first and then calls its
 * listener method if a listener was given.
 */
package com.wm.voicetoword.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bytedance.applog.tracker.Tracker;
import com.wm.voicetoword.R;

public class MoreDialog extends Dialog {
    private LinearLayout shareLayout;
    private RelativeLayout renameLayout, deleteLayout, cancelLayout;
    private MoreListener moreListener;
    Context context;

    public MoreDialog(Context context, int themeResId, MoreListener moreListener) {
        super(context, themeResId);
        this.moreListener = moreListener;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_more);
        initView();

        shareLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Dismisses before calling back, the same order used by all four rows.
                dismiss();
                if (moreListener != null)
                    moreListener.share();
            }
        });
        renameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
                if (moreListener != null)
                    moreListener.rename();
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
                if (moreListener != null)
                    moreListener.delete();
            }
        });
        cancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
                if (moreListener != null)
                    moreListener.cancel();
            }
        });
    }

    private void initView() {
        shareLayout = findViewById(R.id.shareLayout);
        renameLayout = findViewById(R.id.renameLayout);
        deleteLayout = findViewById(R.id.deleteLayout);
        cancelLayout = findViewById(R.id.cancelLayout);
    }

    /**
     * The window layout is applied after super.show(), which creates the dialog on first show. It
     * anchors the window to the bottom, spans the full width, sizes the height to content and
     * clears decor padding, and this is reapplied on every show.
     */
    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(attributes);
    }

    public interface MoreListener {
        void share();

        void rename();

        void delete();

        void cancel();
    }
}
