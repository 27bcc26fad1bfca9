/*
 * Asks for a file name, shows a validation message under the field and turns the save button on or
 * off to match. onCreate runs an initial check for an empty name or an existing file at
 * tempPath/name+suffix. After that, every edit is passed to DialogListener.onEdit, which can
 * recheck it and call setContent on the given dialog. Saving hands the raw typed text, without the
 * suffix, to onSave.
 */
package com.wm.voicetoword.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.blankj.utilcode.util.FileUtils;
import com.bytedance.applog.tracker.Tracker;
import com.wm.voicetoword.R;

public class InputFileNameDialog extends AppCompatDialog {
    private Context context;
    private TextView saveBtn;
    private DialogListener dialogListener;
    private EditText inputEditText;
    private String inputString;
    private TextView contentText, titleText;
    private String titleStr;
    private String tempPath, suffix;

    /**
     * Leaves the listener, path, suffix and name unset, so the save button does nothing and the
     * initial check finds the name empty.
     */
    public InputFileNameDialog(Context context) {
        super(context);
    }

    /**
     * A null editString opens the dialog with an empty name and the cursor at its start.
     */
    public InputFileNameDialog(Context context, int theme, String titleStr, String tempPath,
                               String editString, String suffix, DialogListener listener) {
        super(context, theme);
        this.context = context;
        this.inputString = editString;
        this.tempPath = tempPath;
        this.suffix = suffix;
        this.titleStr = titleStr;
        this.dialogListener = listener;
    }


    public InputFileNameDialog(Context context, int theme, String path,
                               String editString, String suffix, DialogListener listener) {
        super(context, theme);
        this.context = context;
        this.inputString = editString;
        this.tempPath = path;
        this.suffix = suffix;
        this.dialogListener = listener;
    }


    /**
     * Without a name, this constructor makes onCreate show the empty-name message and start with
     * saving disabled.
     */
    public InputFileNameDialog(Context context, int theme, DialogListener listener) {
        super(context, theme);
        this.context = context;
        this.dialogListener = listener;
    }

    protected InputFileNameDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_filename);
        contentText = findViewById(R.id.contentText);
        inputEditText = findViewById(R.id.fileNameEditText);
        titleText = findViewById(R.id.titleText);
        // Normalises the suffix to start with a dot, e.g. mp3 becomes .mp3; a suffix that already
        // contains a dot anywhere is left as is.
        if (suffix != null && !suffix.contains(".")) {
            suffix = "." + suffix;
        }
        if (titleStr != null) {
            titleText.setText(titleStr);
        }

        inputEditText.setText(inputString);
        inputEditText.setSelection(inputEditText.length());
        // Only onTextChanged does work, forwarding the full current text so the listener can
        // revalidate it.
        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                textChanged(s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        saveBtn = findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // When no listener is set, nothing happens and the dialog stays open.
                if (dialogListener != null) {
                    dialogListener.onSave(inputEditText.getText().toString());
                    dismiss();
                }
            }
        });
        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
            }
        });
        // An empty name or an existing file with that name and suffix disables saving; only when
        // both checks pass is the message hidden and saving enabled.
        if (TextUtils.isEmpty(inputString)) {
            setContent("名称不能为空");
            return;
        } else {
            if (FileUtils.isFileExists(tempPath + "/" + inputString + suffix)) {
                setContent("该名称已经存在");
                return;
            }
        }
        setContent(null);
    }

    private void textChanged(String str) {
        if (dialogListener != null) {
            dialogListener.onEdit(this, str);
        }

    }

    /**
     * A null content hides the message and enables saving; any other string is shown and disables
     * saving with the inactive background. It reads views bound in onCreate, so it must only be
     * called after the dialog has been created.
     */
    public void setContent(String content) {
        if (content == null) {
            contentText.setVisibility(View.INVISIBLE);
            saveBtn.setEnabled(true);
            saveBtn.setBackgroundResource(R.drawable.dialog_right_btn);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(content);
            saveBtn.setEnabled(false);
            saveBtn.setBackgroundResource(R.drawable.dialog_right_btn_nomer);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public interface DialogListener {
        void onSave(String content);

        void onEdit(InputFileNameDialog dialog, String content);
    }

}
