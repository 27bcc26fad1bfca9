/*
 * Bottom-anchored dialog with three language rows and a cancel row. onCreate inflates
 * dialog_language, binds the rows in initView, then gives each row a click handler. The handler
 * logs the click with Tracker, dismisses the dialog and, if a listener was given, reports a fixed
 * integer code or a cancel. show() resizes the window only after the dialog is displayed,
 * stretching it to full width at the bottom of the screen.
 */
package com.baidu.aip.asrwakeup3.core.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.aip.asrwakeup3.core.R;
import com.bytedance.applog.tracker.Tracker;

public class LanguageDialog extends Dialog {
    Context context;
    private LanguageListener languageListener;

    private LinearLayout mandarinLanguage;
    private RelativeLayout cantoneseLanguage;
    private RelativeLayout englishLanguage;
    private RelativeLayout cancelLanguage;

    /**
     * The listener may be null; every handler checks it before calling, and the dialog still
     * closes.
     */
    public LanguageDialog(Context context, int theme,
                          LanguageListener languageListener) {
        super(context, theme);
        this.languageListener = languageListener;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_language);
        // Must follow setContentView, because the rows are looked up in the inflated layout and
        // the listener assignments below would otherwise hit null views.
        initView();
        mandarinLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // Dismiss happens before the callback, so the listener runs with the dialog
                // already closed.
                dismiss();

                if (languageListener != null) {
                    // Each row passes its own fixed code unchanged: 1537 here, and 1637 and 1737
                    // for the next two rows.
                    languageListener.choiceLanguage(1537);
                }
            }
        });
        cantoneseLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                dismiss();

                if (languageListener != null) {
                    languageListener.choiceLanguage(1637);
                }
            }
        });
        englishLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                dismiss();

                if (languageListener != null) {
                    languageListener.choiceLanguage(1737);
                }
            }
        });
        cancelLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                dismiss();

                if (languageListener != null) {
                    languageListener.cancel();
                }
            }
        });


    }

    /**
     * Field types must match the view types in the layout: the first row is a LinearLayout and the
     * rest are RelativeLayouts. A mismatch throws ClassCastException at the assignment.
     */
    private void initView() {

        mandarinLanguage = findViewById(R.id.mandarin_language);
        cantoneseLanguage = findViewById(R.id.cantonese_language);
        englishLanguage = findViewById(R.id.english_language);
        cancelLanguage = findViewById(R.id.cancel_language);
    }

    @Override
    public void show() {
        super.show();
        // Attributes are read after super.show() and written back with setAttributes, so bottom
        // gravity and full width apply to the displayed window.
        WindowManager.LayoutParams wl = getWindow().getAttributes();

        wl.gravity = Gravity.BOTTOM;
        wl.width = LinearLayout.LayoutParams.MATCH_PARENT;
        wl.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        // Clearing the decor view padding lets MATCH_PARENT reach the screen edges instead of
        // keeping any inset from the window background.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        getWindow().setAttributes(wl);


    }

    public interface LanguageListener {
        void choiceLanguage(int language);

        void cancel();
    }

}
