/*
 * Turns typed or passed-in text into speech audio and saves it as a WAV or MP3 file recorded in
 * the local database. The start button validates the text, clears the collected audio and bumps
 * batchNum, then speak splits the text through prepareText into pieces of at most 30 characters
 * and hands them to SpeechSynthesizer.batchSpeak with ids of the form batchNum_index. The listener
 * built in initTTs appends each audio chunk of the current batch to byteHolder, and when the piece
 * whose id equals lastUtteranceId finishes it posts message 120, which makes handler enable the
 * save button. Saving is open only to VIP users: it asks for a name, puts a WAV header in front of
 * byteHolder, writes the file through saveMusic (converting to MP3 if chosen), renames it, inserts
 * a User row and opens SelectAllActivity. onCreate runs initView before initTTs because the engine
 * listener is constructed with mainHandler, which initView creates.
 */
package com.wm.voicetoword.wordtovoice;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.wm.voicetoword.wordtovoice.util.IOfflineResourceConst;

import com.baidu.aip.asrwakeup3.core.view.SoundDialog;
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.blankj.utilcode.util.ToastUtils;
import com.bytedance.applog.tracker.Tracker;
import com.wm.common.user.UserManager;
import com.wm.common.util.LoadingUtil;
import com.wm.common.util.SPUtil;
import com.wm.voicetoword.R;
import com.wm.voicetoword.activitys.SelectAllActivity;
import com.wm.voicetoword.activitys.VipActivity;
import com.wm.voicetoword.bean.CopyBean;
import com.wm.voicetoword.bean.User;
import com.wm.voicetoword.bulider.EditMusic;
import com.wm.voicetoword.database.DaoManager;
import com.wm.voicetoword.dialog.InputFileNameDialog;
import com.wm.voicetoword.dialog.SaveDialog;
import com.wm.voicetoword.greendao.gen.DaoSession;
import com.wm.voicetoword.utils.FileUtils;
import com.wm.voicetoword.utils.NetworkUtil;
import com.wm.voicetoword.utils.PcmToWavUtils;
import com.wm.voicetoword.wordtovoice.control.InitConfig;
import com.wm.voicetoword.wordtovoice.listener.UiMessageListener;
import com.wm.voicetoword.wordtovoice.util.Auth;
import com.wm.voicetoword.wordtovoice.util.AutoCheck;
import com.wm.voicetoword.wordtovoice.util.FileUtil;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class WordtoVoiceActivity extends AppCompatActivity implements IOfflineResourceConst {

    /**
     * Log tag used by print, so engine setup messages, checkResult errors and offline-file errors
     * all appear under it.
     */
    private static final String TAG = "MiniActivity";

    /**
     * Credentials read from Auth in onCreate; initTTs passes appId, appKey and secretKey to the
     * engine and to InitConfig, and sets sn only when it is not null.
     */
    protected String appId;
    protected String appKey;
    protected String secretKey;
    protected String sn;

    /**
     * 在线引擎是否选择mix模式
     */
    private TtsMode ttsMode = DEFAULT_SDK_TTS_MODE;

    /**
     * 离线资源目录及文件
     */
    private static final String TEMP_DIR = "/sdcard/baiduTTS";
    /**
     * Offline model paths, checked by checkOfflineResources and set on the engine only when the
     * SDK mode is not ONLINE.
     */
    private static final String TEXT_FILENAME = TEMP_DIR + "/" + TEXT_MODEL;
    private static final String MODEL_FILENAME = TEMP_DIR + "/" + VOICE_MALE_MODEL;

    /**
     * 输入框的使用帮助提示
     */
    private static final String TEXT = "\t使用帮助：\n" +
            " - 输入或粘贴需要转换的文案\n" +
            " - 声音设置可选择音色和语速音调\n" +
            " - 可选择输出的格式\n" +
            " - 选择完后可开始转换\n" +
            " * 超过30字请用标点符号隔开，最多300字符";

    /**
     * 页面说明文本
     */
    private String desc;

    /**
     * SpeechSynthesizer 是合成引擎类, 实例方法的调用顺序:
     * 1.getInstance
     * 2.setContext
     * 3.setSpeechSynthesizerListener
     * 4.setAppId | setApiKey
     * 5.initTts
     */
    protected SpeechSynthesizer mSpeechSynthesizer;
    /**
     * True only when the default mode is ONLINE; then initTTs skips the offline file check and the
     * model file parameters.
     */
    private boolean isOnlineSDK = TtsMode.ONLINE.equals(DEFAULT_SDK_TTS_MODE);

    /**
     * Handed to the UiMessageListener built in initTTs; both handlers assigned to this field only
     * log msg.obj when it is present.
     */
    protected Handler mainHandler;
    private RelativeLayout btStart;
    /**
     * Save button: disabled at start, while chunks arrive and when the text is emptied, and
     * enabled by handler once the current batch's last utterance finishes.
     */
    private RelativeLayout bt_start_save;
    /**
     * Session used in the save path to insertOrReplace the User row that describes the saved file.
     */
    private DaoSession daoSession;
    private ImageView ivBack;
    private RelativeLayout rl_showtype_texttospeech;
    private RelativeLayout rl_showsound_texttospeech;
    private ImageView ivSound;
    private ImageView ivType;
    private TextView tvWordsNum;
    private TextView tvCopy;
    private ImageView ivCopy;
    private TextView tvSound;
    private TextView tvType;
    private EditText etText;


    /**
     * Runs on the thread that created the activity. Message 120, sent from onSynthesizeFinish,
     * re-enables saving only after all synthesized audio is in byteHolder, and only for the
     * batch that is running now.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is the finished utterance id, e.g. a message carrying 3_4 that is delivered
            // after speak has set lastUtteranceId to 4_2 changes nothing.
            if (msg.what == 120 && msg.obj.equals(lastUtteranceId)) {
                bt_start_save.setEnabled(true);
            }
        }
    };
    /**
     * Voice settings written by the SoundDialog callback; they are sent to the engine as speaker,
     * speed, volume and pitch in initTTs and again before every speak, and also preselect the
     * dialog.
     */
    int soundNum = 0;
    int speedNum = 5;
    private int powerNum = 5;//音量
    private int styleNum = 5;//语调或音
    /**
     * Path reported by saveMusic's onSuccess, before the file is renamed to the name the user
     * typed.
     */
    private String filePath;
    /**
     * Root of the voice-txt folder; recomputed on each save, falling back to the app's files
     * directory if reading the external storage path throws.
     */
    private String externalRootDir;
    /**
     * Converter built by saveMusic in MP3 mode to turn the written .wav into an .mp3.
     */
    private EditMusic editMusic;
    /**
     * Extension used for the saved name and for the name check in the file-name dialog; the format
     * dialog changes it together with isWav.
     */
    private String suffix = ".wav";
    /**
     * Temp .wav file most recently written by saveMusic.
     */
    private File mFile;
    private PlaybackParams playbackParams;
    private String turnType = "pcm";
    /**
     * PCM from byteHolder with a WAV header in front; onSave only builds and saves when this is
     * null, and the save's onFailure clears it.
     */
    private byte[] wavBytes;
    /**
     * Chooses the saveMusic branch: true reports the .wav path directly, false converts it to MP3.
     */
    private boolean isWav = true;
    /**
     * Optional "bean" extra from the launching intent; its text pre-fills the input in initView.
     */
    private CopyBean bean;
    private String filename;
    /**
     * Raw audio of the current batch, null until its first chunk and grown by concat as chunks
     * arrive; read and replaced only under the activity's lock.
     */
    private byte[] byteHolder;
    /**
     * Id of the last piece of the batch in progress; volatile so the value set in speak is seen by
     * the thread that delivers engine callbacks.
     */
    private volatile String lastUtteranceId;
    /**
     * Bumped on each start press; every utterance id begins with it, which lets the data callback
     * recognise and drop chunks of an older batch.
     */
    private int batchNum;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private String outputFilePath;

    /*
     * 拼接两个字节数组
     */
    public static byte[] concat(byte[] a, byte[] b) {
        // Copies a into an array sized for both and fills the tail with b; e.g. lengths 3 and 2
        // give a 5-byte array with b starting at index 3.
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    public static String getRandomFileName() {
        String dataString = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // nextDouble is in [0,1), so the product truncates to 0..89999 and the number is always
        // five digits, 10000..99999; the eight-digit yyyyMMdd date follows it.
        int number = (int) (new Random().nextDouble() * 90000) + 10000;
        return number + dataString;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appId = Auth.getInstance(this).getAppId();
        appKey = Auth.getInstance(this).getAppKey();
        secretKey = Auth.getInstance(this).getSecretKey();
        sn = Auth.getInstance(this).getSn();
        desc = FileUtil.getResourceText(this, R.raw.mini_activity_description);

        // The extra is optional; without it the input starts empty and the start button stays
        // disabled.
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                bean = (CopyBean) bundle.getSerializable("bean");
            }
        }
        // The layout must be set before initView looks up views, and initView must run before
        // initTTs because the engine listener is built with mainHandler.
        setContentView(R.layout.activity_mini);
        initView();
        initTTs();
        initData();
        // Only a warning; the start button checks the network again before each conversion.
        if (!NetworkUtil.isNetworkConnected(this)) {
            ToastUtils.showLong("网络异常，请检查网络连接");
        }

    }

    /**
     * Writes audioData to a uniquely named .wav temp file under
     * externalRootDir/media/audio/voice-txt. In WAV mode it reports that path at once. In MP3 mode
     * it converts the file through EditMusic to the same base name with .mp3. Returns the chosen
     * path, or null if writing fails, which is also reported to formatListener.onFailure.
     */
    private String saveMusic(byte[] audioData, EditMusic.FormatListener formatListener) {
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        File file;
        try {
            // Falls back to the app's internal files directory if reading the external storage
            // path throws.
            externalRootDir = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            externalRootDir = getFilesDir().getPath();
        }
        // Creates the output folder through the project FileUtil; the mkdirs below covers the case
        // where it still does not exist.
        if (!com.wm.voicetoword.utils.FileUtil.fileIsExists(externalRootDir + "/media/audio/voice-txt")) {
            com.wm.voicetoword.utils.FileUtil.createFileCatalogue(externalRootDir + "/media/audio/voice-txt");
        }
        String musicPath = null;
        try {
            file = new File(externalRootDir + "/media/audio/voice-txt");
            if (!file.exists() && !file.isDirectory()) {
                file.mkdirs();
            }
            // createTempFile keeps the random prefix and adds its own unique part, creating a new
            // file each time, so saves do not overwrite one another.
            mFile = File.createTempFile(getRandomFileName(), ".wav", file);
            fileOutputStream = new FileOutputStream(mFile);// 建立一个可存取字节的文件
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            bufferedOutputStream.write(audioData);
            musicPath = mFile.getAbsolutePath();
            // In MP3 mode the .wav stays on disk as the converter's input, and the returned path
            // names the .mp3 with the same base name that the converter writes.
            if (!isWav) {
                String name = com.wm.voicetoword.utils.FileUtil.getFileNameNoEx(mFile.getName()) + ".mp3";
                musicPath = externalRootDir + "/media/audio/voice-txt/" + name;
                final String finalMusicPath = musicPath;
                editMusic = new EditMusic.Builder().context(this)
                        .enterMusicPath(mFile.getAbsolutePath())
                        .outPutMusicPath(finalMusicPath).build();
                // Forwards each converter event to formatListener, except that onSuccess passes
                // finalMusicPath instead of the converter's string, so the caller receives the
                // .mp3 path.
                editMusic.setFormatListener(new EditMusic.FormatListener() {
                    @Override
                    public void onStart() {
                        if (null != formatListener) {
                            formatListener.onStart();
                        }
                    }

                    @Override
                    public void onProgress(String s) {
                        if (null != formatListener) {
                            formatListener.onProgress(s);
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        if (null != formatListener) {
                            formatListener.onSuccess(finalMusicPath);
                        }
                    }

                    @Override
                    public void onFailure(String s) {
                        if (null != formatListener) {
                            formatListener.onFailure(s);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (null != formatListener) {
                            formatListener.onFinish();
                        }
                    }
                });
                editMusic.audioFormatWithSuffix(this, "mp3");
            } else {
                formatListener.onSuccess(musicPath);
            }
            Log.e("FILE PATH", musicPath);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FILE ERROR", "创建临时文件失败!" + e.getMessage());
            if (null != formatListener) {
                formatListener.onFailure(e.getMessage());
            }
            return null;
        } finally {
            // Closing the buffered stream also closes the file stream beneath it; the second close
            // is then a no-op.
            if (null != bufferedOutputStream) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != fileOutputStream) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return musicPath;
    }


    /**
     * 初始化引擎，需要的参数均在InitConfig类里
     */
    private void initTTs() {
        // 打印日志
        LoggerProxy.printable(true);
        // In offline modes a missing or unreadable model file ends setup before getInstance,
        // leaving mSpeechSynthesizer null, which speak and onDestroy check for.
        if (!isOnlineSDK) {
            // 检查2个离线资源是否可读
            if (!checkOfflineResources()) {
                return;
            } else {
                print("离线资源存在并且可读, 目录：" + TEMP_DIR);
            }
        }

        // Each override calls the superclass first, which was given mainHandler, and then does
        // this activity's batch bookkeeping.
        UiMessageListener listener = new UiMessageListener(mainHandler) {
            @Override
            public void onSpeechStart(String utteranceId) {
                super.onSpeechStart(utteranceId);
                Log.e("START", "-开始识别");
            }

            @Override
            public void onSynthesizeDataArrived(String utteranceId, byte[] bytes, int progress) {
                super.onSynthesizeDataArrived(utteranceId, bytes, progress);
                Log.e("BYTEHOLDER", null == byteHolder ? "0" : byteHolder.length + "\t" + progress);

                // Saving is blocked while chunks are still arriving, so a partly filled byteHolder
                // cannot be saved.
                bt_start_save.setEnabled(false);
                // Same lock the start button holds while it clears byteHolder and bumps batchNum,
                // so each chunk is checked and appended against one consistent batch.
                synchronized (WordtoVoiceActivity.this) {
                    // A chunk of an earlier batch is dropped.
                    if (!utteranceId.startsWith(batchNum + "_")) {
                        return;
                    }
                    // The first chunk is kept as is and later ones are appended in arrival order;
                    // e.g. chunks of 3200 and 1600 bytes give a 4800-byte byteHolder.
                    if (null == byteHolder) {
                        byteHolder = bytes;
                    } else {
                        byteHolder = concat(byteHolder, bytes);
                    }
                }
            }


            @Override
            public void onSynthesizeFinish(String utteranceId) {
                super.onSynthesizeFinish(utteranceId);
                Log.e("FINISHED", "合成结束" + utteranceId);
                // 120 must match the value checked in handler; sent once the batch's last
                // utterance is synthesized.
                if (utteranceId.equals(lastUtteranceId)) {
                    handler.obtainMessage(120, utteranceId).sendToTarget();
                }
            }
        };

        // Calls follow the order given in the field's comment: instance, context, listener,
        // credentials, parameters, and initTts last.
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(this);
        mSpeechSynthesizer.setSpeechSynthesizerListener(listener);
        checkResult(mSpeechSynthesizer.setAppId(appId), "setAppId");
        checkResult(mSpeechSynthesizer.setApiKey(appKey, secretKey), "setApiKey");

        if (!isOnlineSDK) {
            // Offline model paths are set both on the engine and in params, which go into the
            // InitConfig that AutoCheck inspects.
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, TEXT_FILENAME);
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, MODEL_FILENAME);
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        }
        //选择在线合成音色 声音风格
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "" + soundNum);
        // Values are passed as strings; the defaults give speaker 0 and volume, speed and pitch 5.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "" + powerNum); // 设置合成的音量
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "" + speedNum); // 设置合成的语速
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "" + styleNum); // 设置合成的语调

        // sn is optional; when it is null the parameter is left unset.
        if (null != sn) {
            mSpeechSynthesizer.setParam(PARAM_SN_NAME, sn);
        }

        Map<String, String> params = new HashMap<String, String>();
        if (!isOnlineSDK) {

            params.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, TEXT_FILENAME);
            params.put(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, MODEL_FILENAME);
        }


        // 此处可以改为 含有您业务逻辑的SpeechSynthesizerListener的实现类
        InitConfig initConfig = new InitConfig(appId, appKey, secretKey, ttsMode, params, listener);

        // AutoCheck runs on the same config and posts message 100 with itself as obj; the handler
        // logs its debug text while holding the AutoCheck's lock.
        AutoCheck.getInstance(getApplicationContext()).check(initConfig, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    AutoCheck autoCheck = (AutoCheck) msg.obj;
                    synchronized (autoCheck) {
                        String message = autoCheck.obtainDebugMessage();
                        print(message);
                        Log.w("AutoCheckMessage", message);
                    }
                }
            }

        });
        // initTts runs last; a nonzero result is only logged, so the activity stays open even if
        // the engine failed to start.
        checkResult(mSpeechSynthesizer.initTts(ttsMode), "initTts");

    }

    /**
     * 检查 TEXT_FILENAME, MODEL_FILENAME 这2个文件是否存在，不存在请自行从assets目录里手动复制
     */
    private boolean checkOfflineResources() {
        // Uses canRead, so a file that exists but cannot be read also fails; the first failing
        // path ends the check with false.
        String[] filenames = {TEXT_FILENAME, MODEL_FILENAME};
        for (String path : filenames) {
            File f = new File(path);
            if (!f.canRead()) {
                print("[ERROR] 文件不存在或者不可读取，请从demo的assets目录复制同名文件到：" + f.getAbsolutePath());
                print("[ERROR] 初始化失败！！！");
                return false;
            }
        }
        return true;
    }

    private void speak() {

        // Null when initTTs returned early because offline files were missing.
        if (mSpeechSynthesizer == null) {
            print("[ERROR], 初始化失败");
            return;
        }
        // Drops what is left of an earlier batch, so none of its audio joins the new one.
        stop();
        // Resent before every batch so that the latest SoundDialog choices take effect.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "" + soundNum);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "" + powerNum); // 设置合成的音量
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "" + speedNum); // 设置合成的语速
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "" + styleNum); // 设置合成的语调

        // Built again here after the start button bumped batchNum, so the ids carry the new batch
        // number; the list built during validation is discarded.
        List<SpeechSynthesizeBag> bags = prepareText(etText.getText().toString().trim());
        if (null != bags && bags.size() > 0) {
            Log.e("SPEAKWORDS", "" + bags.size() + "句");
            // Set before batchSpeak so the finish callback of the last piece can already match it;
            // e.g. three pieces in batch 2 make this 2_2.
            lastUtteranceId = bags.get(bags.size() - 1).getUtteranceId();
            int result = mSpeechSynthesizer.batchSpeak(bags);
            checkResult(result, "speak");
        } else {
            Toast.makeText(this, "文本不能超过30字符", Toast.LENGTH_LONG).show();
        }
        print("合成并播放 按钮已经点击");
    }

    /**
     * 去掉首尾标点后按标点切分文本，任一句超过30字符时返回null
     */
    private List<SpeechSynthesizeBag> prepareText(String originalText) {
        List<SpeechSynthesizeBag> result = new ArrayList<SpeechSynthesizeBag>();
        String text = originalText;
        // Only 。？?.；; are stripped at the ends; commas, exclamation marks and newlines there are
        // left for the split below.
        while (text.startsWith("。") || text.startsWith("？")
                || text.startsWith("?") || text.startsWith(".")
                || text.startsWith("；") || text.startsWith(";")) {
            text = text.substring(1);
        }
        while (text.endsWith("。") || text.endsWith("？")
                || text.endsWith("?") || text.endsWith(".")
                || text.endsWith("；") || text.endsWith(";")) {
            text = text.substring(0, text.length() - 1);
        }
        // Text without any of these marks becomes one piece; otherwise every listed mark is turned
        // into ';' and the text is split on it.
        if (text.contains("。") || text.contains("？") || text.contains("?")
                || text.contains(".") || text.contains("；")
                || text.contains(";") || text.contains(",")
                || text.contains("，") || text.contains("！")
                || text.contains("!") || text.contains("\n")) {
            /**
             * 特殊字符脚本处理
             */
            Log.e("SPLITWORK", "处理字符串切割");
            String replaceText = text.replace("。", ";");
            replaceText = replaceText.replace("？", ";");
            replaceText = replaceText.replace("；", ";");
            replaceText = replaceText.replace("?", ";");
            replaceText = replaceText.replace(".", ";");
            replaceText = replaceText.replace(",", ";");
            replaceText = replaceText.replace("，", ";");
            replaceText = replaceText.replace("!", ";");
            replaceText = replaceText.replace("！", ";");
            replaceText = replaceText.replace("\n", ";");
            if (replaceText.contains(";")) {
                // String.split drops trailing empty strings and empty inner pieces are skipped
                // below; e.g. "a,,b!c" becomes "a;;b;c", giving pieces 0 "a", 1 "b", 2 "c".
                String[] split = replaceText.split(";");
                for (int i = 0; i < split.length; i++) {
                    // A leading separator, or two in a row, leaves an empty piece: it is not spoken.
                    if (split[i].isEmpty()) {
                        continue;
                    }
                    // The id uses result.size() rather than i, so skipped empty pieces leave no
                    // gaps. A piece is added before its length check, but one over 30 characters
                    // makes the whole call return null.
                    result.add(getSpeechSynthesizeBag(split[i], "" + result.size()));
                    if (split[i].length() > 30) {
                        return null;
                    }

                }
            }

        } else {
            // A single piece over 30 characters also yields null; text that is empty after
            // stripping gives one piece with empty text.
            if (text.length() > 30) {
                return null;
            }
            result.add(getSpeechSynthesizeBag(text, "0"));
        }
        return result;
    }

    /**
     * The utterance id is the batch number and the piece's index in the batch, in spoken order.
     */
    private SpeechSynthesizeBag getSpeechSynthesizeBag(String text, String utteranceId) {
        SpeechSynthesizeBag speechSynthesizeBag = new SpeechSynthesizeBag();
        speechSynthesizeBag.setText(text);
        speechSynthesizeBag.setUtteranceId(batchNum + "_" + utteranceId);

        return speechSynthesizeBag;
    }

    private void stop() {
        print("停止合成引擎 按钮已经点击");
        // A nonzero result from stop is only logged.
        int result = mSpeechSynthesizer.stop();
        checkResult(result, "stop");
    }


    private void initView() {
        daoSession = DaoManager.getInstance().getDaoSession();
        btStart = findViewById(R.id.bt_start_texttospeech);
        bt_start_save = findViewById(R.id.bt_start_save);
        // Save starts disabled and is enabled only by handler after a batch finishes.
        bt_start_save.setEnabled(false);
        ivBack = findViewById(R.id.iv_back_texttospeech);
        rl_showtype_texttospeech = findViewById(R.id.rl_showtype_texttospeech);
        rl_showsound_texttospeech = findViewById(R.id.rl_showsound_texttospeech);
        ivSound = findViewById(R.id.iv_sound_texttospeech);
        ivType = findViewById(R.id.iv_type_texttospeech);
        tvWordsNum = findViewById(R.id.tv_textnum_texttospeech);
        tvSound = findViewById(R.id.tv_showsound_texttospeech);
        tvType = findViewById(R.id.tv_showtype_texttospeech);
        etText = findViewById(R.id.et_text_texttospeech);
        etText.setHint(TEXT);
        btStart.setEnabled(false);
        //处理语音合成逻辑
        if (null != bean) {
            // Pre-filled text enables start and shows its trimmed length as the character count.
            etText.setText(bean.getmInfo());
            btStart.setEnabled(true);
            tvWordsNum.setText("字数" + etText.getText().toString().trim().length());
        } else
            btStart.setEnabled(false);
        etText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text enables start; emptying the text disables both buttons. The count
                // here uses the untrimmed length, unlike the trimmed count shown at start-up.
                if (null != s && s.length() > 0) {
                    btStart.setEnabled(true);
                    tvWordsNum.setText("字数" + s.length());
                } else {
                    btStart.setEnabled(false);
                    bt_start_save.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        /*
        语音速率、音调、音量规划
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // PlaybackParams exists only from API 23, hence the version guard; speed and pitch of
            // 1 mean normal playback.
            playbackParams = new PlaybackParams();
            playbackParams.setAudioFallbackMode(PlaybackParams.AUDIO_FALLBACK_MODE_FAIL);
            playbackParams.setSpeed(1);
            playbackParams.setPitch(1);
        }

        // The engine listener built in initTTs receives this instance; initData later assigns
        // another handler with the same behaviour to the field.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (null != msg.obj)
                    Log.e("WORDTOSPEECH", msg.obj.toString());
            }
        };


    }

    private void initData() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click to the app-log tracker before dispatching on the view id.
                Tracker.onClick(v);
                switch (v.getId()) {
                    case R.id.bt_start_texttospeech:
                        // Conversion is refused while offline.
                        if (!NetworkUtil.isNetworkConnected(WordtoVoiceActivity.this)) {
                            ToastUtils.showLong("网络异常，请联网后重试");
                            return;
                        }
                        // Validation pass: a piece over 30 characters stops the start before
                        // byteHolder or batchNum change.
                        if (null == prepareText(etText.getText().toString().trim())) {
                            Toast.makeText(WordtoVoiceActivity.this, "每句文字不能超过30个字符", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast.makeText(WordtoVoiceActivity.this, "开始转换", Toast.LENGTH_LONG).show();
                        // Clears earlier audio and starts a new batch, so no chunk of the
                        // earlier one is appended to it.
                        synchronized (WordtoVoiceActivity.this) {
                            byteHolder = null;
                            batchNum++;
                        }
                        bt_start_save.setEnabled(false);
                        speak();
                        break;
                    case R.id.iv_back_texttospeech:
                        WordtoVoiceActivity.this.finish();
                        break;
                    case R.id.bt_start_save:
                        // Users who are not VIP are sent to VipActivity instead of the name
                        // dialog.
                        if (!UserManager.getInstance().isVip()) {
                            startActivity(new Intent(WordtoVoiceActivity.this, VipActivity.class));
                            return;
                        }
                        try {
                            externalRootDir = Environment.getExternalStorageDirectory().getPath();
                        } catch (Exception e) {
                            e.printStackTrace();
                            externalRootDir = getFilesDir().getPath();
                        }
                        // Same folder that saveMusic writes to, so the name check and the renamed
                        // file's path both point into it.
                        String path = externalRootDir + "/media/audio/voice-txt";
                        /**
                         * 输入文件名弹框
                         */
                        String fullName = getCurrentTime() + "@文字转语音";
                        // onEdit checks each name as typed: an empty name or an existing file with
                        // the current suffix gets a message, otherwise the message is cleared with
                        // null.
                        InputFileNameDialog.DialogListener dialogListener = new InputFileNameDialog.DialogListener() {
                            @Override
                            public void onEdit(InputFileNameDialog dialog, String content) {
                                if (TextUtils.isEmpty(content)) {
                                    dialog.setContent("名称不能为空");
                                } else {
                                    boolean fileExists = FileUtils.isFileExists(path + "/" + content + suffix);
                                    if (fileExists) {
                                        dialog.setContent("该名称已经存在");
                                    } else {
                                        dialog.setContent(null);
                                    }
                                }
                            }

                            @Override
                            public void onSave(final String input) {
                                final PcmToWavUtils pcmToWavUtils = new PcmToWavUtils();
                                // The save runs only when no WAV bytes are cached from an earlier
                                // attempt.
                                if (wavBytes == null) {
                                    try {
                                        // The argument counts the 44-byte WAV header plus the PCM
                                        // data; the header is then put in front of byteHolder.
                                        wavBytes = pcmToWavUtils.getHeader(byteHolder.length + 44);
                                        wavBytes = concat(wavBytes, byteHolder);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    Log.e("SAVE BYTE", wavBytes == null ? "null" : wavBytes.length + "");
                                    // The loading overlay is dismissed in onSuccess or in
                                    // onFailure.
                                    LoadingUtil.showLoading(WordtoVoiceActivity.this, "正在保存，请稍后");
                                    saveMusic(wavBytes, new EditMusic.FormatListener() {
                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onProgress(String s) {

                                        }

                                        @Override
                                        public void onSuccess(String s) {
                                            filePath = s;
                                            filename = input + suffix;
                                            // Renames the file within its folder to the typed name
                                            // plus the current suffix; absolutePath rebuilds the
                                            // new full path from the shared folder.
                                            com.blankj.utilcode.util.FileUtils.rename(filePath, filename);
                                            String absolutePath = path + "/" + filename;

                                            User user = new User();
                                            user.setText(etText.getText().toString().trim());
                                            user.setMusicName(filename);
                                            user.setMusicPath(absolutePath);
                                            user.setMusicDate(new SimpleDateFormat("yyyy.MM.dd").format(new Date()));
                                            // Size is read from the renamed file and formatted by
                                            // fileSizeByteToM, e.g. 1536 bytes as 1.5KB.
                                            user.setMusicSize(fileSizeByteToM(new File(absolutePath).length()));
                                            // Duration is computed from the same header-plus-data
                                            // length used for the header and shown as hh:mm:ss by
                                            // timeBuilder.
                                            user.setDuration(timeBuilder(pcmToWavUtils.getWavDuration(byteHolder.length + 44)));

                                            // insertOrReplace returns the row id; only a positive
                                            // id is stored under "islast" and counts as success in
                                            // the toast.
                                            long rowId = daoSession.insertOrReplace(user);
                                            if (rowId > 0) {
                                                SPUtil.putFloat("islast", rowId);
                                            }
                                            Log.e("SAVE LONG", rowId + "");
                                            LoadingUtil.dismissLoading();
                                            Toast.makeText(WordtoVoiceActivity.this, rowId > 0 ? "保存成功" : "保存失败", Toast.LENGTH_LONG).show();
                                            // The list is opened and this activity finished
                                            // whether or not the insert succeeded.
                                            startActivity(new Intent(WordtoVoiceActivity.this, SelectAllActivity.class));
                                            finish();
                                        }

                                        @Override
                                        public void onFailure(String s) {
                                            // The next save builds the WAV bytes again.
                                            wavBytes = null;
                                            Toast.makeText(WordtoVoiceActivity.this, "保存失败", Toast.LENGTH_LONG).show();
                                            LoadingUtil.dismissLoading();
                                        }

                                        @Override
                                        public void onFinish() {

                                        }
                                    });
                                }
                            }
                        };
                        InputFileNameDialog inputFileNameDialog = new InputFileNameDialog(WordtoVoiceActivity.this, R.style.edit_dialog, path, fullName, suffix, dialogListener);
                        inputFileNameDialog.show();
                        break;
                    case R.id.rl_showsound_texttospeech:
                        SoundDialog.SoundDialogListener soundDialogListener = new SoundDialog.SoundDialogListener() {


                            @Override
                            public void choiceSound(int type, int speedNum2, int powerNum2, int styleNum2) {

                                // Only the fields and the label change here; the engine receives
                                // the new values at the next speak.
                                soundNum = type;
                                speedNum = speedNum2;
                                powerNum = powerNum2;
                                styleNum = styleNum2;
                                /*
                                ui显示
                                 */
                                updateSound();

                            }

                            @Override
                            public void cancel() {

                            }


                        };
                        // Opens with the current settings preselected.
                        SoundDialog soundDialog = new SoundDialog(WordtoVoiceActivity.this, 0, soundDialogListener
                                , soundNum, speedNum, powerNum, styleNum);
                        soundDialog.show();
                        break;
                    case R.id.rl_showtype_texttospeech:
                        SaveDialog.SaveDialogCallback callback = new SaveDialog.SaveDialogCallback() {
                            @Override
                            public void mp3() {
                                // suffix and isWav change together, so the name check, the rename
                                // and saveMusic's branch all follow the same format.
                                tvType.setText("MP3");
                                isWav = false;
                                suffix = ".mp3";
                            }

                            @Override
                            public void wav() {
                                tvType.setText("WAV");
                                isWav = true;
                                suffix = ".wav";
                            }

                            @Override
                            public void cancle() {

                            }
                        };
                        SaveDialog dialog = new SaveDialog(WordtoVoiceActivity.this, 0, callback);
                        dialog.show();
                        break;
                    default:
                        break;
                }
            }
        };
        // One listener serves all five views and dispatches on the view id.
        btStart.setOnClickListener(listener);
        bt_start_save.setOnClickListener(listener);
        ivBack.setOnClickListener(listener);
        rl_showtype_texttospeech.setOnClickListener(listener);
        rl_showsound_texttospeech.setOnClickListener(listener);

        // Replaces the field's handler from initView with an identical one; the engine listener
        // was already given the earlier instance.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (null != msg.obj)
                    Log.e("WORDTOSPEECH", msg.obj.toString());
            }
        };
    }

    private void updateSound() {
        // Speaker ids without a case here, such as 2, leave the label empty; e.g. speaker 1 with
        // 5, 5, 5 shows "男生 | 语速5 音量5 音调5".
        String name = "";
        switch (soundNum) {
            case 0:
                name = "女生 ";
                break;
            case 1:
                name = "男生 ";
                break;
            case 3:
                name = "情感男 ";
                break;
            case 4:
                name = "情感女童 ";
                break;
            case 5:
                name = "情感女声 ";
                break;
        }
        tvSound.setText(name + "| 语速" + speedNum + " 音量" + powerNum + " 音调" + styleNum);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * android 6.0 以上需要动态申请权限
     */
    private void initPermission() {
        // Only permissions not yet granted are requested, with request code 123;
        // onRequestPermissionsResult above does nothing with the answer.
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

    private void print(String text) {
        Log.i(TAG, text);
    }


    /**
     * 在onDestory或者合适的地方调用：
     */
    @Override
    protected void onDestroy() {

        // stop comes before release; after release the engine would need initTts again, so the
        // field is set to null.
        if (null != mSpeechSynthesizer) {
            mSpeechSynthesizer.stop();
            // 必须与 initTts相对应，执行release之后不能再执行（需要initTts）,切换模式都要全部反初始化
            mSpeechSynthesizer.release();
            mSpeechSynthesizer = null;
            print("释放资源成功");
        }
        // Releases the MediaPlayer created with the field.
        mediaPlayer.release();
        super.onDestroy();
    }

    private String fileSizeByteToM(Long size) {
        BigDecimal sizeBigDecimal = new BigDecimal(size);
        BigDecimal n1024 = new BigDecimal(1024);
        int index = 0;
        // Divides by 1024 while the value is strictly greater, at most five times, so exactly 1024
        // stays "1024B". Division by 1024 always gives a finite decimal, so the exact divide
        // cannot throw. E.g. 3145728 becomes 3072 then 3, giving "3MB".
        while (sizeBigDecimal.compareTo(n1024) > 0 && index < 5) {
            index = index + 1;
            sizeBigDecimal = sizeBigDecimal.divide(n1024);
        }
        // Keeps up to two decimals and drops trailing zeros, e.g. 1.50 prints as 1.5.
        DecimalFormat df = new DecimalFormat("#.##");
        String result = df.format(sizeBigDecimal);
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

    private String getCurrentTime() {
        // Feeds the default file name offered in the name dialog.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return sdf.format(date);
    }

    private String timeBuilder(int allSeconds) {
        // E.g. 3725 seconds give 1 hour, 2 minutes, 5 seconds, printed as 01:02:05; each part is
        // zero-padded to two digits, and hours of 100 or more print all their digits.
        int hour = allSeconds / 3600;
        int minute = allSeconds / 60 % 60;
        int second = allSeconds % 60;
        return (hour >= 10 ? "" + hour : "0" + hour) + ":" +
                (minute >= 10 ? "" + minute : "0" + minute) + ":" +
                (second >= 10 ? "" + second : "0" + second);
    }

    private void checkResult(int result, String method) {
        // Nonzero engine results are only logged, never thrown, so callers carry on after a
        // failure.
        if (result != 0) {
            Log.e("ERROR CODE", "error code :" + result + " method:" + method);
            print("error code :" + result + " method:" + method);
        }
    }


}
