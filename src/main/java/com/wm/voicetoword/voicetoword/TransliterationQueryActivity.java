/*
 * Plays one audio file and shows, edits and stores its transcription. onCreate reads either an
 * upload path (jumpCode 0) or a User record from the intent and prepares a single MediaPlayer. For
 * uploads it builds a fresh User and may start a remote transcription, whose task id is queried
 * again through delayHandler until a final status arrives. Playback progress flows through
 * handler: a self-posting what-0 message reads the player position on each tick and drives the
 * seek bar and elapsed label, with its delay scaled by the shared speed field. Edited text reaches
 * the database through daoSession.insertOrReplace(mUser), from either the save button or the back
 * button.
 */
package com.wm.voicetoword.voicetoword;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.wm.voicetoword.wordtovoice.util.IOfflineResourceConst;

import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.wm.common.user.UserManager;
import com.wm.common.util.LoadingUtil;
import com.wm.common.util.NetUtil;
import com.wm.common.util.SPUtil;
import com.wm.voicetoword.R;
import com.wm.voicetoword.activitys.VipActivity;
import com.wm.voicetoword.bean.LoadVoiceToWordFailureBean;
import com.wm.voicetoword.bean.LoadVoiceToWordResultBean;
import com.wm.voicetoword.bean.User;
import com.wm.voicetoword.database.DaoManager;
import com.wm.voicetoword.dialog.BottomListDialog;
import com.wm.voicetoword.greendao.gen.DaoSession;
import com.wm.voicetoword.qiniu.OssHelper;
import com.wm.voicetoword.utils.ShareFileUtils;
import com.wm.voicetoword.utils.SoftHideKeyBoardUtil;
import com.wm.voicetoword.wordtovoice.util.Auth;
import com.wm.voicetoword.wordtovoice.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Screen that plays one recorded audio file and shows its transcription in an editable field. A
 * VIP user can start a remote transcription task for the file; the screen then polls that task
 * every TIME ms until it succeeds or fails. Edited text is saved back to the User row passed in
 * the intent, or, after an upload, to a new record of the uploaded file.
 */
public class TransliterationQueryActivity extends AppCompatActivity implements View.OnClickListener, IOfflineResourceConst {
    private static final String TAG = "MiniActivity";
    /**
     * Directory holding the offline synthesis files. TEXT_FILENAME and MODEL_FILENAME join it with
     * model names from IOfflineResourceConst, and only checkOfflineResources reads them.
     */
    private static final String CACHE = "/sdcard/baiduTTS";
    private static final String TEXT_FILENAME = CACHE + "/" + TEXT_MODEL;
    private static final String MODEL_FILENAME =
            CACHE + "/" + VOICE_MALE_MODEL;

    private EditText evText;
    private Button btSave;
    private TextView title;
    /**
     * Elapsed and total playback time labels, both formatted by timeBuilder.
     */
    private TextView tvPassed, tvLast;
    private GifImageView gifImageView;
    private LinearLayout include_vip_view;

    private String desc;//声明
    /**
     * Task id returned by the create request and sent with each status query; it stays null until
     * creation succeeds.
     */
    private String task_id;
    /**
     * The only player for this screen. onDestroy and the back button release it and set it to
     * null, so the tick handler checks for null before using it.
     */
    MediaPlayer mp = new MediaPlayer();
    /**
     * Whole seconds already played. It is refreshed on each progress tick and reset to 0 when
     * playback completes.
     */
    private int timeCount = 0;
    /**
     * Track length in whole seconds, truncated from milliseconds by starPlay; e.g. 65,400 ms gives
     * 65. While it is 0 the progress tick does not run, so clips under one second show no
     * progress.
     */
    private int timeLast = 0;
    /**
     * File name from the intent or the User row. On the upload path it is appended to the remote
     * base address for transcription and used as the key when the uploaded object is deleted.
     */
    private String filename;

    /**
     * Record that saving writes: either the User passed in the intent or, on the upload path, one
     * built in onCreate from the local file.
     */
    private User mUser;
    /**
     * True only when jumpCode is 0. It picks the screen title, and voiceTransliterationCreate
     * requires it before sending any request.
     */
    private boolean isAudioToText;

    //播放操作
    private ImageView ivBack;
    private ImageView ivPlayController;
    private SeekBar seekBar;
    private boolean moveBar = false;
    /**
     * Created in initViews only on API 23 and later, so it is null on older systems; every use
     * checks both the SDK level and null.
     */
    private PlaybackParams playbackParams;
    /**
     * Playback multiplier chosen in the speed dialog. It is applied to the player at each start
     * and also shortens the progress tick delay, which is 15/speed ms.
     */
    private float speed = 1.0f;
    /**
     * Whether the edit field currently holds text. It sets the initial layout in initData and
     * decides whether the back button saves.
     */
    private boolean hasText = false;
    private TextView vipText;

    //编辑操作
    private LinearLayout ll_bottom_transliteration;
    private RelativeLayout rl_copy_transliteration;
    private RelativeLayout rl_speed_transliteration;
    private RelativeLayout rl_share_transliteration;

    /**
     * appId, appKey, secretKey and sn are copied from the Auth singleton in onCreate.
     */
    protected String appId;

    protected String appKey;

    protected String secretKey;

    protected String sn;

    /**
     * ttsMode comes from IOfflineResourceConst, and isOnlineSDK is computed from it once, at field
     * initialization.
     */
    private TtsMode ttsMode = DEFAULT_SDK_TTS_MODE;

    private boolean isOnlineSDK = TtsMode.ONLINE.equals(ttsMode);

    /**
     * onDestroy stops and releases it only when it has been assigned.
     */
    protected SpeechSynthesizer mSpeechSynthesizer;
    /**
     * Logs the object of any message it receives and does nothing else; onDestroy clears and nulls
     * it.
     */
    protected Handler mainHandler;
    /**
     * Obtained from DaoManager in onCreate; both save paths write mUser through insertOrReplace on
     * it.
     */
    private DaoSession daoSession;
    /**
     * Animation shown while there is no text; it is started and stopped together with playback.
     */
    private GifDrawable gifDrawable;

    /**
     * The order of steps matters. initViews runs first because the stored text is written into
     * evText while the intent is read. initData needs hasText and isAudioToText already set. The
     * upload-path User is built only after initMediaPlayer, so mp.getDuration() has a prepared
     * source. Example: a 65,400 ms file gives 65,400/1000 + 1 = 66 seconds, stored as 00:01:06,
     * with the size from fileSizeByteToM and the date formatted as yyyy.MM.dd from lastModified.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transliteration_query);
        Log.e("ONCREATE", "=>TransliterationQueryActivity");
        daoSession = DaoManager.getInstance().getDaoSession();
        appId = Auth.getInstance(this).getAppId();
        appKey = Auth.getInstance(this).getAppKey();
        secretKey = Auth.getInstance(this).getSecretKey();
        sn = Auth.getInstance(this).getSn();
        this.desc = FileUtil.getResourceText(this, R.raw.mini_activity_description);
        initViews();
        if (getIntent() != null) {
            Log.e("INTENT", "读取数据");
            // With jumpCode 0 (after an upload) only the path and the upload key arrive as extras;
            // the text is transcribed and saved as a new record of that file. Any other value,
            // including a missing extra (-1), takes the User branch.
            if (getIntent().getIntExtra("jumpCode", -1) == 0) {
                filePath = getIntent().getStringExtra("filePath");
                filename = getIntent().getStringExtra("fileName");
                isAudioToText = true;
            } else {
                // With no extras, mUser and filePath stay null and initMediaPlayer leaves the
                // player without a source.
                if (getIntent().getExtras() != null) {
                    Serializable bean = getIntent().getExtras().getSerializable("bean");
                    if (bean instanceof User) {
                        this.mUser = (User) bean;
                        // A null or empty stored text leaves the field blank and hasText false, so
                        // initData hides the bottom bar and the save button.
                        if (mUser.getText() != null && !mUser.getText().equals("")) {
                            evText.setText(mUser.getText());
                            hasText = true;
                        }
                        filePath = mUser.getMusicPath();
                        filename = mUser.getMusicName();
                    }
                }
            }
        } else {
            Toast.makeText(this, "数据传输错误", Toast.LENGTH_LONG).show();
        }
        initPermission();
        initData();
        initMediaPlayer();
        if (isAudioToText) {
            File file = new File(filePath);
            mUser = new User(null, null, file.getName(), null, null, fileSizeByteToM(file.length()),
                    new SimpleDateFormat("yyyy.MM.dd").format(new Date(file.lastModified())),
                    timeBuilder(mp.getDuration() / 1000 + 1), filePath, null);
            // Only the upload path checks the VIP state, so only that path can start a remote
            // transcription.
            setVipState();
        }
    }

    /**
     * Set once in onCreate, from the intent or the User row, before initMediaPlayer reads it.
     */
    private String filePath;

    /**
     * 初始化播放器
     */
    private void initMediaPlayer() {
        // Prepares the shared player synchronously from a file descriptor. reset() returns a
        // reused player to idle so that setDataSource is allowed again. A missing path or file
        // leaves the player untouched, and an IOException is only logged, leaving it unprepared.
        // The stream is closed in finally right after prepare; MediaPlayer lets the caller close a
        // descriptor once setDataSource has returned.
        if (filePath != null && FileUtils.isFileExists(filePath)) {
            mp.reset();
            FileInputStream fis = null;
            try {
                File file = new File(filePath);
                fis = new FileInputStream(file);
                mp.setDataSource(fis.getFD());
                mp.prepare();
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        starPlay();
                    }
                });
            } catch (IOException e) {
                Log.e(TAG, "initMediaPlayer: " + e.getMessage());
                e.printStackTrace();
            } finally {
                CloseUtils.closeIO(fis);
            }
        }
    }

    /**
     * Toggles playback. Pausing stops the animation, and the next tick then sees the player idle
     * and ends its loop. Starting applies the stored speed on API 23 and later and sets the seek
     * bar maximum to the whole seconds in milliseconds (65,400 ms becomes 65 s and a max of
     * 65,000). It then posts message 0 to begin the progress ticks.
     */
    private void starPlay() {
        if (mp.isPlaying()) {//正在播放，停止
            mp.pause();//暂停播放
            gifDrawable.stop();
            ivPlayController.setImageResource(R.mipmap.ic_audition_play);
        } else {//没开始，开始播放
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (playbackParams != null) {
                    playbackParams.setSpeed(speed);
                    mp.setPlaybackParams(playbackParams);
                }
            }
            mp.start();//开始播放
            gifDrawable.start();
            ivPlayController.setImageResource(R.mipmap.ic_audition_pause);
            timeLast = mp.getDuration() / 1000;
            seekBar.setMax(timeLast * 1000);
            tvLast.setText(timeBuilder(timeLast));
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Non-VIP users see the upgrade view instead. A VIP user starts transcription only when there
     * is no record or the record has no text, so existing text is not replaced by a new task.
     */
    private void setVipState() {
        if (UserManager.getInstance().isVip()) {
            include_vip_view.setVisibility(View.GONE);
            if (mUser == null || mUser.getText() == null) {
                //VIP直接转文字
                voiceTransliterationCreate();
            }
        } else {
            include_vip_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false at the first of the two offline files that cannot be read, logging its
     * absolute path. It returns true only when both files are readable.
     */
    private boolean checkOfflineResources() {
        String[] filenames = {TEXT_FILENAME, MODEL_FILENAME};
        for (String path : filenames) {
            File f = new File(path);
            if (!f.canRead()) {
                print("[ERROR] 文件不存在或者不可读取，请从demo的assets目录复制同名文件到："
                        + f.getAbsolutePath());
                print("[ERROR] 初始化失败！！！");
                return false;
            }
        }
        return true;
    }

    /**
     * Splits text into synthesis items of at most 30 characters. Leading and trailing stops are
     * stripped first. Each remaining stop (full- or half-width period, question mark or semicolon)
     * then becomes a half-width semicolon, and the text is split on it; utterance ids are the
     * segment indexes. Example: 。你好。再见？ becomes 你好;再见, giving ids 0 and 1. Any segment over 30
     * characters, or unpunctuated text over 30, yields null instead of a list.
     */
    private List<SpeechSynthesizeBag> prepareText(String result) {
        List<SpeechSynthesizeBag> texts = new ArrayList<>();

        String textWithoutStop = result;
        while (textWithoutStop.startsWith("。") || textWithoutStop.startsWith("？")
                || textWithoutStop.startsWith("?") || textWithoutStop.startsWith(".")
                || textWithoutStop.startsWith("；") || textWithoutStop.startsWith(";")) {
            textWithoutStop = textWithoutStop.substring(1);
        }

        String textWithoutEndStop = textWithoutStop;
        //去掉末尾的标点
        while (textWithoutEndStop.endsWith("。") || textWithoutEndStop.endsWith("？")
                || textWithoutEndStop.endsWith("?") || textWithoutEndStop.endsWith(".")
                || textWithoutEndStop.endsWith("；") || textWithoutEndStop.endsWith(";")) {
            textWithoutEndStop = textWithoutEndStop.substring(0, textWithoutEndStop.length() - 1);
        }
        if (textWithoutEndStop.contains("。") || textWithoutEndStop.contains("？") ||
                textWithoutEndStop.contains("?") || textWithoutEndStop.contains(".")
                || textWithoutEndStop.contains("；") || textWithoutEndStop.contains(";")) {
            //含标点的长句，按标点切分
            Log.e("SPLITWORK", "处理字符串切割");
            result = textWithoutEndStop.replace("。", ";");
            result = result.replace("？", ";");
            result = result.replace("；", ";");
            result = result.replace("?", ";");
            result = result.replace(".", ";");
            if (result.contains(";")) {
                // String.split keeps empty segments between adjacent stops but drops trailing
                // ones, so a;;b gives three items with an empty middle one. A half-width period
                // inside a number also splits it; e.g. 3.5 gives 3 and 5.
                String[] sub = result.split(";");
                for (int i = 0; i < sub.length; i++) {
                    //多个短句
                    SpeechSynthesizeBag speechSynthesizeBag = getSpeechSynthesizeBag(sub[i], i + "");
                    texts.add(speechSynthesizeBag);
                    if (sub[i].length() > 30) {
                        return null;
                    }
                }
            }
        } else if (textWithoutEndStop.length() > 30) {
            //长句
            return null;
        } else {
            //短句
            SpeechSynthesizeBag speechSynthesizeBag = getSpeechSynthesizeBag(textWithoutEndStop, "0");
            texts.add(speechSynthesizeBag);
            return texts;
        }

        return texts;
    }

    private SpeechSynthesizeBag getSpeechSynthesizeBag(String text, String utteranceId) {
        SpeechSynthesizeBag speechSynthesizeBag = new SpeechSynthesizeBag();
        speechSynthesizeBag.setText(text);
        speechSynthesizeBag.setUtteranceId(utteranceId);
        return speechSynthesizeBag;
    }

    /**
     * Stops the synthesizer and logs any nonzero return code through checkResult.
     */
    private void stop() {
        print("停止合成引擎 按钮已经点击");
        int result = mSpeechSynthesizer.stop();
        checkResult(result, "stop");
    }

    private void initViews() {
        // Binds the views and registers this activity as the click listener for copy, speed and
        // share.
        ivBack = this.findViewById(R.id.iv_back_transliteration);
        evText = this.findViewById(R.id.tv_text_transliteration);
        btSave = this.findViewById(R.id.bt_save_transliteration);
        title = this.findViewById(R.id.title);
        tvPassed = this.findViewById(R.id.tv_passedcount_transliteration);
        tvLast = this.findViewById(R.id.tv_lastcount_transliteration);
        ivPlayController = this.findViewById(R.id.iv_playcontroller_transliteration);
        seekBar = this.findViewById(R.id.sb_seek_transliteration);
        gifImageView = this.findViewById(R.id.gifImageView);
        try {
            // The animation is stopped right after loading so that it runs only while audio plays;
            // a load failure is only printed.
            gifDrawable = new GifDrawable(getResources(), R.drawable.img_guide_recordinga);
            gifImageView.setImageDrawable(gifDrawable);
            gifDrawable.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        include_vip_view = this.findViewById(R.id.include_vip_view);
        ll_bottom_transliteration = this.findViewById(R.id.ll_bottom_transliteration);
        vipText = include_vip_view.findViewById(R.id.vipText);

        rl_copy_transliteration = this.findViewById(R.id.rl_copy_transliteration);
        rl_speed_transliteration = this.findViewById(R.id.rl_speed_transliteration);
        rl_share_transliteration = this.findViewById(R.id.rl_share_transliteration);

        rl_copy_transliteration.setOnClickListener(this);
        rl_speed_transliteration.setOnClickListener(this);
        rl_share_transliteration.setOnClickListener(this);
        this.mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.obj != null) {
                    Log.e("WORDTOSPEECH", msg.obj.toString());
                }
            }

        };
        // AUDIO_FALLBACK_MODE_FAIL makes the player fail rather than fall back when it cannot play
        // at a requested speed. Pitch stays 1.0, so speed changes do not alter pitch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            playbackParams = new PlaybackParams();
            playbackParams.setAudioFallbackMode(PlaybackParams.AUDIO_FALLBACK_MODE_FAIL);
            playbackParams.setSpeed(1.0f);
            playbackParams.setPitch(1.0f);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending progress messages are removed before the player is released, so no tick reads a
        // released player. The handlers and the player are then set to null.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.release();
            mSpeechSynthesizer = null;
            this.print("释放资源成功");
        }
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    private void checkResult(int result, String method) {
        // A result of 0 counts as success; any other code is logged with the name of the calling
        // method.
        if (result != 0) {
            Log.e("ERROR CODE", "error code :" + result + " method:" + method);
            print("error code :" + result + " method:" + method);
        }
    }

    private void print(String message) {
        Log.i(TAG, message);
    }

    /*
     * 申请6.0及以上手机需要的动态权限
     */
    private void initPermission() {
        // Only permissions not yet granted are requested, under request code 123, and no dialog is
        // shown when all are granted. onRequestPermissionsResult ignores the outcome.
        String[] permissions = {
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        ArrayList<String> toApplyList = new ArrayList<String>();

        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                toApplyList.add(perm);
                // 进入到这里代表没有权限.
            }
        }
        String[] tmpList = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
        }

    }

    /**
     * Returns a new array of a followed by b. copyOf pads a with zeros to the combined length,
     * then arraycopy fills the tail. Example: {1,2} and {3} give {1,2,3}.
     */
    public static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 授权结果不做处理
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initData() {
        // Sets the title by mode and wires the listeners; it relies on hasText and isAudioToText
        // having been set in onCreate.
        if (isAudioToText) {
            title.setText("音频转文字");
        } else {
            title.setText("预览");
        }

        vipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransliterationQueryActivity.this, VipActivity.class);
                intent.putExtra("source", "audioToText");
                startActivity(intent);
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticks are stopped and the player released before finishing. The text is saved
                // only when hasText is set and the save button is enabled, that is, when content
                // was edited after the last save. A positive id is also stored under the islast
                // preference.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                if (hasText) {
                    if (btSave.isEnabled()) {
                        mUser.setText(evText.getText().toString().trim());
                        long id = daoSession.insertOrReplace(mUser);
                        if (id > 0) {
                            SPUtil.putFloat("islast", id);
                        }
                        Toast.makeText(TransliterationQueryActivity.this, id > 0 ? "保存成功" : "保存失败", Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                    }
                }
                finish();
            }
        });

        // On completion the seek bar is pinned to its maximum and the elapsed label shows the full
        // whole-second length, rather than the position of the last tick.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ivPlayController.setImageResource(R.mipmap.ic_audition_play);
                gifDrawable.stop();
                timeCount = 0;
                //播放结束，进度条停在末尾
                seekBar.setProgress(seekBar.getMax());
                tvPassed.setText(timeBuilder(timeLast));
            }
        });

        if (hasText) {
            ll_bottom_transliteration.setVisibility(View.VISIBLE);
            gifImageView.setVisibility(View.GONE);
            btSave.setVisibility(View.VISIBLE);
        } else {
            ll_bottom_transliteration.setVisibility(View.GONE);
            gifImageView.setVisibility(View.VISIBLE);
            btSave.setVisibility(View.GONE);
        }
        // Every change to the field, including setText from the polling callbacks such as the
        // 转换中... status, shows and enables the save button when the field is non-empty. An empty
        // field hides the button, and hasText follows either way.
        evText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e(TAG, "onTextChanged: CharSequence :" + s + "start: " + start + "before:" + before + "count:" + count);
                if (s.length() == 0) {
                    gifImageView.setVisibility(View.VISIBLE);
                    btSave.setVisibility(View.GONE);
                    btSave.setEnabled(false);
                    hasText = false;
                } else {
                    gifImageView.setVisibility(View.GONE);
                    btSave.setVisibility(View.VISIBLE);
                    btSave.setEnabled(true);
                    hasText = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Saves the trimmed text to mUser and disables the button until the next edit, so the back
        // button will not save the same text again.
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUser.setText(evText.getText().toString().trim());
                long id = daoSession.insertOrReplace(mUser);
                Toast.makeText(TransliterationQueryActivity.this, id > 0 ? "保存成功" : "保存失败", Toast.LENGTH_LONG).show();
                btSave.setEnabled(false);
                SoftHideKeyBoardUtil.closeSoftKeyboard(evText, TransliterationQueryActivity.this);
            }
        });
        // Progress is in milliseconds and the label shows whole seconds; e.g. 65,400 shows
        // 00:01:05. The player seeks only when the finger is lifted, not while dragging.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //进度以毫秒计，换算成秒显示
                int count = progress / 1000;
                tvPassed.setText(timeBuilder(count));
                Log.e("SEEKBARCHANGED", moveBar + "" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (progress >= 0) {
                    mp.seekTo(progress);
                }
            }
        });
        // The play button toggles playback through starPlay.
        ivPlayController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starPlay();
            }
        });
    }

    private void voiceTransliterationCreate() {
        // Requests a remote task for the uploaded file, addressed by the fixed base plus filename,
        // with the file suffix as the format. The success result is taken as the task id, and
        // polling starts at once. An error leaves task_id unset and sends no query.
        if (isAudioToText) {
            if (UserManager.getInstance().isVip()) {
                AuthManager.getInstance().voiceTransliterationCreate(TransliterationQueryActivity.this,
                        "http://media.example/" + filename,
                        com.wm.voicetoword.utils.FileUtil.getSuffix(filePath),
                        new NetUtil.Callback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(String result) {
                                task_id = result;
                                voiceTransliterationQuery();
                            }

                            @Override
                            public void onError(String error) {
                            }
                        });
            }
        }
    }

    /**
     * Schedules repeat status queries through runnable; the final statuses remove any pending one.
     */
    private Handler delayHandler = new Handler();

    private int TIME = 3000;//转换未完成时，3秒后再次查询


    /**
     * Handles two messages. Message 110 carries duration and position in a Bundle, as posted by
     * the updateSeekBar thread; message 0 is the self-posting progress tick started by starPlay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 110) {
                Bundle bundle = msg.getData();
                int duration = bundle.getInt("duration");
                int currentPosition = bundle.getInt("currentPosition");
                seekBar.setMax(duration);
                seekBar.setProgress(currentPosition);
            }
            if (msg.what == 0) {
                if (mp != null && mp.isPlaying() && timeLast > 0) {
                    timeCount = mp.getCurrentPosition() / 1000;
                    seekBar.setProgress(mp.getCurrentPosition());
                    tvPassed.setText(timeBuilder(timeCount));
                    // Reposts itself after 15/speed ms truncated to long: 15 ms at 1.0, 10 ms at
                    // 1.5 and 7 ms at 2.0. Once the player stops or is released, pending ticks are
                    // removed and the play icon is restored.
                    sendEmptyMessageDelayed(0, (long) (15f / speed));
                } else {
                    removeMessages(0);
                    ivPlayController.setImageResource(R.mipmap.ic_audition_play);
                }
            }
        }
    };


    /**
     * Only the first entry of tasks_info is read. "Running" schedules another query after TIME.
     * "Failure" and "Success" end polling and delete the uploaded object by filename. Any other
     * status ends polling without a reschedule; an answer without tasks_info or a failed request
     * also closes the loading dialog.
     */
    private void voiceTransliterationQuery() {
        // Each answer is read twice. org.json extracts the first task's task_status, and Gson maps
        // the whole body into LoadVoiceToWordResultBean for the text. On Success the shown text is
        // the first res entry of the first detailed_result. On Failure the body is mapped again
        // into LoadVoiceToWordFailureBean for err_msg. An empty tasks_info array also lands in the
        // JSONException branch, and the status text set on Running fires the TextWatcher.
        AuthManager.getInstance().voiceTransliterationQuery(TransliterationQueryActivity.this, task_id,
                new AuthHttpUtil.Callback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.e("SBI-->", "onSuccess: " + result);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            JSONArray jsonarrays = jsonObject.getJSONArray("tasks_info");
                            JSONObject object = jsonarrays.getJSONObject(0);
                            String task_status = object.getString("task_status");
                            Log.e("SBI-->", "onSuccess: " + task_status);
                            LoadVoiceToWordResultBean bean = new Gson().fromJson(result, LoadVoiceToWordResultBean.class);
                            if (task_status.equals("Running")) {
                                if (delayHandler != null) {
                                    delayHandler.postDelayed(runnable, TIME);
                                }
                                evText.setText("转换中...");
                            } else if (task_status.equals("Failure")) {
                                LoadingUtil.dismissLoading();
                                LoadVoiceToWordFailureBean failureBean = new Gson().fromJson(result, LoadVoiceToWordFailureBean.class);
                                evText.setText("转换失败，错误信息：" + failureBean.getTasks_info().get(0).getTask_result().getErr_msg());
                                Log.e("RESULTBEAN", bean == null ? "空" : bean.toString());
                                delayHandler.removeCallbacks(runnable);
                                OssHelper.delete(filename);
                            } else if (task_status.equals("Success")) {
                                LoadingUtil.dismissLoading();
                                JSONObject resultObject = object.getJSONObject("task_result");
                                evText.setText(bean.getTasks_info().get(0).getTask_result().getDetailed_result().get(0).getRes().get(0));
                                delayHandler.removeCallbacks(runnable);
                                OssHelper.delete(filename);
                                Log.e("SBI-->", "onSuccess: " + resultObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoadingUtil.dismissLoading();
                        }

                    }

                    @Override
                    public void onError() {
                        LoadingUtil.dismissLoading();
                    }
                });
    }

    //每 3 秒钟重复一次查询
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each run sends one query, and only a Running answer posts it again, so polling lasts
            // until a final status, an error or a parse failure.
            voiceTransliterationQuery();
        }
    };

    @Override
    public void onClick(View v) {
        // Dispatches the bottom-bar actions; copy and share both use the current text of the edit
        // field.
        int id = v.getId();
        if (id == R.id.rl_copy_transliteration) {
            copyText(evText.getText().toString());
        } else if (id == R.id.rl_speed_transliteration) {
            //弹出选择倍速的对话框
            BottomListDialog bottomListDialog = new BottomListDialog(this, R.style.TimeDialog, "倍速", new BottomListDialog.ItemClickListener() {
                @Override
                public void itemClick(float text) {
                    // The chosen speed is always stored. It reaches the player at once only while
                    // playing on API 23 and later; otherwise it applies at the next start. Below
                    // API 23 a toast is shown instead, but the stored value still changes the tick
                    // interval.
                    speed = text;
                    if (mp.isPlaying()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (playbackParams != null) {
                                playbackParams.setSpeed(text);
                                mp.setPlaybackParams(playbackParams);
                            }
                        } else {
                            ToastUtils.showLong("此机型不支持倍速播放");
                        }
                    }
                }

                @Override
                public void cancelClick() {

                }
            });
            bottomListDialog.show();
        } else if (id == R.id.rl_share_transliteration) {
            ShareFileUtils.shareUrl(this, evText.getText().toString());
        }
    }

    private void copyText(String text) {
        // Puts the text on the system clipboard as plain text, with 复制成功 as the clip label.
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("复制成功", text);
        clipboardManager.setPrimaryClip(mClipData);
        ToastUtils.showLong("已复制到剪切板");
    }

    /**
     * 文件大小转换
     */
    private String fileSizeByteToM(Long size) {
        // Divides by 1024 while the value is strictly above 1024, up to five times, then formats
        // with at most two decimals. Example: 1,572,864 becomes 1536 then 1.5, giving 1.5MB; 1500
        // gives 1.46484375, shown as 1.46KB; exactly 1024 stays 1024B. Division by 1024 always
        // terminates in decimal, so BigDecimal.divide without a rounding mode does not throw.
        String a = "";

        BigDecimal byteV = new BigDecimal(1024);
        BigDecimal num = new BigDecimal(size.longValue());
        int type = 0;
        while (num.compareTo(byteV) > 0 && type < 5) {
            num = num.divide(byteV);
            type++;
        }

        DecimalFormat dec = new DecimalFormat("#.##");
        a += dec.format(num);

        switch (type) {
            case 0:
                a += "B";
                break;
            case 1:
                a += "KB";
                break;
            case 2:
                a += "MB";
                break;
            case 3:
                a += "GB";
                break;
            case 4:
                a += "TB";
                break;
            case 5:
                a += "PB";
                break;
        }
        return a;
    }

    private void updateSeekBar() {
        // Starts a thread that, while the player is playing, sleeps 500 ms and then posts message
        // 110 with the duration captured at the start and the current position. The loop ends as
        // soon as playback stops.
        final int duration = mp.getDuration();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mp.isPlaying()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    int position = mp.getCurrentPosition();
                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putInt("duration", duration);
                    bundle.putInt("currentPosition", position);
                    message.setData(bundle);
                    message.what = 110;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * 生成时间格式 时:分:秒
     */
    private String timeBuilder(int seconds) {
        // Formats seconds as hh:mm:ss, zero-padding each part below 10; hours are not wrapped.
        // Example: 3725 gives 1, 2 and 5, so 01:02:05; 360000 gives 100:00:00.
        int hour = seconds / 3600;
        int minute = seconds / 60 % 60;
        int second = seconds % 60;
        String result = "";
        result += hour >= 10 ? hour + "" : "0" + hour;
        result += ":";
        result += minute >= 10 ? minute + "" : "0" + minute;
        result += ":";
        result += second >= 10 ? second + "" : "0" + second;
        return result;
    }
}
