/*
 * Dialog for choosing a voice and three numeric settings, seeded from the constructor's four
 * values. onCreate inflates dialog_sound, and initView binds every control, shows the starting
 * values and wires the handlers. The four voice buttons go through initButton, which stores the
 * choice in soundNum and disables the chosen button as the selection marker. Each SeekBar writes
 * its progress into its field and label. Done dismisses and hands the four fields to the listener,
 * Cancel dismisses and calls cancel, and show() docks the window at the bottom with a transparent
 * background.
 */
package com.baidu.aip.asrwakeup3.core.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.aip.asrwakeup3.core.R;
import com.bytedance.applog.tracker.Tracker;

public class SoundDialog extends Dialog {
    Context context;
    /**
     * May be null; Done and Cancel check it and still dismiss.
     */
    private SoundDialogListener soundListener;

    private TextView tvDone, tvCancle;
    private TextView tvSpeed, tvPower, tvStyle;
    private SeekBar sbSpeed, sbPower, sbStyle;
    private Button btGirl, btBoy, btEmotionalBoy, btEmotionalChild;

    /**
     * Current selection: set from the constructor, changed by initButton and the SeekBar
     * listeners, and read only by the Done handler.
     */
    private int soundNum;
    private int speedNum;
    private int powerNum;
    private int styleNum;


    public SoundDialog(Context context, int theme,
                       SoundDialogListener soundListener,
                       int soundNum, int speedNum, int powerNum, int styleNum) {
        // Values are only stored here. No view exists until onCreate, so they are applied to the
        // controls in initView.
        super(context, theme);
        this.soundListener = soundListener;
        this.context = context;

        this.soundNum = soundNum;
        this.speedNum = speedNum;
        this.powerNum = powerNum;
        this.styleNum = styleNum;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sound);
        initView();

    }

    private void initView() {
        tvDone = findViewById(R.id.tv_done_sound);
        tvCancle = findViewById(R.id.tv_cancle_sound);
        tvSpeed = findViewById(R.id.tv_speed_sound);
        tvPower = findViewById(R.id.tv_soundpower_sound);
        tvStyle = findViewById(R.id.tv_soundstyle_sound);
        btGirl = findViewById(R.id.bt_girl_sound);
        btBoy = findViewById(R.id.bt_boy_sound);
        btEmotionalBoy = findViewById(R.id.bt_emotionalboy_sound);
        btEmotionalChild = findViewById(R.id.bt_emotionalchil_sound);
        sbSpeed = findViewById(R.id.sb_speed_sound);
        sbPower = findViewById(R.id.sb_soundpower_sound);
        sbStyle = findViewById(R.id.sb_soundstyle_sound);


        // Runs after all four buttons are bound, since initButton touches each of them. It also
        // stores soundNum, so an unlisted key is still reported on Done.
        initButton(soundNum);
        // Progress is set before the listener below is attached, so no change callback fires and
        // the label is filled directly. The field keeps the passed value even where SeekBar clamps
        // the slider to its range: a speedNum above the max shows the slider at max, while the
        // label and Done report the passed number until the slider moves.
        sbSpeed.setProgress(speedNum);
        tvSpeed.setText(speedNum + "");
        sbPower.setProgress(powerNum);
        tvPower.setText(powerNum + "");

        sbStyle.setProgress(styleNum);
        tvStyle.setText(styleNum + "");

        btGirl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                initButton(0);
            }
        });

        btBoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                initButton(1);
            }
        });

        btEmotionalBoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // Keys do not follow button order: this button sends 3, the next one sends 4, and
                // no button here sends 2.
                initButton(3);
            }
        });

        btEmotionalChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                initButton(4);
            }
        });


        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // Dismiss runs first, then the listener gets the fields as they stand, including
                // values the user never touched.
                dismiss();

                if (soundListener != null) {
                    soundListener.choiceSound(soundNum, speedNum, powerNum, styleNum);
                }
            }
        });

        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                dismiss();

                if (soundListener != null) {
                    soundListener.cancel();
                }
            }
        });


        sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
                Tracker.onStopTrackingTouch(seekBar);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // fromUser is not checked, so this also fires for programmatic changes; once attached,
            // the field and label always follow the slider.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speedNum = progress;
                tvSpeed.setText(speedNum + "");
            }
        });

        sbPower.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
                Tracker.onStopTrackingTouch(seekBar);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                powerNum = progress;
                tvPower.setText(powerNum + "");
            }
        });

        sbStyle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
                Tracker.onStopTrackingTouch(seekBar);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                styleNum = progress;
                tvStyle.setText(styleNum + "");
            }
        });


    }

    /**
     * Stores key as the selection before touching views, then disables only the chosen button and
     * enables the rest. Key 5 enables all four. Any other unlisted key, such as 2, matches no
     * case, so soundNum changes but the button states stay as they were.
     */
    private void initButton(int key) {
        soundNum = key;
        switch (soundNum) {
            case 0:
                btGirl.setEnabled(false);
                btBoy.setEnabled(true);
                btEmotionalChild.setEnabled(true);
                btEmotionalBoy.setEnabled(true);
                break;

            case 1:
                btGirl.setEnabled(true);
                btBoy.setEnabled(false);
                btEmotionalChild.setEnabled(true);
                btEmotionalBoy.setEnabled(true);
                break;

            case 3:
                btGirl.setEnabled(true);
                btBoy.setEnabled(true);
                btEmotionalChild.setEnabled(true);
                btEmotionalBoy.setEnabled(false);
                break;

            case 4:
                btGirl.setEnabled(true);
                btBoy.setEnabled(true);
                btEmotionalChild.setEnabled(false);
                btEmotionalBoy.setEnabled(true);
                break;
            case 5:
                btGirl.setEnabled(true);
                btBoy.setEnabled(true);
                btEmotionalChild.setEnabled(true);
                btEmotionalBoy.setEnabled(true);
                break;
        }
    }


    @Override
    public void show() {
        super.show();
        // Attributes are changed after super.show() and written back, as in LanguageDialog, but
        // here the width wraps the content instead of filling the screen.
        WindowManager.LayoutParams wl = getWindow().getAttributes();

        wl.gravity = Gravity.BOTTOM;
        wl.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        wl.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        // A transparent window background leaves only the layout's own drawing visible around the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getWindow().setAttributes(wl);



    }

    /**
     * choiceSound receives the voice key, speed, power and style in that order, matching the
     * fields the Done handler passes.
     */
    public interface SoundDialogListener {
        void choiceSound(int soundNum, int speedNum, int powerNum, int styleNum);

        void cancel();
    }

}
