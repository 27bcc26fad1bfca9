/*
 * Records speech through the speech SDK's event manager, shows the recognized text as it arrives,
 * and saves the captured audio as a wav file with a database record of the text. A round button
 * starts and stops sessions through its recording callback. start() sends the recognizer's
 * parameters as JSON, and onEvent passes each best result to printLog and appends raw PCM chunks
 * to byteHolder. Text from finished sentences and stopped sessions is kept in logHolder, so each
 * restart adds to earlier text instead of replacing it. A Handler ticks once a second to show
 * elapsed time and to limit non-VIP users. Saving asks for a name, puts a wav header before the
 * PCM, writes the file, inserts a User row and moves to another screen.
 */
package com.wm.voicetoword.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.aip.asrwakeup3.core.bean.SpeechToWordsBean;
import com.baidu.aip.asrwakeup3.core.mini.AutoCheck;
import com.baidu.aip.asrwakeup3.core.view.LanguageDialog;
import com.baidu.aip.asrwakeup3.core.view.PlayButtonImageView;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.blankj.utilcode.util.ToastUtils;
import com.bytedance.applog.tracker.Tracker;
import com.google.gson.Gson;
import com.wm.common.user.UserManager;
import com.wm.common.util.SPUtil;
import com.wm.voicetoword.R;
import com.wm.voicetoword.bean.User;
import com.wm.voicetoword.bulider.EditMusic;
import com.wm.voicetoword.database.DaoManager;
import com.wm.voicetoword.dialog.InputFileNameDialog;
import com.wm.voicetoword.greendao.gen.DaoSession;
import com.wm.voicetoword.utils.FileUtils;
import com.wm.voicetoword.utils.NetworkUtil;
import com.wm.voicetoword.utils.PcmToWavUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Registered as the recognizer's EventListener in onCreate, so every SDK event reaches onEvent
 * until onDestroy unregisters it.
 */
public class VoiceToWordActivity extends AppCompatActivity implements EventListener {
    /**
     * Initial log text set by initView; start() clears the log, so it disappears when the first
     * session begins.
     */
    private static String DESC_TEXT = "精简版识别，带有SDK唤醒运行的最少代码，仅仅展示如何调用，\n也可以用来反馈测试SDK输入参数及输出回调。\n本示例需要自行根据文档填写参数，可以使用之前识别示例中的日志中的参数。\n需要完整版请参见之前的识别示例。\n需要测试离线命令词识别功能可以将本类中的enableOffline改成true，首次测试离线命令词请联网使用。之后请说出“打电话给李四”";
    /**
     * Created in onCreate. Every recognizer command (start, stop, cancel, and loading or unloading
     * the offline grammar) is a send on this manager with an event name and a JSON string or null.
     */
    private EventManager asr;
    protected Button btSave;
    /**
     * All PCM audio from asr.audio events in this activity, across every session. It is null until
     * the first chunk, and the save flow reads it for the wav body and the duration.
     */
    private byte[] byteHolder;
    private DaoSession daoSession;
    private EditMusic editMusic;
    private String externalRootDir;
    /**
     * Planned path before saving, then replaced by the path saveMusic returns, which saveDao
     * stores.
     */
    private String filePath;
    /**
     * Name plus suffix; saveMusic creates the file under this name, so onSave sets it first.
     */
    private String filename;
    protected ImageView ivBack;
    protected ImageView ivGuide;
    /**
     * Header plus PCM, built on the first save attempt.
     */
    private byte[] mBytes;
    /**
     * Set by saveMusic to the target file; saveDao reads its modification time and length, so it
     * is only valid after a save.
     */
    private File mFile;
    private String outputFilePath;
    protected PlayButtonImageView playButtonImageView;
    protected RelativeLayout rlBottom;
    protected RelativeLayout rlFullscreen;
    protected RelativeLayout rlLanguage;
    protected RelativeLayout rlTop;
    protected RelativeLayout rl_to_vip;
    private ScrollView svVoiceToWord;
    protected TextView tvGuide;
    protected TextView tvLanguage;
    protected TextView tvOutFull;
    protected TextView tvRemind;
    protected TextView tvTextCount;
    protected TextView tvTimeCount;
    protected TextView txtLog;
    private View vSeek;
    private boolean isStart = false;
    /**
     * True from onPause to onResume when a session was running at the moment of pausing.
     */
    private boolean resumeRecording = false;
    /**
     * Sent as pid at each start(). It starts at 1537, the value the language dialog labels 普通话,
     * and a new choice takes effect only at the next start().
     */
    private int languageType = 1537;
    /**
     * Text already settled: finished sentences and the whole log at each stop. printLog shows it
     * followed by the current result, and it is what survives start() clearing the view.
     */
    private String logHolder = "";
    private boolean logTime = true;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * When true, start() adds decoder 2, and onCreate and onDestroy load and unload the grammar;
     * it is false as set here.
     */
    protected boolean enableOffline = false;
    /**
     * Added to every saved file name and used by the dialog's check for an existing file.
     */
    private String suffix = ".wav";
    /**
     * Seconds counted by the handler. It is never reset here, so both the display and the
     * 30-second limit cover all sessions in this activity.
     */
    private int timeCount = 0;
    // Ticks once per second while recording; non-VIP users are stopped after 30 seconds
    @SuppressLint({"HandlerLeak"})
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Only message 0 is used: onRecord posts it after one second, each tick posts the
            // next, and onStop sends one at once.
            if (msg.what == 0) {
                if (VoiceToWordActivity.this.playButtonImageView != null && VoiceToWordActivity.this.playButtonImageView.isRecording()) {
                    // While recording with no text yet, saving stays off, since there is nothing
                    // to store.
                    if (VoiceToWordActivity.this.txtLog.getText().toString() == null || VoiceToWordActivity.this.txtLog.getText().toString().trim().length() == 0) {
                        VoiceToWordActivity.this.btSave.setEnabled(false);
                    }
                    // The check runs before the increment, so the display stops at 00:00:30. The
                    // tick that would show 31 ends the session instead, with the button turned off
                    // and disabled. VIP users skip this branch.
                    if (VoiceToWordActivity.this.timeCount >= 30 && !UserManager.getInstance().isVip()) {
                        removeMessages(0);
                        VoiceToWordActivity.this.stop();
                        VoiceToWordActivity.this.playButtonImageView.setRecording(false);
                        VoiceToWordActivity.this.playButtonImageView.setEnabled(false);
                        VoiceToWordActivity.this.tvRemind.setText("30秒试用结束");
                        return;
                    }
                    VoiceToWordActivity.this.timeCount++;
                    // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as
                    // 01:02:05; each part below 10 gets a leading zero.
                    int hours = VoiceToWordActivity.this.timeCount / 3600;
                    int minute = (VoiceToWordActivity.this.timeCount / 60) % 60;
                    int second = VoiceToWordActivity.this.timeCount % 60;
                    String hour1 = hours >= 10 ? hours + "" : "0" + hours;
                    String min1 = minute >= 10 ? minute + "" : "0" + minute;
                    String sec1 = second >= 10 ? second + "" : "0" + second;
                    VoiceToWordActivity.this.tvTimeCount.setText(hour1 + ":" + min1 + ":" + sec1);
                    // Each tick schedules the next, so the loop lasts as long as the button
                    // reports recording.
                    sendEmptyMessageDelayed(0, 1000L);
                    return;
                }
                // Once the button no longer reports recording, queued ticks are dropped and the
                // loop ends; the message sent by onStop reaches this branch.
                removeMessages(0);
            }
        }
    };

    /**
     * Starts one recognition session. The view is cleared first, so callers that want earlier text
     * put logHolder back afterwards, as onRecord and printLog do.
     */
    private void start() {
        this.txtLog.setText("");
        Map<String, Object> params = new LinkedHashMap<>();
        if (this.enableOffline) {
            params.put("decoder", 2);
        }
        params.put("accept-audio-volume", false);
        params.put("accept-audio-data", true);
        params.put("vad.endpoint-timeout", 800);
        params.put("vad", "dnn");
        params.put("pid", this.languageType);
        // AutoCheck gets the same parameter map and reports through this handler with message 100;
        // the start request below is sent as soon as checkAsr returns, without waiting for that
        // message.
        new AutoCheck(getApplicationContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    AutoCheck autoCheck = (AutoCheck) msg.obj;
                    synchronized (autoCheck) {
                        autoCheck.obtainErrorMessage();
                    }
                }
            }
        }, this.enableOffline).checkAsr(params);
        // The map becomes one JSON object; decoder is present only when enableOffline is true, and
        // pid always carries languageType.
        String event = new JSONObject(params).toString();
        this.asr.send("asr.start", event, null, 0, 0);
    }

    /**
     * Asks the recognizer to stop; used by the button's stop callback and by the 30-second limit
     * in the handler.
     */
    private void stop() {
        this.asr.send("asr.stop", null, null, 0, 0);
    }

    /**
     * Loads the grammar from the app's assets with decoder 2; onCreate calls it only when
     * enableOffline is true, and onDestroy unloads it under the same condition.
     */
    private void loadOfflineEngine() {
        Map<String, Object> offlineParams = new LinkedHashMap<>();
        offlineParams.put("decoder", 2);
        offlineParams.put("grammar", "assets://baidu_speech_grammar.bsg");
        this.asr.send("asr.kws.load", new JSONObject(offlineParams).toString(), null, 0, 0);
    }

    private void unloadOfflineEngine() {
        this.asr.send("asr.kws.unload", null, null, 0, 0);
    }

    /**
     * initView must run first, since it finds the views that the callbacks and the handler use. A
     * missing network connection only shows a toast here; onRecord is what blocks recording
     * without one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voicetoword_layout);
        initView();
        if (!NetworkUtil.isNetworkConnected(this)) {
            ToastUtils.showLong("网络异常，请检查网络连接");
        }
        // Registering this activity routes every recognizer event to onEvent.
        this.asr = EventManagerFactory.create(this, "asr");
        this.asr.registerListener(this);
        if (this.enableOffline) {
            loadOfflineEngine();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling the recognizer on pause means a session does not continue in the background.
        // A running session is stopped as its button stops it, so the timer halts with it, and
        // goes on when the screen resumes.
        this.resumeRecording = this.playButtonImageView.isRecording();
        if (this.resumeRecording) {
            this.playButtonImageView.performClick();
        }
        this.asr.send("asr.cancel", "{}", null, 0, 0);
        Log.i("ActivityMiniRecog", "On pause");
    }

    /**
     * performClick makes the button start again, which goes through onRecord and restores
     * logHolder; the flag is cleared first so a later resume does not start a second time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.resumeRecording) {
            this.resumeRecording = false;
            this.playButtonImageView.performClick();
        }
    }

    /**
     * Cancels any session, removes every queued tick so the timer cannot run after destruction,
     * releases the MediaPlayer created with the activity, and detaches from the recognizer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.asr.send("asr.cancel", "{}", null, 0, 0);
        if (this.enableOffline) {
            unloadOfflineEngine();
        }
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        this.mediaPlayer.release();
        this.asr.unregisterListener(this);
    }

    /**
     * Called by the SDK for each recognizer event. Any event whose params parse into a
     * SpeechToWordsBean with a best result goes to printLog, and asr.audio chunks are appended to
     * byteHolder.
     */
    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        String logTxt = "name: " + name;
        // Partial events with empty or missing params return before any parsing or audio handling.
        if (name.equals("asr.partial")) {
            if (params == null || params.isEmpty()) {
                return;
            }
            if (params.contains("\"nlu_result\"")) {
                if (length > 0 && data.length > 0) {
                    new String(data, offset, length);
                }
            } else if (!params.contains("\"partial_result\"") && !params.contains("\"final_result\"")) {
                String logTxt2 = logTxt + " ;params :" + params;
                if (data != null) {
                    int dataLength = data.length;
                }
            }
        } else {
            if (params != null && !params.isEmpty()) {
                logTxt = logTxt + " ;params :" + params;
            }
            if (data != null) {
                int dataLength = data.length;
            }
        }
        // Parsing runs for every event that reaches this point, whatever its name.
        Gson gson = new Gson();
        SpeechToWordsBean speechToWordsBean = gson.fromJson(params, SpeechToWordsBean.class);
        if (speechToWordsBean != null) {
            // printLog shows each result after logHolder, in place of the previous result.
            String result = speechToWordsBean.getBest_result();
            if (result != null) {
                printLog(result);
            }
        }
        // Collect the raw PCM audio so it can be saved as a wav file later
        if (name.equals("asr.audio")) {
            // The first chunk is held as it is; each later one is joined with concat, which copies
            // everything held so far plus the new chunk.
            byte[] previous = this.byteHolder;
            if (previous == null) {
                this.byteHolder = data;
            } else {
                this.byteHolder = concat(previous, data);
            }
        }
    }

    /**
     * Shows logHolder followed by the newest result, so each partial result for the current
     * sentence replaces the one before it. Example: logHolder "好。" and text "今天" show "好。今天".
     */
    private void printLog(String text) {
        this.txtLog.setText(this.logHolder + text);
        // The count is the character length of the whole log, including line breaks added at
        // stops.
        this.tvTextCount.setText("字数" + this.txtLog.getText().length());
        if (this.txtLog.getText().toString().trim().length() > 0) {
            this.btSave.setEnabled(true);
        }
        // A finished sentence restarts recognition while still recording
        if (text.endsWith("。") || text.endsWith("？")) {
            // The finished sentence joins logHolder, so the next result is shown after it instead
            // of replacing it. Example: logHolder "A。" and text "B？" make logHolder "A。B？".
            this.logHolder = this.txtLog.getText().toString();
            Log.i("LOGHOLDER-ONSTOP", this.logHolder);
            if (this.playButtonImageView.isRecording()) {
                // start() clears the view, so the settled text is put back right after it.
                start();
                this.txtLog.setText(this.logHolder);
            }
        }
    }

    /**
     * Finds every view, sets the initial log text and wires every listener; onCreate calls it
     * before the recognizer exists, so the listeners only reach asr when clicked.
     */
    private void initView() {
        this.txtLog = findViewById(R.id.txtLog);
        this.tvTextCount = findViewById(R.id.tv_textnum_voicetoword);
        this.tvRemind = findViewById(R.id.tv_remind_voicetoword);
        this.ivBack = findViewById(R.id.iv_back_voicetoword);
        this.playButtonImageView = findViewById(R.id.pbi_recording_voicetoword);
        this.ivGuide = findViewById(R.id.iv_guide_voicetoword);
        this.tvTimeCount = findViewById(R.id.tv_timecount_voicetoword);
        this.tvOutFull = findViewById(R.id.tv_outoffullscreen_voicetoword);
        this.tvGuide = findViewById(R.id.tv_guide_voicetoword);
        this.tvLanguage = findViewById(R.id.tv_language_voicetoword);
        this.rlFullscreen = findViewById(R.id.rl_fullscreen_voicetoword);
        this.rlTop = findViewById(R.id.rl_top_voicetoword);
        this.rlBottom = findViewById(R.id.rl_bottom_voicetoword);
        this.rlLanguage = findViewById(R.id.rl_language_voicetoword);
        this.vSeek = findViewById(R.id.v_seek_voicetoword);
        this.btSave = findViewById(R.id.bt_save_voicetoword);
        this.txtLog.setText(DESC_TEXT + "\n");
        this.rl_to_vip = findViewById(R.id.rl_to_vip);
        this.svVoiceToWord = findViewById(R.id.sv_mainlog_voicetoword);
        this.daoSession = DaoManager.getInstance().getDaoSession();
        // The upgrade entry is shown only to non-VIP users, checked once when the screen is built.
        if (UserManager.getInstance().isVip()) {
            this.rl_to_vip.setVisibility(View.GONE);
        } else {
            this.rl_to_vip.setVisibility(View.VISIBLE);
        }
        this.rl_to_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                Intent intent = new Intent(VoiceToWordActivity.this, VipActivity.class);
                intent.putExtra("source", "voicetoword");
                VoiceToWordActivity.this.startActivity(intent);
            }
        });
        // The button calls onRecord when it starts recording and onStop when it stops; onPause and
        // onResume drive these through performClick.
        this.playButtonImageView.setRecordingCallback(new PlayButtonImageView.RecordingCallback() {
            @Override
            public void onRecord() {
                // Without a network the button is turned back off and no session starts.
                if (!NetworkUtil.isNetworkConnected(VoiceToWordActivity.this)) {
                    ToastUtils.showLong("网络异常，请联网后重试");
                    VoiceToWordActivity.this.playButtonImageView.setRecording(false);
                    return;
                }
                VoiceToWordActivity.this.start();
                VoiceToWordActivity.this.isStart = true;
                if (VoiceToWordActivity.this.isStart) {
                    VoiceToWordActivity.this.ivGuide.setVisibility(View.GONE);
                    VoiceToWordActivity.this.tvGuide.setVisibility(View.GONE);
                    VoiceToWordActivity.this.txtLog.setVisibility(View.VISIBLE);
                }
                if (VoiceToWordActivity.this.txtLog.getText().toString().trim().length() > 0) {
                    VoiceToWordActivity.this.btSave.setEnabled(true);
                }
                VoiceToWordActivity.this.tvRemind.setText("录音识别中···");
                Log.i("LOGHOLDER-ONSTART", VoiceToWordActivity.this.logHolder);
                // start() cleared the log, so the settled text from earlier sessions is shown
                // again.
                VoiceToWordActivity.this.txtLog.setText(VoiceToWordActivity.this.logHolder);
                // The first tick comes after one second, and the handler keeps re-posting from
                // there.
                VoiceToWordActivity.this.handler.sendEmptyMessageDelayed(0, 1000L);
            }

            @Override
            public void onStop() {
                VoiceToWordActivity.this.stop();
                VoiceToWordActivity.this.playButtonImageView.setEnabled(true);
                // The trailing line break makes the next session's text begin on a new line.
                VoiceToWordActivity.this.logHolder = VoiceToWordActivity.this.txtLog.getText().toString() + "\n";
                Log.i("LOGHOLDER-ONSTOP", VoiceToWordActivity.this.logHolder);
                VoiceToWordActivity.this.tvRemind.setText("继续录音");
                // An immediate tick lets the handler see that recording ended and drop queued
                // ticks.
                VoiceToWordActivity.this.handler.sendEmptyMessage(0);
            }
        });
        this.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                VoiceToWordActivity.this.finish();
            }
        });
        // Full screen hides the top and bottom bars and shows a control to leave it; tvOutFull
        // reverses both.
        this.rlFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                VoiceToWordActivity.this.rlBottom.setVisibility(View.GONE);
                VoiceToWordActivity.this.rlTop.setVisibility(View.GONE);
                VoiceToWordActivity.this.tvOutFull.setVisibility(View.VISIBLE);
            }
        });
        this.tvOutFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                VoiceToWordActivity.this.rlBottom.setVisibility(View.VISIBLE);
                VoiceToWordActivity.this.rlTop.setVisibility(View.VISIBLE);
                VoiceToWordActivity.this.tvOutFull.setVisibility(View.GONE);
            }
        });
        this.rlLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                LanguageDialog languageDialog = new LanguageDialog(VoiceToWordActivity.this, 0, new LanguageDialog.LanguageListener() {
                    @Override
                    public void cancel() {
                    }

                    @Override
                    public void choiceLanguage(int language) {
                        switch (language) {
                            case 1537:
                                VoiceToWordActivity.this.tvLanguage.setText("普通话");
                                break;
                            case 1637:
                                VoiceToWordActivity.this.tvLanguage.setText("粤语");
                                break;
                            case 1737:
                                VoiceToWordActivity.this.tvLanguage.setText("英语");
                                break;
                        }
                        VoiceToWordActivity.this.languageType = language;
                    }
                });
                languageDialog.show();
            }
        });
        this.btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                try {
                    // If the external storage path cannot be read, the app's files directory is
                    // used instead; saveMusic repeats the same choice.
                    VoiceToWordActivity.this.externalRootDir = Environment.getExternalStorageDirectory().getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                    VoiceToWordActivity.this.externalRootDir = VoiceToWordActivity.this.getFilesDir().getPath();
                }
                final String dir = VoiceToWordActivity.this.externalRootDir + "/media/audio/voice-txt";
                // The suggested name joins the current time and a fixed label; dir and the suffix
                // let the dialog's listener check for an existing file.
                final InputFileNameDialog dialog = new InputFileNameDialog(VoiceToWordActivity.this, R.style.edit_dialog, dir, VoiceToWordActivity.this.getCurrentTime() + "@录音转文字", VoiceToWordActivity.this.suffix, new InputFileNameDialog.DialogListener() {
                    @Override
                    public void onEdit(InputFileNameDialog mDialog, String name) {
                        // Runs as the name is edited: an empty name or one whose file already
                        // exists in dir sets a message, and null clears it.
                        if (TextUtils.isEmpty(name)) {
                            mDialog.setContent("名称不能为空");
                        } else if (FileUtils.isFileExists(dir + "/" + name + VoiceToWordActivity.this.suffix)) {
                            mDialog.setContent("该名称已经存在");
                        } else {
                            mDialog.setContent(null);
                        }
                    }

                    @Override
                    public void onSave(String name) {
                        // filename must be set before saveMusic, which creates the file under that
                        // name.
                        VoiceToWordActivity.this.filePath = dir + "/" + name + VoiceToWordActivity.this.suffix;
                        VoiceToWordActivity.this.filename = name + VoiceToWordActivity.this.suffix;
                        PcmToWavUtils pcmToWavUtil = new PcmToWavUtils();
                        // The wav bytes are built once per activity, or again after a failed save.
                        // The 44 added to the PCM length accounts for a standard 44-byte WAV header
                        // placed before the data.
                        if (VoiceToWordActivity.this.mBytes == null) {
                            try {
                                // getHeader receives the total file length. Example: 32000 bytes
                                // of PCM give a header for 32044 bytes.
                                VoiceToWordActivity.this.mBytes = pcmToWavUtil.getHeader(VoiceToWordActivity.this.byteHolder.length + 44);
                                VoiceToWordActivity.this.mBytes = VoiceToWordActivity.concat(VoiceToWordActivity.this.mBytes, VoiceToWordActivity.this.byteHolder);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Log.e("SAVE BYTE", VoiceToWordActivity.this.mBytes == null ? "null" : "" + VoiceToWordActivity.this.mBytes.length);
                            // filePath becomes the path saveMusic actually wrote, or null if
                            // writing failed. Then nothing is recorded, the text stays on screen and
                            // the next save builds the bytes again.
                            VoiceToWordActivity.this.filePath = VoiceToWordActivity.this.saveMusic(VoiceToWordActivity.this.mBytes);
                            if (VoiceToWordActivity.this.filePath == null) {
                                VoiceToWordActivity.this.mBytes = null;
                                ToastUtils.showLong("保存失败");
                                return;
                            }
                            Log.e("FILE SAVED", VoiceToWordActivity.this.mFile.getAbsolutePath());
                        }
                        // The duration comes from the same total wav length given to the header,
                        // and timeBuilder formats it for the record.
                        int time = pcmToWavUtil.getWavDuration(VoiceToWordActivity.this.byteHolder.length + 44);
                        // saveDao reads mFile, which saveMusic set, so it must stay after the
                        // save; the screen then opens SelectAllActivity and closes itself.
                        VoiceToWordActivity.this.saveDao(VoiceToWordActivity.this.filename, VoiceToWordActivity.this.filePath, VoiceToWordActivity.this.timeBuilder(time));
                        VoiceToWordActivity.this.startActivity(new Intent(VoiceToWordActivity.this, SelectAllActivity.class));
                        VoiceToWordActivity.this.finish();
                    }
                });
                dialog.show();
            }
        });
        this.txtLog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the log scrolled to its newest text.
                VoiceToWordActivity.this.svVoiceToWord.fullScroll(View.FOCUS_DOWN);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Writes rawAudioData to the file named filename under media/audio/voice-txt. Returns its
     * absolute path, or null if creating or writing the file throws.
     */
    private String saveMusic(byte[] rawAudioData) {
        try {
            this.externalRootDir = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            this.externalRootDir = getFilesDir().getPath();
        }
        // The helper creates the directory when it is missing; the mkdirs below covers the same
        // case again inside the try.
        if (!com.baidu.aip.asrwakeup3.core.util.FileUtils.fileIsExists(this.externalRootDir + "/media/audio/voice-txt")) {
            com.baidu.aip.asrwakeup3.core.util.FileUtils.createFileCatalogue(this.externalRootDir + "/media/audio/voice-txt");
        }
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            try {
                File dir = new File(this.externalRootDir + "/media/audio/voice-txt");
                if (!dir.exists() && !dir.isDirectory()) {
                    dir.mkdirs();
                }
                this.mFile = new File(dir, this.filename);
                // FileOutputStream creates the file or overwrites an existing one; the dialog's
                // name check is what warns about existing files.
                fos = new FileOutputStream(this.mFile);
                bos = new BufferedOutputStream(fos);
                bos.write(rawAudioData);
                String absolutePath = this.mFile.getAbsolutePath();
                Log.e("FILE PATH", absolutePath);
                // Close failures are only logged, and the path is returned either way.
                try {
                    bos.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                try {
                    fos.close();
                    return absolutePath;
                } catch (IOException e3) {
                    e3.printStackTrace();
                    return absolutePath;
                }
            } catch (Exception e4) {
                e4.printStackTrace();
                Log.e("FILE ERROR", "创建临时文件失败!" + e4.getMessage());
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e5) {
                        e5.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                        return null;
                    } catch (IOException e6) {
                        e6.printStackTrace();
                        return null;
                    }
                }
                return null;
            }
        } catch (Throwable th) {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e7) {
                    e7.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e8) {
                    e8.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Returns a new array with first followed by second. For example, {1,2} and {3} give {1,2,3}.
     * Neither input is modified.
     */
    public static byte[] concat(byte[] first, byte[] second) {
        byte[] joined = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }

    /**
     * Divides by 1024 while the value is above 1024, at most five times, and adds the matching
     * unit. Example: 1536 gives "1.5KB", while exactly 1024 is not above 1024 and stays "1024B".
     * The format keeps up to two decimals.
     */
    private String fileSizeByteToM(Long sizeByte) {
        BigDecimal fileSize = new BigDecimal(sizeByte.longValue());
        BigDecimal megaByte = new BigDecimal(1024);
        int index = 0;
        while (fileSize.compareTo(megaByte) > 0 && index < 5) {
            // Dividing by 1024, a power of two, always ends in a finite decimal, so divide without
            // a scale does not throw here.
            fileSize = fileSize.divide(megaByte);
            index++;
        }
        DecimalFormat format = new DecimalFormat("#.##");
        String msg = "" + format.format(fileSize);
        switch (index) {
            case 0:
                return msg + "B";
            case 1:
                return msg + "KB";
            case 2:
                return msg + "MB";
            case 3:
                return msg + "GB";
            case 4:
                return msg + "TB";
            case 5:
                return msg + "PB";
            default:
                return msg;
        }
    }

    /**
     * nextDouble times 90000 truncates to 0 through 89999, and adding 10000 gives a five-digit
     * number from 10000 to 99999, followed by today's date as yyyyMMdd.
     */
    public static String getRandomFileName() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        return ((int) (new Random().nextDouble() * 90000.0d) + 10000) + simpleDateFormat.format(new Date());
    }

    /**
     * Requests, under request code 123, only those of the four permissions not yet granted, and
     * makes no request when all are granted.
     */
    private void initPermission() {
        String[] permissions = {"android.permission.RECORD_AUDIO", "android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET", "android.permission.WRITE_EXTERNAL_STORAGE"};
        ArrayList<String> toApplyList = new ArrayList<>();
        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                toApplyList.add(perm);
            }
        }
        String[] tmpList = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Formats seconds as HH:mm:ss, in the same way as the handler's display. Example: 59 gives
     * 00:00:59 and 3600 gives 01:00:00; 100 hours or more give three hour digits.
     */
    private String timeBuilder(int time) {
        String hour1;
        String min1;
        String sec1;
        int hours = time / 3600;
        int minute = (time / 60) % 60;
        int second = time % 60;
        if (hours >= 10) {
            hour1 = hours + "";
        } else {
            hour1 = "0" + hours;
        }
        if (minute >= 10) {
            min1 = minute + "";
        } else {
            min1 = "0" + minute;
        }
        if (second >= 10) {
            sec1 = second + "";
        } else {
            sec1 = "0" + second;
        }
        return hour1 + ":" + min1 + ":" + sec1;
    }

    private String getCurrentTime() {
        // The result contains a space and colons. It is used in the default file name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        return sdf.format(curDate);
    }

    /**
     * Stores the trimmed log text with the saved file's name, path, duration, modification date
     * and size; mFile must be the file saveMusic wrote.
     */
    private void saveDao(String name, String path, String timeCount) {
        User user = new User();
        user.setText(this.txtLog.getText().toString().trim());
        user.setMusicName(name);
        user.setMusicPath(path);
        user.setDuration(timeCount);
        user.setMusicDate(new SimpleDateFormat("yyyy.MM.dd").format(new Date(this.mFile.lastModified())));
        user.setMusicSize(fileSizeByteToM(this.mFile.length()));
        // insertOrReplace returns the row id, and a positive id is stored under islast as a float
        // through SPUtil.
        long id = this.daoSession.insertOrReplace(user);
        if (id > 0) {
            SPUtil.putFloat("islast", id);
        }
    }
}
