/*
 * Lets the user pick one of six audio formats from a dialog and passes the choice to
 * FormatListener. The from code, fixed at construction, selects the title text and whether size
 * hints appear under the MP3 and WAV rows. Those hints are built once in onCreate from wavDesSize,
 * so setWavDesSize has to be called before the dialog is first shown. Every row dismisses the
 * dialog first and then calls the listener if one is set.
 */
package com.wm.voicetoword.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.wm.voicetoword.R;

import java.util.Locale;

public class FormatDialog extends Dialog {
    private LinearLayout mp3Layout;
    private RelativeLayout aacLayout, m4aLayout, flacLayout, wmaLayout, cancelLayout;
    private LinearLayout wavLayout;
    private FormatListener formatListener;
    Context context;
    private int from;// 1转换格式  2保存格式  3分享格式
    private TextView tv_mp3_des, tv_wav_des;
    private boolean needDes;
    private Long wavDesSize = 0L;
    private String title = "";
    private TextView tv_title;

    public FormatDialog(Context context, int themeResId,
                        FormatListener formatListener, int from) {
        super(context, themeResId);
        this.formatListener = formatListener;
        this.context = context;
        this.from = from;
        initData();
    }

    /**
     * Runs from the constructor so title and needDes are ready before onCreate reads them; a from
     * value other than 1, 2 or 3 leaves an empty title and no size hints.
     */
    private void initData() {
        switch (from) {
            case 1:
                title = "转换格式为：";
                needDes = false;
                break;
            case 2:
                title = "保存格式为：";
                needDes = true;
                break;
            case 3:
                title = "分享格式为：";
                needDes = true;
                break;
        }
    }

    /**
     * Only read in initView during onCreate, so a size set after the first show does not update
     * the hints.
     */
    public void setWavDesSize(Long size) {
        wavDesSize = size;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_format);
        initView();

        mp3Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Dismisses before notifying, the same order used by every row including cancel.
                dismiss();
                if (formatListener != null)
                    formatListener.startFormat(FormatType.MP3);
            }
        });
        aacLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
                if (formatListener != null)
                    formatListener.startFormat(FormatType.AAC);
            }
        });
        m4aLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
                if (formatListener != null)
                    formatListener.startFormat(FormatType.M4A);
            }
        });
        flacLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
                if (formatListener != null)
                    formatListener.startFormat(FormatType.FLAC);
            }
        });
        wmaLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
                if (formatListener != null)
                    formatListener.startFormat(FormatType.WMA);
            }
        });
        wavLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
                if (formatListener != null)
                    formatListener.startFormat(FormatType.WAV);
            }
        });
        cancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
                if (formatListener != null)
                    formatListener.cancel();
            }
        });
    }

    private void initView() {
        mp3Layout = findViewById(R.id.mp3Layout);
        aacLayout = findViewById(R.id.aacLayout);
        m4aLayout = findViewById(R.id.m4aLayout);
        flacLayout = findViewById(R.id.flacLayout);
        wmaLayout = findViewById(R.id.wmaLayout);
        wavLayout = findViewById(R.id.wavLayout);
        cancelLayout = findViewById(R.id.formatCancelLayout);
        tv_mp3_des = findViewById(R.id.tv_mp3_des);
        tv_wav_des = findViewById(R.id.tv_wav_des);
        tv_title = findViewById(R.id.tv_title);
        // The hint views are only made visible here; when needDes is false they keep the
        // visibility the layout gives them.
        if (needDes) {
            tv_mp3_des.setVisibility(View.VISIBLE);
            tv_wav_des.setVisibility(View.VISIBLE);
        }
        tv_title.setText(title);

        // Both hints derive from the same WAV size, and the MP3 figure is that size divided by 11
        // with integer division. For example, 11,534,336 bytes shows about 11.0MB for WAV and
        // 1,048,576 bytes, printed as 1.0MB, for MP3.
        tv_wav_des.setText("速度较快、体积大 | 约：" + byte2FitMemorySize(wavDesSize));
        tv_mp3_des.setText("速度稍慢、体积小 | 约：" + byte2FitMemorySize(wavDesSize / 11));

    }

    /**
     * Picks the largest unit that keeps the value below 1024 and formats it with 0, 0, 1 or 2
     * decimals for B, KB, MB and GB. For example, 5,000,000 bytes is 4.768 MB and prints as 4.8MB.
     * The default locale decides the decimal separator.
     */
    private String byte2FitMemorySize(final long byteNum) {
        if (byteNum < 0) {
            return "shouldn't be less than zero!";
        } else if (byteNum < 1024) {
            return String.format(Locale.getDefault(), "%.0fB",
                    (double) byteNum);
        } else if (byteNum < 1048576) {
            return String.format(Locale.getDefault(), "%.0fKB",
                    (double) byteNum / 1024);
        } else if (byteNum < 1073741824) {
            return String.format(Locale.getDefault(),
                    "%.1fMB", (double) byteNum / 1048576);
        } else {
            return String.format(Locale.getDefault(),
                    "%.2fGB", (double) byteNum / 1073741824);
        }
    }

    public interface FormatListener {
        void startFormat(FormatType type);

        void cancel();
    }

    public enum FormatType {
        MP3, AAC, M4A, FLAC, WMA, WAV
    }
}
