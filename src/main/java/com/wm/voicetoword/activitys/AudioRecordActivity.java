/*
 * Records microphone audio to an MP3 file, plays it back and hands it on for saving, drawing a
 * live waveform for each mode. The record button switches between resolveRecord and resolvePause.
 * resolveRecord builds an MP3Recorder on the first press and only unpauses it on later presses.
 * recordingTime carries the elapsed milliseconds across pauses so the chronometer resumes where it
 * stopped, and zero means the next press builds a new recorder. Playback first finishes any paused
 * recording, then streams the same file through an MP3RadioStreamPlayer whose delegate callbacks
 * drive the chronometer. The flags mIsRecord, mIsPlay and mIsCanSave decide which buttons the
 * resolve…UI helpers enable, and the save button acts only while mIsCanSave is set.
 */
package com.wm.voicetoword.activitys;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.applog.tracker.Tracker;
import com.czt.mp3recorder.MP3Recorder;
import com.piterwilson.audio.MP3RadioStreamDelegate;
import com.piterwilson.audio.MP3RadioStreamPlayer;
import com.shuyu.waveview.AudioWaveView;
import com.shuyu.waveview.FileUtils;
import com.wm.voicetoword.R;
import com.wm.voicetoword.bean.Music;
import com.wm.voicetoword.database.DaoManager;
import com.wm.voicetoword.greendao.gen.DaoSession;
import com.wm.voicetoword.utils.SaveMusic;
import com.wm.voicetoword.utils.ViewSizeUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Implements the stream player's delegate so playback start, stop and error events come back to
 * this screen.
 */
public class AudioRecordActivity extends AppCompatActivity implements View.OnClickListener, MP3RadioStreamDelegate {

    private ImageView ivBack;
    private Button btSave;
    private GifImageView gifImageView;
    private LinearLayout rl_play_voicetoword;
    private ImageView play_imageview;
    private TextView play_text;
    private TextView playText;
    private AudioWaveView audioWave;
    private Chronometer chronometer;
    private LinearLayout rl_reset_voicetoword;
    private ImageView reset_imageview;
    private TextView reset_text;
    private LinearLayout rl_clip_voicetoword;
    private ImageView clip_imageview;
    private TextView clip_text;
    private ImageView recorderBtn;
    private TextView tv_remind_voicetoword;
    private DaoSession daoSession;
    private AudioWaveView playWave;
    private GifDrawable gifDrawable;

    int duration;

    int curPosition;

    /**
     * 是否正在录音
     */
    boolean mIsRecord = false;

    /**
     * 是否正在播放
     */
    boolean mIsPlay = false;

    /**
     * 是否可以保存
     */
    boolean mIsCanSave = false;

    /**
     * 音频文件存储路径
     */
    public File mAudioDir;

    /**
     * The MP3 being recorded or played. initPath points it at a new timestamped name inside
     * mAudioDir, so each reset moves to a fresh file.
     */
    public File currentRecordPath;

    /**
     * Kept across pause and resume. A new instance is made only when recordingTime is zero.
     */
    MP3Recorder mRecorder;

    /**
     * Rebuilt on every play() call, after the previous instance is stopped and released.
     */
    MP3RadioStreamPlayer player;

    /**
     * Milliseconds recorded before the last pause. Zero means no recording is under way, so the
     * next record tap creates a new recorder.
     */
    private long recordingTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audiorecord);
        // Views must be looked up before initListener attaches handlers to them.
        initView();
        initData();
        initListener();
    }


    private void initView() {

        daoSession = DaoManager.getInstance().getDaoSession();
        ivBack = findViewById(R.id.iv_back_voicetoword);
        btSave = findViewById(R.id.bt_save_voicetoword);
        gifImageView = findViewById(R.id.gifImageView);
        rl_play_voicetoword = findViewById(R.id.rl_play_voicetoword);
        play_imageview = findViewById(R.id.play_imageview);
        play_text = findViewById(R.id.play_text);
        audioWave = findViewById(R.id.audioWave);
        chronometer = findViewById(R.id.chronometer);
        rl_reset_voicetoword = findViewById(R.id.rl_reset_voicetoword);
        reset_imageview = findViewById(R.id.reset_imageview);
        reset_text = findViewById(R.id.reset_text);
        rl_clip_voicetoword = findViewById(R.id.rl_clip_voicetoword);
        clip_imageview = findViewById(R.id.clip_imageview);
        clip_text = findViewById(R.id.clip_text);
        recorderBtn = findViewById(R.id.recorderBtn);
        tv_remind_voicetoword = findViewById(R.id.tv_remind_voicetoword);
        playText = findViewById(R.id.playtime);
        // Sets the idle button states. The UI helpers touch only the button views found above, not
        // playWave.
        resolveNormalUI();
        playWave = findViewById(R.id.playWave);


        // The GIF is loaded and stopped at once. It animates only while recording or playing.
        try {
            gifDrawable = new GifDrawable(getResources(), R.drawable.img_guide_recordinga);
            gifImageView.setImageDrawable(gifDrawable);
            gifDrawable.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initListener() {
        //返回
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                finish();
            }
        });

        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
            }
        });

        rl_play_voicetoword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // A paused recording is finished before playback so the MP3 file is complete when
                // the player reads it.
                if (mRecorder.isPause()) {
                    resolveStopRecord();
                }
                if (mIsPlay) {
                    stopPlayRecord();
                } else {
                    resolvePlayRecord();
                }
            }
        });

        recorderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // The selected state mirrors record versus pause. Selecting starts or resumes
                // recording and blocks saving; deselecting pauses and allows saving.
                recorderBtn.setClickable(true);
                recorderBtn.setSelected(!recorderBtn.isSelected());
                if (recorderBtn.isSelected()) {
                    resolveRecord();
                    mIsCanSave = false;
                } else {
                    mIsCanSave = true;
                    resolvePause();
                }
            }
        });

        rl_reset_voicetoword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // Order matters: recording and playback stop first, then resolveResetPlay zeroes
                // the timer and picks a new file path.
                resolveStopRecord();
                stopPlayRecord();
                resolveResetPlay();
            }
        });

        rl_clip_voicetoword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // mIsCanSave is set by a pause or by stopPlayRecord, and cleared by recording,
                // playback and reset.
                if (!mIsCanSave) {
                    return;
                }
                stopPlayRecord();
                save();

            }
        });
    }

    private void save() {

        Music music = new Music();
        // Name and path come from currentRecordPath, so save needs initPath to have run, which
        // happens on resume and on the first recording.
        File file = new File(currentRecordPath.getAbsolutePath());
        music.setFilePath(currentRecordPath.getAbsolutePath());
        music.setFileName(currentRecordPath.getName());
               // The chronometer's current text is passed along as the length label for the saved
               // entry. A paused recording is then finished, as before playback, so the file is
               // complete.
               String time = chronometer.getText().toString().trim();
               if (mRecorder.isPause()) {
                   resolveStopRecord();
               }
               // Hands the entry, a prompt string, the length label and the file to SaveMusic,
               // tagged as a recording.
               SaveMusic.saveMusic.combineMusic(AudioRecordActivity.this, music, "请输入文件名称", time, file, SaveMusic.FileType.RECORD);
    }

    /**
     * 初始化文件路径
     */
    public void initPath() {
        String path;
        // Falls back to app-private storage if the external storage path can't be read.
        try {
            path = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            path = getFilesDir().getPath();
        }

        mAudioDir = new File(path + "/media/audio/voice-txt");
        if (!mAudioDir.exists()) {
            mAudioDir.mkdirs();
        }
        // The file name is the current second from getCurrentTime plus ".mp3".
        currentRecordPath = new File(mAudioDir, getCurrentTime() + ".mp3");
    }

    /**
     * 开始录制
     */
    private void resolveRecord() {
        // The first recording sets up the folder and the file path.
        if (mAudioDir == null) {
            initPath();
        }
        // Zero elapsed time means a fresh start; otherwise the existing recorder is paused and
        // only resumed in the else branch.
        if (recordingTime == 0) {
            int base = ViewSizeUtil.dip2px(this, 6);
            mRecorder = new MP3Recorder(currentRecordPath);

            // Bars are drawn 6 dp apart, so maxCount is how many fit across the screen: if base is
            // 18 px, a 1080 px wide screen holds 60 bars.
            int maxCount = ViewSizeUtil.getScreenWidth(this) / base;
            audioWave.setDrawBase(false);

            Paint linePaint = new Paint();
            linePaint.setColor(0xB34A77FF);
            linePaint.setStrokeWidth(6);
            audioWave.setLinePaint(linePaint);
            audioWave.setOffset(base);
            mRecorder.setWaveSpeed(100);
            // The recorder pushes amplitude samples into audioWave's own list, keeping at most
            // maxCount of them.
            mRecorder.setDataList(audioWave.getRecList(), maxCount);
            // The Handler is created on the UI thread, so the toast and resolveError run there.
            mRecorder.setErrorHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // 22: 录音机报告的错误
                    if (msg.what == MP3Recorder.ERROR_TYPE) {
                        Toast.makeText(AudioRecordActivity.this, "没有麦克风权限", Toast.LENGTH_SHORT).show();
                        resolveError();
                    }
                }
            });

            try {
                mRecorder.start();
                audioWave.startView();
                audioWave.setPause(false);
            } catch (IOException e) {
                Log.e("resolveRecord", "resolveRecord: "+e.getMessage());
                e.printStackTrace();
                Toast.makeText(this, "录音出现异常", Toast.LENGTH_SHORT).show();
                // A failed start deletes the file and resets the UI. Returning here keeps the
                // chronometer and GIF from starting.
                resolveError();
                return;
            }

            // The flag is set before resolveRecordUI so the record button shows the pause icon and
            // the "录音中..." hint.
            mIsRecord = true;
            resolveRecordUI();

        } else {
            // Resuming keeps the same recorder and file and only lifts the pause on the recorder
            // and the waveform.
            mIsRecord = true;
            resolveRecordUI();
            audioWave.setPause(false);
            mRecorder.setPause(false);
        }
        // Moving the base back by recordingTime continues the count: with 12000 ms recorded before
        // the pause, the chronometer resumes at 00:12, and a fresh start begins at 00:00.
        chronometer.setBase(SystemClock.elapsedRealtime() - recordingTime);
        chronometer.start();
        // The live recording wave replaces the playback wave.
        playWave.setVisibility(View.INVISIBLE);
        audioWave.setVisibility(View.VISIBLE);
        gifDrawable.start();
    }

    /**
     * 停止录制
     */
    private void resolveStopRecord() {

        // The flag is cleared before resolveStopUI so the buttons show their idle icons.
        mIsRecord = false;
        resolveStopUI();

        // Acts only if the recorder still reports it is recording. It is unpaused first, then
        // stopped.
        if (mRecorder != null && mRecorder.isRecording()) {
            mRecorder.setPause(false);
            mRecorder.stop();
            audioWave.stopView();
            // Zeroing recordingTime makes the next record tap build a new recorder.
            recordingTime = 0;
            chronometer.stop();
            chronometer.setBase(SystemClock.elapsedRealtime());
        }
        gifDrawable.stop();
    }


    /**
     * 错误关闭
     */
    private void resolveError() {
        // The recording is over: the flag, the button, the timer and the GIF go back to rest, so
        // the next tap starts a new recorder. The partial file is deleted before the recorder is
        // stopped.
        mIsRecord = false;
        recorderBtn.setSelected(false);
        recordingTime = 0;
        chronometer.stop();
        gifDrawable.stop();
        resolveNormalUI();
        FileUtils.deleteFile(currentRecordPath.getAbsolutePath());
        // The recorder is stopped only if it still reports that it is recording.
        if (mRecorder != null && mRecorder.isRecording()) {
            mRecorder.stop();
            audioWave.stopView();
        }
    }

    /**
     * 播放声音文件
     */
    private void resolvePlayRecord() {

        // Playing reads currentRecordPath directly, so a path with no file yet shows a toast and
        // changes nothing.
        if (!currentRecordPath.exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        // Saving is blocked while playing. stopPlayRecord re-allows it.
        mIsCanSave = false;
        mIsPlay = true;
        play();
        resolvePlayUI();
        gifDrawable.start();
    }

    /**
     * Called from the play toggle, reset, save and the player's stop callback. It always re-allows
     * saving and returns the play button to its play icon.
     */
    private void stopPlayRecord() {
        mIsCanSave = true;
        mIsPlay = false;
        if (player != null) {
            player.stop();
        }
        resolvePlayUI();
        playWave.stopView();
        gifDrawable.stop();
    }

    /**
     * 重置播放
     */
    private void resolveResetPlay() {
        // initPath assigns a new timestamped file, so after a reset the earlier recording is no
        // longer the one played or saved.
        mIsCanSave = false;
        initPath();
        // The player is stopped only when the flag says it is playing.
        if (mIsPlay) {
            mIsPlay = false;
            player.stop();
        }
        recordingTime = 0;
        // Resets the displayed time to 00:00 without starting the chronometer.
        chronometer.setBase(SystemClock.elapsedRealtime());
        resolveNormalUI();
        playWave.setVisibility(View.INVISIBLE);
        audioWave.setVisibility(View.VISIBLE);

    }

    /**
     * 暂停录音
     */
    private void resolvePause() {
        audioWave.setPause(true);
        mRecorder.setPause(true);
        chronometer.stop();
        // Stores the elapsed time: a base 8000 ms before now gives 8000, which resolveRecord
        // subtracts again on resume.
        recordingTime = SystemClock.elapsedRealtime() - chronometer.getBase();
        // Clearing the flag before resolvePauseUI makes the record button show the record icon and
        // the "已暂停" hint.
        mIsRecord = false;
        resolvePauseUI();
        gifDrawable.stop();
    }

    /**
     * Formats a millisecond value as a date-time with the mm:ss pattern.
     */
    private String toTime(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
        String f = simpleDateFormat.format(time);
        return f;
    }

    /**
     * 默认状态
     */
    private void resolveNormalUI() {
        // Same arguments as resolveRecordUI; the two differ only through mIsRecord, which the
        // record button helper reads.
        btSave.setEnabled(false);
        updataRecordButtonUI(true);
        updataPlayButtonUI(false);
        updataresetButtonUI(false);
        updataClipButtonUI(false);
    }

    /**
     * 录音开始状态
     */
    private void resolveRecordUI() {
        btSave.setEnabled(false);
        updataRecordButtonUI(true);
        updataPlayButtonUI(false);
        updataresetButtonUI(false);
        updataClipButtonUI(false);
    }

    /**
     * 录音停止状态
     */
    private void resolveStopUI() {
        // After a stop, every control is enabled. Reset and save still check the flags themselves.
        btSave.setEnabled(true);
        updataRecordButtonUI(true);
        updataPlayButtonUI(true);
        updataresetButtonUI(true);
        updataClipButtonUI(true);
    }

    /**
     * 播放状态
     */
    private void resolvePlayUI() {
        btSave.setEnabled(true);
        // The record button is disabled while playing.
        updataRecordButtonUI(false);
        updataPlayButtonUI(true);
        updataresetButtonUI(true);
        updataClipButtonUI(true);
    }

    /**
     * 暂停状态
     */
    private void resolvePauseUI() {
        btSave.setEnabled(true);
        updataRecordButtonUI(true);
        updataPlayButtonUI(true);
        updataresetButtonUI(true);
        updataClipButtonUI(true);
    }

    private void updataPlayButtonUI(boolean isShow) {
        // A disabled play button is also hidden. When it is shown, its icon and label follow
        // mIsPlay.
        rl_play_voicetoword.setEnabled(isShow);
        if (rl_play_voicetoword.isEnabled()) {
            rl_play_voicetoword.setVisibility(View.VISIBLE);
            if (mIsPlay) {
                play_imageview.setImageResource(R.drawable.ic_recording_pause);
                play_text.setText("暂停");

            } else {
                play_imageview.setImageResource(R.drawable.ic_recording_play);
                play_text.setText("播放");
            }
            play_text.setTextColor(0xFF4A77FF);
        } else {
            rl_play_voicetoword.setVisibility(View.INVISIBLE);
            play_imageview.setImageResource(R.drawable.ic_recording_play_disabled);
            play_text.setText("播放");
            play_text.setTextColor(0xFF9EA1A5);
        }
    }

    private void updataresetButtonUI(boolean isShow) {
        rl_reset_voicetoword.setEnabled(isShow);
        if (rl_reset_voicetoword.isEnabled()) {
            // Even when asked to show, reset stays disabled while playing or recording.
            if (mIsPlay || mIsRecord) {
                rl_reset_voicetoword.setEnabled(false);
                reset_imageview.setImageResource(R.drawable.ic_refresh_disabled);
                reset_text.setTextColor(0xFF9EA1A5);
            } else {
                reset_imageview.setImageResource(R.drawable.ic_refresh);
                reset_text.setTextColor(0xFF3D444C);
            }

        } else {
            reset_imageview.setImageResource(R.drawable.ic_refresh_disabled);
            reset_text.setTextColor(0xFF9EA1A5);
        }
    }

    private void updataClipButtonUI(boolean isShow) {
        rl_clip_voicetoword.setEnabled(isShow);
        if (rl_clip_voicetoword.isEnabled()) {
            // Same rule as reset: save stays disabled while playing or recording.
            if (mIsPlay || mIsRecord) {
                rl_clip_voicetoword.setEnabled(false);
                clip_imageview.setImageResource(R.drawable.ic_save_disabled);
                clip_text.setTextColor(0xFF9EA1A5);
            } else {
                clip_imageview.setImageResource(R.drawable.ic_save);
                clip_text.setTextColor(0xFF3D444C);
            }

        } else {
            clip_imageview.setImageResource(R.drawable.ic_save_disabled);
            clip_text.setTextColor(0xFF9EA1A5);
        }
    }

    private void updataRecordButtonUI(boolean isShow) {
        recorderBtn.setEnabled(isShow);
        if (recorderBtn.isEnabled()) {
            if (mIsRecord) {
                recorderBtn.setImageResource(R.drawable.ic_record_pause);
                tv_remind_voicetoword.setText("录音中...");
            } else {
                recorderBtn.setImageResource(R.drawable.ic_record_record);
                tv_remind_voicetoword.setText("点此录音");
                // A nonzero recordingTime means a paused recording, so the hint reads "已暂停"
                // instead of "点此录音".
                if (recordingTime != 0) {
                    tv_remind_voicetoword.setText("已暂停");
                }
            }
        } else {
            recorderBtn.setImageResource(R.drawable.ic_record_record_disabler);
            tv_remind_voicetoword.setText("已暂停");
        }
    }

    /**
     * 获取当前时间的所有数据
     */
    private String getCurrentTime() {
        // Current time to the second, used as the recording's file name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        return str;

    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends any playback and any recording still running, unpausing the recorder before stop as
        // in resolveStopRecord.
        if (player != null) {
            player.stop();
        }
        if (mRecorder != null && mRecorder.isRecording()) {
            mRecorder.setPause(false);
            mRecorder.stop();
        }
        audioWave.stopView();
        playWave.stopView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen ends a recording left running or paused, then resets, zeroing
        // the timer and choosing a new file path.
        resolveStopRecord();
        // Deselecting the button makes the next tap start a recording rather than pause one.
        recorderBtn.setSelected(false);
        resolveResetPlay();
    }


    private void play() {
        // The earlier player is stopped and released before a new one replaces it.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // The playback wave replaces the recording wave, with the same bar spacing and paint as
        // recording.
        playWave.setVisibility(View.VISIBLE);
        audioWave.setVisibility(View.INVISIBLE);
        int base = ViewSizeUtil.dip2px(this, 6);
        player = new MP3RadioStreamPlayer();

        int maxCount = ViewSizeUtil.getScreenWidth(this) / base;

        playWave.setDrawBase(false);

        Paint linePaint = new Paint();
        linePaint.setColor(0xB34A77FF);
        linePaint.setStrokeWidth(6);
        playWave.setLinePaint(linePaint);
        playWave.setOffset(base);

        // The player reads the current file, reports events to this activity, and fills playWave's
        // list with at most maxCount samples.
        player.setUrlString(currentRecordPath.getAbsolutePath());
        player.setDelegate(AudioRecordActivity.this);
        player.setDataList(playWave.getRecList(), maxCount);
        audioWave.setBaseRecorder(player);

        try {
            player.play();

            playWave.startView();
            playWave.setPause(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stop() {
        player.stop();
    }


    @Override
    public void onRadioPlayerPlaybackStarted(MP3RadioStreamPlayer player) {
        // Player callbacks may arrive off the UI thread, so each posts its view work through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The timer restarts from 00:00 when playback begins, independent of
                // recordingTime.
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start();
            }
        });
    }

    @Override
    public void onRadioPlayerStopped(MP3RadioStreamPlayer player) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chronometer.stop();
                // The end of playback resets the flags, icons, waveform and GIF through
                // stopPlayRecord.
                stopPlayRecord();
            }
        });
    }

    @Override
    public void onRadioPlayerError(MP3RadioStreamPlayer player) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A player error runs a full reset, which also selects a new file path.
                resolveResetPlay();

            }
        });
    }

    @Override
    public void onRadioPlayerBuffering(MP3RadioStreamPlayer player) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Divides by 1024 while the value is strictly greater than 1024, at most five times, and picks
     * the unit from that count: 1536 gives 1.5 and "1.5KB", while exactly 1024 stays "1024B". Each
     * division is exact, since 1024 is a power of two.
     */
    private String fileSizeByteToM(Long fileSize) {
        //单位 Byte b
        BigDecimal fileSizeBD = new BigDecimal(fileSize);
        BigDecimal base = new BigDecimal(1024);
        int index = 0;

        //B->KB
        while (fileSizeBD.compareTo(base) > 0 && index < 5) {
            fileSizeBD = fileSizeBD.divide(base);
            index++;
        }

        String result = "" + new DecimalFormat("#.##").format(fileSizeBD);

        switch (index) {
            case 0:
                result += "B";
                break;
            case 1:
                result += "KB";
                break;
            case 2:
                result += "MB";
                break;
            case 3:
                result += "GB";
                break;
            case 4:
                result += "TB";
                break;
            case 5:
                result += "PB";
                break;
        }

        return result;
    }

    /**
     * 初始化数据
     */
    private void initData() {

    }

    @Override
    public void onClick(View view) {
        // Only reports the click to the tracker.
        Tracker.onClick(view);
    }


}
