/*
 * Shows a bottom-anchored, full-width sheet with a title, four speed choices and a cancel row, and
 * reports the choice through ItemClickListener. The constructor stores the title and listener.
 * onCreate inflates the layout, binds the views and wires every row to the shared onClick. That
 * handler tracks the click, notifies the listener when one is set and then dismisses.
 */
package com.wm.voicetoword.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.wm.voicetoword.R;

public class BottomListDialog extends Dialog implements View.OnClickListener {
    private TextView speed_0_5;
    private TextView speed_1_5;
    private TextView speed_1_0;
    private TextView speed_2_0;
    private TextView tv_cancel;
    private TextView tv_title;
    private String title = "";

    Context context;
    private ItemClickListener itemClickListener;

    public BottomListDialog(Context context, int themeResId, String title, ItemClickListener itemClickListener) {
        super(context, themeResId);
        this.context = context;
        this.title = title;
        this.itemClickListener = itemClickListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every findViewById there reads from it.
        setContentView(R.layout.dialog_bottom_list);
        initView();

        // 设置显示动画
        Window window = getWindow();
        // Anchors the window to the bottom edge, removes decor padding and stretches it to full
        // width so the sheet spans the screen edge to edge.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Animation_Bottom);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);


    }

    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        // The title from the constructor is applied once here, so later changes to the field are
        // not shown.
        tv_title.setText(title);
        tv_cancel = findViewById(R.id.tv_cancel);
        speed_0_5 = findViewById(R.id.speed_0_5);
        speed_1_0 = findViewById(R.id.speed_1_0);
        speed_1_5 = findViewById(R.id.speed_1_5);
        speed_2_0 = findViewById(R.id.speed_2_0);


        // All five rows share this dialog as their listener, and onClick tells them apart by view
        // id.
        tv_cancel.setOnClickListener(this);
        speed_0_5.setOnClickListener(this);
        speed_1_0.setOnClickListener(this);
        speed_1_5.setOnClickListener(this);
        speed_2_0.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Reports the click to the app-log tracker before any handling.
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                // The listener is optional; the dialog still closes when none is set, and it is
                // notified before the dismiss.
                if (itemClickListener != null) {
                    itemClickListener.cancelClick();
                }
                dismiss();
                break;
            case R.id.speed_0_5:
                if (itemClickListener != null) {
                    // The float passed is the speed multiplier itself (0.5, 1.0, 1.5 or 2.0).
                    itemClickListener.itemClick(0.5f);
                }
                dismiss();
                break;
            case R.id.speed_1_0:
                if (itemClickListener != null) {
                    itemClickListener.itemClick(1.0f);
                }
                dismiss();
                break;
            case R.id.speed_1_5:
                if (itemClickListener != null) {
                    itemClickListener.itemClick(1.5f);
                }
                dismiss();
                break;
            case R.id.speed_2_0:
                if (itemClickListener != null) {
                    itemClickListener.itemClick(2.0f);
                }
                dismiss();
                break;
            default:
                break;
        }


    }

    /**
     * Replaces the listener passed to the constructor; a null value makes every row just close the
     * dialog.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void itemClick(float speed);

        void cancelClick();
    }


}
