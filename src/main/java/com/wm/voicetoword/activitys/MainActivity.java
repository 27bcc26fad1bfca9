/*
 * Home screen that lists saved recording records from the local database, newest first, and sends
 * taps on its tiles to the feature screens, asking for storage and microphone permissions before
 * opening the screens that need them. onCreate sets up the database manager, runs the asset copy,
 * wires the views and list adapter, may store a record passed in the launching intent, and fetches
 * an access token on a background thread. onResume and onActivityResult reload the list and toggle
 * the empty-state view; list callbacks delete records or open the detail screen. onDestroy closes
 * the database connection and releases the media player.
 */
package com.wm.voicetoword.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.aip.asrwakeup3.core.bean.UserCore;
import com.bytedance.applog.tracker.Tracker;
import com.wm.common.user.UserManager;
import com.wm.common.util.SPUtil;
import com.wm.voicetoword.R;
import com.wm.voicetoword.adapter.MainAdapter;
import com.wm.voicetoword.bean.User;
import com.wm.voicetoword.database.DaoManager;
import com.wm.voicetoword.greendao.gen.DaoSession;
import com.wm.voicetoword.utils.FileUtil;
import com.wm.voicetoword.utils.PermissionUtil;
import com.wm.voicetoword.utils.Preferences;
import com.wm.voicetoword.utils.ShowDialogs;
import com.wm.voicetoword.voicetoword.AuthService;
import com.wm.voicetoword.voicetoword.TransliterationQueryActivity;
import com.wm.voicetoword.wordtovoice.WordtoVoiceActivity;
import com.wm.voicetoword.wordtovoice.util.Auth;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * onActivityResult checks for this request code; a RESULT_OK answer under it reloads the list
     * from the database.
     */
    public static final int REQUESTCODE = 2021;
    private static final int REQUEST_PERMISSIONS_CODE = 1;
    /**
     * Written by the background thread started in getaccess_token and read on the UI thread when
     * the transcription tile is tapped; until that thread finishes it is null.
     */
    private String access_token;

    private LinearLayout img_guide_empty;
    private RelativeLayout rl_audiototext;
    private RelativeLayout rl_audiotranscription;
    private RelativeLayout rl_recording;
    private RelativeLayout rl_texttospeech;
    private RelativeLayout rl_audioconversion;

    private ImageView selectMusicBackImage;
    private ImageView selectMusicSearchImage;
    private RecyclerView voiceRecycler;

    private TextView tvSelectAll;
    private MainAdapter mainAdapter;
    private DaoSession daoSession;
    private String externalRootDir;
    /**
     * Shared with the adapter: reloads replace it and hand the new list over through setMusicList,
     * while deletes remove one entry in place and call notifyDataSetChanged.
     */
    private List<User> mUserList = new ArrayList<>();
    /**
     * Created with the activity; onDestroy pauses it if it is playing and releases it.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private int palypos = -1;

    String[] quanxian = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before initViews, which takes the DaoSession from DaoManager and loads the list
        // through getAllFile.
        DaoManager.getInstance().init(getApplication());

        // Calls FileUtil.copyFileFromAssets before the list and its storage directory are set up.
        saveVoice();
        initViews(savedInstanceState);
        initData();
        getaccess_token();
    }

    //初始化页面
    private void initViews(Bundle savedInstanceState) {
        img_guide_empty = findViewById(R.id.img_guide_empty);
        rl_audiototext = findViewById(R.id.rl_audiototext);
        rl_audiotranscription = findViewById(R.id.rl_audiotranscription);
        rl_recording = findViewById(R.id.rl_recording);
        rl_texttospeech = findViewById(R.id.rl_texttospeech);
        rl_audioconversion = findViewById(R.id.rl_audioconversion);
        selectMusicSearchImage = findViewById(R.id.selectMusicSearchImage);
        voiceRecycler = findViewById(R.id.voiceRecycler);
        tvSelectAll = findViewById(R.id.tv_selectall_main);
        selectMusicBackImage = findViewById(R.id.selectMusicBackImage);

        /*
            录音列表
         */
        daoSession = DaoManager.getInstance().getDaoSession();
        LinearLayoutManager manager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        // If the external storage path can't be read, the app's private files directory is used
        // instead, so the directory check below still has a root.
        try {
            externalRootDir = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            externalRootDir = getFilesDir().getPath();
        }
        if (!FileUtil.fileIsExists(externalRootDir + "/media/audio/voice-txt")) {
            FileUtil.createFileCatalogue(externalRootDir + "/media/audio/voice-txt");
        }
        // img_guide_empty is already bound at this point, so getAllFile can set the empty-state
        // visibility on this first load.
        mUserList = getAllFile();

        mainAdapter = new MainAdapter(this, mUserList, new MainAdapter.SelectMusicListener() {
            @Override
            public void OnItemClick(User data, int pos) {
                // A record with no music path can't be opened, so a tap removes it from the
                // database and from the list instead; pos must be its index in mUserList.
                if (data.getMusicPath() == null) {
                    daoSession.delete(data);
                    mUserList.remove(pos);
                    mainAdapter.notifyDataSetChanged();
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", data);
                    intent.putExtras(bundle);
                    intent.setClass(MainActivity.this, TransliterationQueryActivity.class);
                    Long userId = data.getId();
                    // Only positive ids are stored under "islast". SPUtil.putFloat widens the Long
                    // to a float, so an id of 7 is stored as 7.0.
                    if (userId > 0){
                        SPUtil.putFloat("islast",userId);
                    }
                    startActivity(intent);
                }

            }

            @Override
            public void OnLeftImageClick(User data, int pos) {
            }

            @Override
            public void OnMoreClick(User data, int pos) {
                if (data.getMusicPath() == null) {
                    daoSession.delete(data);
                    mUserList.remove(pos);
                    mainAdapter.notifyDataSetChanged();
                } else {
                    // The dialog reports back through two callbacks: delete removes the record
                    // from the database and the list, then updates the empty view; rename reloads
                    // the whole list from the database.
                    ShowDialogs.showMoreDialog(MainActivity.this, data, pos, new ShowDialogs.ShowDialogCallback() {
                        @Override
                        public void deleteCallback() {
                            daoSession.delete(data);
                            mUserList.remove(pos);
                            mainAdapter.notifyDataSetChanged();
                            if (img_guide_empty != null) {
                                if (mUserList.size() > 0) {
                                    img_guide_empty.setVisibility(View.GONE);
                                } else {
                                    img_guide_empty.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void renameCallback(boolean isSuccess) {
                            if (isSuccess) {
                                // The record has changed in the database, so the list is rebuilt
                                // from there rather than patched by position.
                                mUserList = getAllFile();
                                mainAdapter.setMusicList(mUserList);
                            }

                        }
                    });
                }
            }
        }, 5);
        mainAdapter.setIndex(true);
        voiceRecycler.setLayoutManager(manager);
        voiceRecycler.setAdapter(mainAdapter);

        // A UserCore passed in under "bean" is copied field by field into a User and saved, once:
        // a screen recreated from its saved state (e.g. on rotation) has saved it already. The User
        // has no id, so insertOrReplace adds a row. onResume runs after onCreate and reloads the
        // list, so the new record appears.
        Intent intent = getIntent();
        if (intent != null && savedInstanceState == null) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("bean")) {
                UserCore userCore = (UserCore) extras.getSerializable("bean");
                Log.e("CORE INFO", userCore.toString());
                User user = new User();
                user.setText(userCore.getText());
                user.setMusicName(userCore.getMusicName());
                user.setMusicPath(userCore.getMusicPath());
                user.setMusicDate(userCore.getMusicDate());
                user.setMusicSize(userCore.getMusicSize());
                user.setDuration(userCore.getDuration());
                daoSession.insertOrReplace(user);
                Log.e("SAVE SUCCESS", user.getMusicName());
            }
        }
    }

    //初始化数据
    private void initData() {
        // Every tile and header view uses this activity as its listener; onClick tells them apart
        // by view id.
        rl_audiototext.setOnClickListener(this);
        rl_audiotranscription.setOnClickListener(this);
        rl_recording.setOnClickListener(this);
        rl_texttospeech.setOnClickListener(this);
        rl_audioconversion.setOnClickListener(this);

        tvSelectAll.setOnClickListener(this);
        selectMusicSearchImage.setOnClickListener(this);
        selectMusicBackImage.setOnClickListener(this);
    }

    //获取 access_token
    private void getaccess_token() {
        // AuthService.getAuth is called off the UI thread with the key pair from Auth; its result
        // lands in access_token whenever the call returns.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        access_token = AuthService.getAuth(Auth.getInstance(MainActivity.this).getAppKey(), Auth.getInstance(MainActivity.this).getSecretKey());
                    }
                }
        ).start();
    }

    /**
     * 保存音频文件
     */
    private void saveVoice() {
        FileUtil.copyFileFromAssets(this);
    }

    @Override
    public void onClick(View view) {
        // Tracker receives each click before the switch acts on it.
        Tracker.onClick(view);
        switch (view.getId()) {
            // Two chained checks: storage under request code 100 with an explanatory message,
            // then, from inside its callback, microphone under 101. VoiceToWordActivity opens only
            // if both are granted.
            case R.id.rl_audiototext://音频转文字
                //检查权限，没有则申请，然后尝试打开相关界面
                PermissionUtil.checkAndRequestPermissions(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        100,
                        "此功能需开启麦克风、存储权限，用于实时录音转换文字，并存储文字和音频文件",
                        new PermissionUtil.PermissionCheckResultListener() {
                            @Override
                            public void permissionCheckResult(boolean isAllGranted, int requestCode) {
                                // The inner listener's own isAllGranted parameter hides this one,
                                // so the outer result is copied to a final local that the inner
                                // callback can read.
                                final boolean isAllGranted2 = isAllGranted;
                                PermissionUtil.checkAndRequestPermissions(
                                        MainActivity.this,
                                        Manifest.permission.RECORD_AUDIO,
                                        101,
                                        new PermissionUtil.PermissionCheckResultListener() {
                                            @Override
                                            public void permissionCheckResult(boolean isAllGranted, int requestCode) {
                                                if (isAllGranted2 && isAllGranted) {
                                                    startAct(VoiceToWordActivity.class);
                                                }
                                            }
                                        },
                                        true);
                            }
                        },
                        false);
                break;
            case R.id.rl_audiotranscription://音频转写
                // The token is put into shared preferences under "taccess_token" before the
                // transcription screen opens; this tile asks for no permission.
                Preferences.getSharedPreference().putValue("taccess_token", access_token);
                startAct(LoadVoiceToWordActivity.class);
                break;
            // Same chain as the audio-to-text tile but in reverse order, microphone first and then
            // storage, both under request code 101; AudioRecordActivity opens only if both are
            // granted.
            case R.id.rl_recording://录音
                //检查权限，没有则申请，然后尝试打开相关界面
                PermissionUtil.checkAndRequestPermissions(
                        this,
                        Manifest.permission.RECORD_AUDIO,
                        101,
                        "此功能需开启麦克风、存储权限，用于打开录音功能，并将您的录音保存。",
                        new PermissionUtil.PermissionCheckResultListener() {
                            @Override
                            public void permissionCheckResult(boolean isAllGranted, int requestCode) {
                                final boolean isAllGranted2 = isAllGranted;
                                PermissionUtil.checkAndRequestPermissions(
                                        MainActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        101,
                                        new PermissionUtil.PermissionCheckResultListener() {
                                            @Override
                                            public void permissionCheckResult(boolean isAllGranted, int requestCode) {
                                                if (isAllGranted2 && isAllGranted) {
                                                    startAct(AudioRecordActivity.class);
                                                }
                                            }
                                        },
                                        true);
                            }
                        },
                        false);
                break;
            case R.id.rl_texttospeech://文字转语音
                // Only storage is needed here, so a single check opens WordtoVoiceActivity when it
                // is granted.
                PermissionUtil.checkAndRequestPermissions(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        101,
                        "此功能需开启存储权限，用于保存转换后的音频。",
                        new PermissionUtil.PermissionCheckResultListener() {
                            @Override
                            public void permissionCheckResult(boolean isAllGranted, int requestCode) {
                                if (isAllGranted) {
                                    startAct(WordtoVoiceActivity.class);
                                }
                            }
                        },
                        true);
                break;
            case R.id.rl_audioconversion://音频转换
                PermissionUtil.checkAndRequestPermissions(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        101,
                        "此功能需开启存储权限，用于保存转换后的音频。",
                        new PermissionUtil.PermissionCheckResultListener() {
                            @Override
                            public void permissionCheckResult(boolean isAllGranted, int requestCode) {
                                if (isAllGranted) {
                                    startAct(VoiceTypeChangeActivity.class);
                                }
                            }
                        },
                        true);
                break;
            case R.id.selectMusicBackImage:
                // This image's icon is set in onResume from VIP status; the "source" extra tags
                // where VipActivity was opened from.
                Intent mIntent = new Intent(MainActivity.this, VipActivity.class);
                mIntent.putExtra("source", "main_vip");
                startActivity(mIntent);
                break;
            case R.id.selectMusicSearchImage:
                startAct(SettingActivity.class);
                break;
            case R.id.tv_selectall_main:
                startAct(SelectAllActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, so the VIP icon, the storage
        // directory and the list reflect changes made on other screens, including a record stored
        // in onCreate from the intent.
        if (selectMusicBackImage != null) {
            if (UserManager.getInstance().isVip()) {
                selectMusicBackImage.setImageResource(R.drawable.portrait_vip);
            } else {
                selectMusicBackImage.setImageResource(R.drawable.portrait_log_no);
            }
        }

        try {
            externalRootDir = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            externalRootDir = getFilesDir().getPath();
        }
        if (!FileUtil.fileIsExists(externalRootDir + "/media/audio/voice-txt")) {
            FileUtil.createFileCatalogue(externalRootDir + "/media/audio/voice-txt");
        }
        mUserList = getAllFile();
        mainAdapter.setMusicList(mUserList);
    }

    private void startAct(Class des) {
        startActivity(new Intent(this, des));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the shared database connection held by DaoManager, then pauses playback if
        // anything is still playing and releases the player.
        DaoManager.getInstance().closeConnection();
        // The pause happens only when playback is active; release runs either way.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * 申请权限
     */
    private void checkPermissions() {
        // Collects whichever of the read and write storage permissions are not yet granted and
        // asks only for those under REQUEST_PERMISSIONS_CODE; if both are granted, no request is
        // made.
        List<String> permissionList = new ArrayList<>();
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        for (String permission : permissions) {
            int checkPermission = ActivityCompat.checkSelfPermission(this, permission);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (permissionList.size() != 0) {
            String[] str = new String[permissionList.size()];
            permissionList.toArray(str);
            ActivityCompat.requestPermissions(this, str, REQUEST_PERMISSIONS_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE) {
            if (resultCode == RESULT_OK) {
                mUserList = getAllFile();
                mainAdapter.setMusicList(mUserList);
            }
        }
    }

    /**
     * 从数据库获取录音记录（最新的在前）
     */
    private List<User> getAllFile() {
        // The local variable shadows the field. The order from loadAll is reversed so the last row
        // comes first; the empty-state view is also updated here, so callers that reload through
        // this method need not toggle it.
        List<User> mUserList = daoSession.loadAll(User.class);
        Log.e("DAO SIZE", "数据库共有" + mUserList.size() + "条数据");
        Collections.reverse(mUserList);
        if (img_guide_empty != null) {
            if (mUserList.size() > 0) {
                img_guide_empty.setVisibility(View.GONE);
            } else {
                img_guide_empty.setVisibility(View.VISIBLE);
            }
        }
        return mUserList;
    }


    /**
     * Divides by 1024 while the value is strictly greater than 1024, at most five times, and picks
     * the unit from the count. 1536 becomes 1.5 with index 1, giving "1.5KB"; 1024 is not greater,
     * so it stays "1024B". Each divisor is a power of two, so the exact BigDecimal.divide always
     * ends and never throws.
     */
    private String fileSizeByteToM(Long fileSize) {
        BigDecimal file = new BigDecimal(fileSize);
        BigDecimal convertion = new BigDecimal(1024);
        int index = 0;
        while (file.compareTo(convertion) > 0) {
            file = file.divide(convertion);
            ++index;
            if (index == 5) {
                break;
            }
        }
        // The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 2.0 prints as
        // "2".
        String size = "" + new DecimalFormat("#.##").format(file);
        switch (index) {
            case 0:
                size += "B";
                break;
            case 1:
                size += "KB";
                break;
            case 2:
                size += "MB";
                break;
            case 3:
                size += "GB";
                break;
            case 4:
                size += "TB";
                break;
            case 5:
                size += "PB";
                break;
        }
        return size;
    }

    /**
     * Turns a count of seconds into zero-padded HH:MM:SS. For 3725: 3725/3600 = 1 hour,
     * (3725/60)%60 = 2 minutes, 3725%60 = 5 seconds, giving "01:02:05". Hours do not wrap at 24,
     * so 100 hours prints as "100".
     */
    private String timeBuilder(int duration) {

        int hours = (duration / 3600);//小时
        int minutes = ((duration / 60) % 60);//分钟
        int seconds = (duration % 60);//秒

        return ((hours >= 10 ? ("" + hours) : "0" + hours) + ":" +
                (minutes >= 10 ? ("" + minutes) : ("0" + minutes)) + ":" +
                (seconds >= 10 ? ("" + seconds) : ("0" + seconds)));
    }
}
