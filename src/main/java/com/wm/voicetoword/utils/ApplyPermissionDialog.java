/*
 * Builder only collects texts, listeners and flags; its show method builds a new dialog each time
 * it is called. show fills the title, message and buttons, sets whether the tip box is visible and
 * where the window sits, and only then displays the dialog.
 */
package com.wm.voicetoword.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wm.voicetoword.R;

/**
 * Two-button dialog with a title and a message, built through Builder. With setShouldShowTip it
 * also shows a "don't ask again" box, read by getCheckBoxIsChecked. Either button closes the
 * dialog and then tells its listener.
 */
public class ApplyPermissionDialog extends Dialog {

    /**
     * text is the label of the pressed button, so one listener can serve both buttons and tell
     * them apart.
     */
    public interface OnButtonClickListener {
        void onButtonClick(ApplyPermissionDialog dialog, String text);
    }

    /**
     * Looked up once in the constructor, after the layout is set.
     */
    private final CheckBox checkBox;

    private ApplyPermissionDialog(Activity activity) {
        super(activity);
        // Must come before any findViewById, which finds nothing until a content view exists.
        setContentView(R.layout.dialog_apply_permission);
        checkBox = findViewById(R.id.cb_tip_applypermission);
    }

    public boolean getCheckBoxIsChecked() {
        return checkBox.isChecked();
    }

    private void setButton(int id, final String text, final OnButtonClickListener listener) {
        Button button = findViewById(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, yet the object stays usable, so the
                // listener can still read the tip box through getCheckBoxIsChecked.
                dismiss();
                // A button without a listener still closes the dialog.
                if (listener != null) {
                    listener.onButtonClick(ApplyPermissionDialog.this, text);
                }
            }
        });
    }

    public static class Builder {
        private final Activity activity;
        /**
         * Cancelable by default, so the back key closes the dialog without calling either
         * listener.
         */
        private boolean cancelable = true;
        private boolean bottomLayout;
        private boolean shouldShowTip;
        private String title;
        private String message;
        /**
         * Texts that are never set stay null, and the buttons then show no label.
         */
        private String cancelText;
        private String okText;
        private OnButtonClickListener cancelListener;
        private OnButtonClickListener okListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** true shows the dialog at the bottom of the screen, false in the middle. */
        public Builder setBottomLayout(boolean bottomLayout) {
            this.bottomLayout = bottomLayout;
            return this;
        }

        public Builder setShouldShowTip(boolean shouldShowTip) {
            this.shouldShowTip = shouldShowTip;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setOnCancelButtonClickListener(String text, OnButtonClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        public Builder setOnOkButtonClickListener(String text, OnButtonClickListener listener) {
            this.okText = text;
            this.okListener = listener;
            return this;
        }

        public ApplyPermissionDialog show() {
            ApplyPermissionDialog dialog = new ApplyPermissionDialog(activity);
            dialog.setCancelable(cancelable);
            ((TextView) dialog.findViewById(R.id.tv_title_applypermission)).setText(title);
            ((TextView) dialog.findViewById(R.id.tv_message_applypermission)).setText(message);
            // GONE rather than INVISIBLE, so the hidden box takes no space in the layout.
            dialog.checkBox.setVisibility(shouldShowTip ? View.VISIBLE : View.GONE);
            dialog.setButton(R.id.bt_cancel_applypermission, cancelText, cancelListener);
            dialog.setButton(R.id.bt_ok_applypermission, okText, okListener);
            dialog.getWindow().setGravity(bottomLayout ? Gravity.BOTTOM : Gravity.CENTER);
            // Returned after showing, so the caller can keep it and read the tip box once a button
            // is pressed.
            dialog.show();
            return dialog;
        }
    }
}
