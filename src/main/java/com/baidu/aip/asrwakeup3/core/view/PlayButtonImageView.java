/*
 * ImageView used as a record toggle, where isRecording decides the icon. Each click flips the
 * flag, calls onRecord or onStop on the callback, then redraws the icon through initView.
 * setRecording changes the flag and icon without invoking the callback.
 */
package com.baidu.aip.asrwakeup3.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.baidu.aip.asrwakeup3.core.R;
import com.bytedance.applog.tracker.Tracker;

public class PlayButtonImageView extends ImageView {
    private boolean isRecording = false;
    private RecordingCallback recordingCallback;


    public PlayButtonImageView(Context context) {
        super(context);
        initView();
        initEvent();
    }

    public PlayButtonImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
        initEvent();
    }


    public PlayButtonImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initView();
        initEvent();
    }


    public void setRecording(boolean recording) {
        isRecording = recording;
        initView();
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Can be called at any time to redraw from the flag: it shows the pause icon while recording
     * and the record icon otherwise.
     */
    public void initView() {
        if (isRecording) {
            setImageResource(R.mipmap.ic_record_pause);
        } else {
            setImageResource(R.mipmap.ic_record_record);
        }
    }

    private void initEvent() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // The flag is flipped before the callback runs, so isRecording() inside onRecord
                // already returns true. For example, a first click moves false to true, calls
                // onRecord, then shows the pause icon.
                if (isRecording) {
                    isRecording = false;
                    // The callback is called without a null check, so setRecordingCallback must
                    // run before the view can be clicked.
                    recordingCallback.onStop();
                } else {
                    isRecording = true;
                    recordingCallback.onRecord();
                }
                initView();
            }
        });
    }

    public void setRecordingCallback(RecordingCallback recordingCallback) {
        this.recordingCallback = recordingCallback;
    }

    public interface RecordingCallback {
        void onRecord();

        void onStop();

    }


}
