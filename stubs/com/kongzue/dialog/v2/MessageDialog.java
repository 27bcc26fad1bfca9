// Stands in for kongzue MessageDialog (not served): a plain AlertDialog with one button.
package com.kongzue.dialog.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MessageDialog {
    private final AlertDialog dialog;

    private MessageDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static MessageDialog show(Context context, String title, String message, String button,
                                     DialogInterface.OnClickListener listener) {
        return new MessageDialog(new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(button, listener).show());
    }

    public MessageDialog setCanCancel(boolean canCancel) {
        dialog.setCancelable(canCancel);
        return this;
    }
}
