/*
 * Lets the user pick audio files from four sources, each with its own tab, list and adapter: the
 * MediaStore audio table, download folders, recording folders and the app's own output folder. A
 * picked file can be uploaded for transcription or, in edit mode, converted to another format.
 * Picks live in selectMusicList and are matched by file path, so each tab switch or filter reset
 * recomputes the isSelected flags from it. Folder lists are walked in the background on a tab's
 * first visit and cached in SelectMusicManager. A search box filters the current tab in memory,
 * and a scan button walks all storage for matching names, reporting hits through the handler.
 */
package com.wm.voicetoword.voicetoword;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;
import com.tendcloud.tenddata.TCAgent;
import com.wang.avi.AVLoadingIndicatorView;
import com.wm.voicetoword.App;
import com.wm.voicetoword.R;
import com.wm.voicetoword.adapter.ScanningAdapter;
import com.wm.voicetoword.adapter.SelectMusicAdapter;
import com.wm.voicetoword.bean.Music;
import com.wm.voicetoword.bean.MusicComparator;
import com.wm.voicetoword.bulider.EditMusic;
import com.wm.voicetoword.dialog.FormatDialog;
import com.wm.voicetoword.dialog.ProgressDialog;
import com.wm.voicetoword.qiniu.OssHelper;
import com.wm.voicetoword.utils.FileUtil;
import com.wm.voicetoword.utils.SelectMusicManager;
import com.wm.voicetoword.utils.SoftHideKeyBoardUtil;
import com.wm.voicetoword.utils.ToolbarUtils;
import com.wm.voicetoword.views.SortListView;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TransliterationMusicActivity extends AppCompatActivity {
    /**
     * Loading indicators, one per tab. Each is hidden once its tab's list has been filled, whether
     * from the background task or from the SelectMusicManager cache.
     */
    private AVLoadingIndicatorView loadView,downLoadView,recordLoadView,curLoadView;
    private EditText editText;
    private ImageView closeImage;
    private RelativeLayout audioLayout;
    private RelativeLayout downloadLayout;
    private RelativeLayout recordLayout;
    private RelativeLayout curLayout;
    /**
     * One adapter per tab. Each starts on its own backing list, but filterData can give it
     * searchMusicArr instead, so the tab handlers, closeImage and filterData call notifyData with
     * the full list to show it again.
     */
    private SelectMusicAdapter selectMusicAdapter,downloadAdapter,recordAdapter,selectMusicCropAdapter;
    private LinearLayout selectMusicEditLayout;
    private RecyclerView selectMusicRecycler,downloadRecycler,recordRecycler,selectMusicCropRecycler;
    private ImageView backImage,searchImage;
    /**
     * Backing lists for the download, recording and output-folder tabs. Each stays empty until its
     * tab is first opened, then is filled once, either from the manager cache or from a folder
     * walk.
     */
    private  List<Music> downloadList = new ArrayList<>();
    private  List<Music> recordList = new ArrayList<>();
    private  List<Music> cropMusicList = new ArrayList<>();
    /**
     * Shared scratch list for in-memory filtering. filterData clears and refills it for whichever
     * tab is current, so only one tab shows filtered results at a time.
     */
    private  List<Music> searchMusicArr = new ArrayList<>();
    /**
     * Index into selectMusicList of the file audioFormat is converting. It starts at 0, and the
     * EditMusic success and failure callbacks advance it until it equals the list size.
     */
    private  int cropIndex = 0;
    private ProgressDialog progressDialog;
    /**
     * Converter for the current file. Each audioFormat call replaces it, so the progress dialog's
     * cancel acts on the most recent one.
     */
    private EditMusic editMusic;

    private enum SelectType{
        AUDIO,DOWNLOAD,RECORD,CUR
    }

    /**
     * Which tab is showing. filterData, closeImage and startScanning switch on it to pick the
     * list, adapter and layout to work on.
     */
    private SelectType selectType = SelectType.AUDIO;
    private final int REQUEST_DOWN = 1001;
    /**
     * Set on the first visit to the download, recording and output tabs, so each folder list is
     * loaded at most once per activity. Later visits only resync the selection flags.
     */
    private boolean isDownMusic = false;
    private boolean isRecordMusic = false;
    private boolean isCurMusic = false;
    /**
     * Shared singleton holding the cached folder lists and the folder paths to scan. Lists cached
     * here let a later instance of this screen skip the folder walks.
     */
    private SelectMusicManager selectMusicManager = SelectMusicManager.getInstance();

    /**
     * Files the user has picked, in pick order. Membership is decided by file path everywhere, not
     * by object identity, because each tab builds its own Music objects for the same file.
     * audioFormat converts the files in this order.
     */
    private List<Music> selectMusicList = new ArrayList<>();
    /**
     * Every output path handed to EditMusic during this screen's life. The list is passed to
     * cancelAudioFormat when the user cancels the progress dialog.
     */
    private ArrayList<String> outMusicPathList = new ArrayList<>();

    private RecyclerView scanningRecycler;
    private ScanningAdapter scanningAdapter;
    /**
     * Hits of the disk-wide search. startScanning clears it, and entries are added only on the UI
     * thread through handler posts.
     */
    private List<Music> scanningMusics = new ArrayList<>();

    private ImageButton mArrowIv;
    private View mMaskView; // 遮罩view
    private SortListView mSortView;
    /**
     * True when the screen is opened with the edit extra. The passed file then starts selected and
     * the format dialog opens right away.
     */
    private boolean edit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transliteration);
        initView();
        // The edit flag and the passed Music must be read before ScannerAnsyTask starts below,
        // because that task marks rows whose path is already in selectMusicList as selected.
        edit = getIntent().getBooleanExtra("edit",false);
        if(edit){
            Music music = getIntent().getParcelableExtra("editMusic");
            music.setSelected(true);
            selectMusicList.add(music);
        }
        SoftHideKeyBoardUtil.assistActivity(this);
        //更改状态栏颜色
        ToolbarUtils.setStatusBar(this, Color.parseColor("#ffffffff"));
        ToolbarUtils.changeStatusBarTextColor(this,true);
        RelativeLayout toolbarLayout = findViewById(R.id.toolbarLayout);
        RelativeLayout.LayoutParams lp1 =
                (RelativeLayout.LayoutParams) toolbarLayout.getLayoutParams();
        // Pushes the toolbar down by the status bar height ToolbarUtils reports, so it does not
        // sit under the status bar colored above.
        lp1.topMargin = ToolbarUtils.getStatusBarHeight(this);
        toolbarLayout.setLayoutParams(lp1);

        try {
            // The storage root is kept in the field because audioFormat builds its output paths
            // from it. If the external root can't be read, the app's files directory is used
            // instead.
            externalRootDir = Environment.getExternalStorageDirectory().getPath();
        }catch (Exception e){
            e.printStackTrace();
            externalRootDir = getFilesDir().getPath();
        }
        // Ensures the output folder exists. audioFormat writes converted files there, and
        // CurGetMusicAnsyTask lists it for the output tab.
        boolean isExists = FileUtil.fileIsExists(externalRootDir + "/media/audio/voice-txt");

        if (!isExists){
            FileUtil.createFileCatalogue(externalRootDir + "/media/audio/voice-txt");
        }


        // Adapters and listeners must exist before the media query starts, because
        // ScannerAnsyTask.onPostExecute refreshes selectMusicAdapter.
        initOnClick();
        // Loads the media tab from MediaStore in the background. The result is appended to
        // musicList, which the media adapter already holds.
        new ScannerAnsyTask().execute();

        if(edit){
            // In edit mode the format dialog is built and shown at once. Choosing a format starts
            // converting every entry in selectMusicList, beginning at cropIndex.
            formatDialog = new FormatDialog(this, R.style.TimeDialog, new FormatDialog.FormatListener() {
                @Override
                public void startFormat(FormatDialog.FormatType formatType) {
                    // mp3 is the starting value, so a format type the switch does not list
                    // converts to mp3.
                    String suffix = "mp3";
                    switch (formatType){
                        case MP3:
                            suffix = "mp3";
                            break;
                        case AAC:
                            suffix = "aac";
                            break;
                        case M4A:
                            suffix = "m4a";
                            break;
                        case WAV:
                            suffix = "wav";
                            break;
                        case WMA:
                            suffix = "wma";
                            break;
                        case FLAC:
                            suffix = "flac";
                            break;
                    }
                    // The analytics event is sent only when exactly one file is selected.
                    if (selectMusicList.size() == 1){
                        TCAgent.onEvent(TransliterationMusicActivity.this,"选择格式");
                    }

                    // The dialog opens with the title and duration of the file at cropIndex.
                    // audioFormat resets its content and maximum for each later file in the chain.
                    progressDialog = new ProgressDialog(TransliterationMusicActivity.this, R.style.progress_dialog, suffix + getString(R.string.form_change), FileUtil.getFileNameNoEx(selectMusicList.get(cropIndex).getFileName())+ getString(R.string.change) + suffix + getString(R.string.form), (int) selectMusicList.get(cropIndex).getDuration(), new ProgressDialog.ProgressDialogLintener() {
                        @Override
                        public void onCancel() {
                            // editMusic stays null until audioFormat has run once. The cancel
                            // passes every output path created so far.
                            if (editMusic != null){
                                editMusic.cancelAudioFormat(outMusicPathList);
                            }
                        }


                    });

                    progressDialog.show();
                    // Starts the chain; each EditMusic outcome callback then moves on to the next
                    // selected file.
                    audioFormat(cropIndex,suffix);

                }

                @Override
                public void cancel() {
                    if (selectMusicList.size() == 1){
                        TCAgent.onEvent(TransliterationMusicActivity.this,"取消选择格式");
                    }

                }
            },1);
            //设置弹窗在底部
            Window dialogWindow = formatDialog.getWindow();
            // The dialog is pinned to the bottom edge, given no decor padding and stretched to the
            // full screen width.
            dialogWindow.setGravity(Gravity.BOTTOM);
            //添加动画
            dialogWindow.setWindowAnimations(R.style.Animation_Bottom);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            formatDialog.show();
        }
    }

    /**
     * Panel holding the disk-search results and the directory currently being walked. scanningText
     * is the button that starts and halts that search.
     */
    private RelativeLayout scanningLayout;
    private TextView scanningText;
    private TextView scanningPath;
    /**
     * Notice shown when a disk search ends with no hits.
     */
    private LinearLayout searchNomerLayout;
    private TextView searchNomerText;
    /**
     * Row of tab labels. It is hidden while the search bar is open or a disk search starts, and
     * the tab handlers show it again.
     */
    private LinearLayout pointLayout;
    private TextView mediaText,downText,recordText,clipText;
    private SortListView.SortTypeChangeListener sortTypeChangeListener;
    private FormatDialog formatDialog;
    /**
     * Binds every view field. It must run before initOnClick, which attaches adapters and
     * listeners to these views.
     */
    private void initView() {
        mMaskView = findViewById(R.id.mask_view);
        mSortView = findViewById(R.id.sort_view);
        mArrowIv = findViewById(R.id.arrow_iv);

        selectMusicRecycler = findViewById(R.id.selectMusicRecycler);
        downloadRecycler = findViewById(R.id.downloadRecycler);
        recordRecycler = findViewById(R.id.recordRecycler);
        selectMusicCropRecycler = findViewById(R.id.selectMusicCropRecycler);
        backImage = findViewById(R.id.selectMusicBackImage);
        searchImage = findViewById(R.id.selectMusicSearchImage);
        closeImage = findViewById(R.id.selectMusicCancelImage);
        editText = findViewById(R.id.selectMusicEditView);
        selectMusicEditLayout = findViewById(R.id.selectMusicEditLayout);
        loadView = findViewById(R.id.selectMusicLoadView);
        downLoadView = findViewById(R.id.downloadView);
        recordLoadView = findViewById(R.id.recordLoadView);
        curLoadView = findViewById(R.id.curLoadView);
        audioLayout = findViewById(R.id.audioLayout);
        downloadLayout = findViewById(R.id.downloadLayout);
        recordLayout = findViewById(R.id.recordLayout);
        curLayout = findViewById(R.id.curLayout);

        scanningText = findViewById(R.id.scanningText);
        scanningLayout = findViewById(R.id.scanningLayout);
        scanningPath = findViewById(R.id.scanningPathText);
        scanningRecycler = findViewById(R.id.scanningRecycler);
        searchNomerLayout = findViewById(R.id.searchNomerLayout);
        searchNomerText = findViewById(R.id.searchNomerText);
        pointLayout = findViewById(R.id.pointLayout);
        mediaText = findViewById(R.id.mediaText);
        downText = findViewById(R.id.downText);
        recordText = findViewById(R.id.recordText);
        clipText = findViewById(R.id.clipText);
    }

    /**
     * File most recently given to mediaPlayer by playItemMusic. Playback is paused on deselect
     * only when the deselected file is this one.
     */
    private Music playMusic;
    /**
     * Wires the five recycler views to their adapters and sets up the tab, search, scan and sort
     * listeners. The adapters get musicList and the other backing lists by reference, so later
     * addAll calls show after notifyDataSetChanged.
     */
    private void initOnClick() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // Only the media tab's adapter gets a second listener. It uploads the tapped file and
        // opens the transcription screen once the upload answers with status 200.
        selectMusicAdapter = new SelectMusicAdapter(this, musicList, new SelectMusicAdapter.SelectMusicListener() {
            @Override
            public void OnItemClick(Music music, int position) {
                playItemMusic(music,position, SelectType.AUDIO);
            }
        }, new SelectMusicAdapter.TransliterationListener() {
            @Override
            public void OnViewClick(Music music, int position) {
                Log.e("SBI-->", "service info " + music.getFileName() +"----"+ music.getFilePath());
                // The file name is the upload key. Any result other than a non-null 200 response
                // leaves the user on this screen with no message.
                OssHelper.asyncUpload(new File(music.getFilePath()), music.getFileName(), new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info != null && info.statusCode ==200){
                            Intent intent = new Intent();
                            intent.putExtra("jumpCode", 0);
                            intent.putExtra("filePath", music.getFilePath());
                            intent.putExtra("fileName", music.getFileName());
                            // TransliterationQueryActivity receives jumpCode 0 plus the file's
                            // path and name.
                            intent.setClass(TransliterationMusicActivity.this, TransliterationQueryActivity.class);
                            startActivity(intent);
                        }

                    }
                }, null);
            }
        });
        selectMusicRecycler.setLayoutManager(linearLayoutManager);
        selectMusicRecycler.setAdapter(selectMusicAdapter);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        downloadAdapter = new SelectMusicAdapter(this, downloadList, new SelectMusicAdapter.SelectMusicListener() {
            @Override
            public void OnItemClick(Music music, int position) {
                playItemMusic(music,position, SelectType.DOWNLOAD);
            }
        });
        downloadRecycler.setLayoutManager(linearLayoutManager1);
        downloadRecycler.setAdapter(downloadAdapter);

        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recordAdapter = new SelectMusicAdapter(this, recordList, new SelectMusicAdapter.SelectMusicListener() {
            @Override
            public void OnItemClick(Music music, int position) {
                playItemMusic(music, position, SelectType.RECORD);
            }
        });
        recordRecycler.setLayoutManager(linearLayoutManager2);
        recordRecycler.setAdapter(recordAdapter);
        LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        selectMusicCropAdapter = new SelectMusicAdapter(this, cropMusicList, new SelectMusicAdapter.SelectMusicListener() {
            @Override
            public void OnItemClick(Music music, int position) {
                playItemMusic(music, position, SelectType.CUR);
            }
        });
         selectMusicCropRecycler.setLayoutManager(linearLayoutManager3);
         selectMusicCropRecycler.setAdapter(selectMusicCropAdapter);

        LinearLayoutManager linearLayoutManager4 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // The disk-search list toggles selection the same way playItemMusic does, but without the
        // positive-duration check, because the walk adds a hit only after its duration reads as
        // positive.
        scanningAdapter = new ScanningAdapter(this, scanningMusics, ScanningAdapter.Type.MANY, new ScanningAdapter.ScaningListener() {
            @Override
            public void ItemOnClick(ScanningAdapter.Type type, int position) {
                Music music = scanningMusics.get(position);
                // Deselecting: the picked copy is found by path. Playback is paused only if the
                // player is playing this same file.
                if (music.isSelected()) {
                    music.setSelected(false);
                    Music removeItem = null;
                    for (Music music1 : selectMusicList) {
                        if (StringUtils.equals(music.getFilePath(), music1.getFilePath())) {
                            if (playMusic != null && playMusic.getFilePath().equals(music.getFilePath()) && mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                            removeItem = music1;
                        }
                    }
                    // Removal waits until after the loop, because removing from selectMusicList
                    // inside the for-each would throw ConcurrentModificationException.
                    if (removeItem != null) {

                        selectMusicList.remove(removeItem);
                        if (selectMusicList.size() > 0) {

                        }

                    }
                } else {
                    // Selecting adds the hit to the picks and plays it from the start.
                    music.setSelected(true);
                    selectMusicList.add(music);
                    try {
                        // reset returns the shared player to its idle state, so a new data source
                        // can be set whatever the player was doing.
                        mediaPlayer.reset();
                        File f = new File(music.getFilePath());
                        FileInputStream fileInputStream = new FileInputStream(f);
                        // The descriptor is handed over and the stream closed right away; the
                        // platform lets the caller close it once setDataSource returns.
                        mediaPlayer.setDataSource(fileInputStream.getFD());
                        fileInputStream.close();
                        // prepareAsync returns at once, and playback starts in the onPrepared
                        // listener set just below.
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                }
                scanningAdapter.notifyDataSetChanged();
            }
        });
        scanningRecycler.setLayoutManager(linearLayoutManager4);
        scanningRecycler.setAdapter(scanningAdapter);

        // Media tab. All four tab handlers follow the same steps: record the tab, show only its
        // layout, hide (and stop) the disk search, show the tab row, hide the no-results notice,
        // highlight its label, then bring its list's flags in line with selectMusicList.
        mediaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                selectType = SelectType.AUDIO;
                audioLayout.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
                recordLayout.setVisibility(View.GONE);
                curLayout.setVisibility(View.GONE);
                if (scanningLayout.getVisibility() == View.VISIBLE) {
                    // stopScanning runs only when the scan button's label equals this literal;
                    // otherwise the results panel is only hidden.
                    if (StringUtils.equals(scanningText.getText().toString(), "取消")) {
                        stopScanning();
                    }
                    scanningLayout.setVisibility(View.GONE);
                }
                if (pointLayout.getVisibility() == View.GONE) {
                    pointLayout.setVisibility(View.VISIBLE);
                }


                if (searchNomerLayout.getVisibility() == View.VISIBLE) {
                    searchNomerLayout.setVisibility(View.GONE);

                }
                // The chosen tab's label gets the highlight color and the other three the plain
                // color.
                mediaText.setTextColor(Color.parseColor("#fe2c5d"));
                downText.setTextColor(Color.parseColor("#222222"));
                recordText.setTextColor(Color.parseColor("#222222"));
                clipText.setTextColor(Color.parseColor("#222222"));

                // Flags are recomputed by path because a pick made in another tab can be the same
                // file as a row here. For example, a file picked in the output tab is also marked
                // when it appears in the media list.
                for (Music music: musicList){
                    boolean isSelect = false;
                    for (Music music2 : selectMusicList){
                        if (StringUtils.equals(music.getFilePath(),music2.getFilePath())) {
                            isSelect = true;

                        }
                    }
                    music.setSelected(isSelect);
                }
                // An empty adapter list means a filter left it showing no hits, so notifyData is
                // called with the full musicList before the refresh.
                if (selectMusicAdapter.getMusicList().size() < 1){
                    selectMusicAdapter.notifyData(musicList);
                }
                selectMusicAdapter.notifyDataSetChanged();
            }
        });
        downText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                selectType = SelectType.DOWNLOAD;
                audioLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                recordLayout.setVisibility(View.GONE);
                curLayout.setVisibility(View.GONE);
                if (scanningLayout.getVisibility() == View.VISIBLE) {
                    if (StringUtils.equals(scanningText.getText().toString(), "取消")) {
                        stopScanning();
                    }
                    scanningLayout.setVisibility(View.GONE);
                }
                if (pointLayout.getVisibility() == View.GONE) {
                    pointLayout.setVisibility(View.VISIBLE);
                }


                if (searchNomerLayout.getVisibility() == View.VISIBLE) {
                    searchNomerLayout.setVisibility(View.GONE);

                }
                mediaText.setTextColor(Color.parseColor("#222222"));
                downText.setTextColor(Color.parseColor("#fe2c5d"));
                recordText.setTextColor(Color.parseColor("#222222"));
                clipText.setTextColor(Color.parseColor("#222222"));
                // First visit: if SelectMusicManager has a cached download list, it is copied with
                // every flag cleared; otherwise the download folders are walked. Later visits only
                // resync the flags.
                if (!isDownMusic) {
                    isDownMusic = true;
                    if (selectMusicManager.getDownList().size() > 0) {
                        for (int i = 0 ; i < selectMusicManager.getDownList().size(); i++) {
                            Music music = selectMusicManager.getDownList().get(i);
                            // Cached items keep the flags left by an earlier screen, so they are
                            // cleared here. Picks already in selectMusicList are not re-marked on
                            // this path.
                            music.setSelected(false);
                            downloadList.add(music);
                        }

                        if (downLoadView != null){
                            downLoadView.setVisibility(View.GONE);
                        }
                        // compare is called for its effect on downloadList, using the current sort
                        // type and direction. The adapter already holds downloadList, so it only
                        // needs the refresh.
                        new MusicComparator().compare(downloadList,mSortType,isSortAscending);
                        downloadAdapter.notifyDataSetChanged();
                    } else {
                        new DownloadMusicAnsyTask().execute();
                    }
                } else {
                    // Later visits: rows are re-marked by path, because picks may have changed in
                    // other tabs since the list was built.
                    for (Music music : downloadList) {
                        boolean isSelect = false;
                        for (Music music2 : selectMusicList) {
                            if (StringUtils.equals(music.getFilePath(), music2.getFilePath())) {
                                isSelect = true;
                            }
                        }
                        music.setSelected(isSelect);
                    }
                    if (downloadAdapter.getMusicList().size() < 1) {
                        downloadAdapter.notifyData(downloadList);
                    }

                    downloadAdapter.notifyDataSetChanged();
                }
            }
        });
        recordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                selectType = SelectType.RECORD;
                audioLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
                recordLayout.setVisibility(View.VISIBLE);
                curLayout.setVisibility(View.GONE);
                if (scanningLayout.getVisibility() == View.VISIBLE) {
                    if (StringUtils.equals(scanningText.getText().toString(), "取消")) {
                        stopScanning();
                    }
                    scanningLayout.setVisibility(View.GONE);
                }
                if (pointLayout.getVisibility() == View.GONE) {
                    pointLayout.setVisibility(View.VISIBLE);
                }


                if (searchNomerLayout.getVisibility() == View.VISIBLE) {
                    searchNomerLayout.setVisibility(View.GONE);

                }
                mediaText.setTextColor(Color.parseColor("#222222"));
                downText.setTextColor(Color.parseColor("#222222"));
                recordText.setTextColor(Color.parseColor("#fe2c5d"));
                clipText.setTextColor(Color.parseColor("#222222"));
                // Same first-visit rule as the download tab, applied to the recording folders and
                // the manager's recording cache.
                if (!isRecordMusic) {
                    isRecordMusic = true;
                    if (selectMusicManager.getRecordList().size() > 0) {
                        for (int i = 0 ; i < selectMusicManager.getRecordList().size(); i++) {
                            Music music = selectMusicManager.getRecordList().get(i);
                            music.setSelected(false);
                            recordList.add(music);
                        }

                        if (recordLoadView != null){
                            recordLoadView.setVisibility(View.GONE);
                        }
                        new MusicComparator().compare(recordList,mSortType,isSortAscending);
                        recordAdapter.notifyDataSetChanged();
                    } else {
                        new RecordMusicAnsyTask().execute();
                    }
                } else {
                    for (Music music : recordList) {
                        boolean isSelect = false;
                        for (Music music2 : selectMusicList) {
                            if (StringUtils.equals(music.getFilePath(), music2.getFilePath())) {
                                isSelect = true;
                            }
                        }
                        music.setSelected(isSelect);
                    }
                    if (recordAdapter.getMusicList().size() < 1) {
                        recordAdapter.notifyData(recordList);
                    }

                    recordAdapter.notifyDataSetChanged();
                }
            }
        });
        clipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                selectType = SelectType.CUR;
                audioLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
                recordLayout.setVisibility(View.GONE);
                curLayout.setVisibility(View.VISIBLE);
                if (scanningLayout.getVisibility() == View.VISIBLE) {
                    if (StringUtils.equals(scanningText.getText().toString(), "取消")) {
                        stopScanning();
                    }
                    scanningLayout.setVisibility(View.GONE);
                }
                if (pointLayout.getVisibility() == View.GONE) {
                    pointLayout.setVisibility(View.VISIBLE);
                }


                if (searchNomerLayout.getVisibility() == View.VISIBLE) {
                    searchNomerLayout.setVisibility(View.GONE);

                }
                mediaText.setTextColor(Color.parseColor("#222222"));
                downText.setTextColor(Color.parseColor("#222222"));
                recordText.setTextColor(Color.parseColor("#222222"));
                clipText.setTextColor(Color.parseColor("#fe2c5d"));
                // Same first-visit rule, applied to the output folder and the manager's cur list.
                if (!isCurMusic) {
                    isCurMusic = true;
                    if (selectMusicManager.getCurList().size() > 0) {
                        for (int i = 0 ; i < selectMusicManager.getCurList().size(); i++) {
                            Music music = selectMusicManager.getCurList().get(i);
                            music.setSelected(false);
                            cropMusicList.add(music);
                        }

                        if (curLoadView != null){
                            curLoadView.setVisibility(View.GONE);
                        }
                        new MusicComparator().compare(cropMusicList,mSortType,isSortAscending);
                        selectMusicCropAdapter.notifyDataSetChanged();
                    } else {
                        new CurGetMusicAnsyTask().execute();
                    }
                } else {
                    for (Music music : cropMusicList) {
                        boolean isSelect = false;
                        for (Music music2 : selectMusicList) {
                            if (StringUtils.equals(music.getFilePath(), music2.getFilePath())) {
                                isSelect = true;
                            }
                        }
                        music.setSelected(isSelect);
                    }
                    if (selectMusicCropAdapter.getMusicList().size() < 1) {
                        selectMusicCropAdapter.notifyData(cropMusicList);
                    }

                    selectMusicCropAdapter.notifyDataSetChanged();
                }
            }
        });

        // Opens the search bar. It hides the tab row and sort arrow and shows the input, its close
        // button and the disk-scan button. setText("") fires the text watcher, which resets the
        // current tab to its full list.
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                selectMusicEditLayout.setVisibility(View.VISIBLE);
                closeImage.setVisibility(View.VISIBLE);
                scanningText.setVisibility(View.VISIBLE);
                pointLayout.setVisibility(View.GONE);
                searchImage.setVisibility(View.GONE);
                mArrowIv.setVisibility(View.GONE);
                editText.setText("");
                SoftHideKeyBoardUtil.showSoftKeyboard(editText, TransliterationMusicActivity.this);
            }
        });
        // Closes the search bar and undoes what the search image did. Clearing the text fires the
        // watcher, which halts a running disk search; the switch below then gives the current
        // tab's adapter its full list.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                selectMusicEditLayout.setVisibility(View.GONE);
                closeImage.setVisibility(View.GONE);
                scanningText.setVisibility(View.GONE);
                pointLayout.setVisibility(View.VISIBLE);
                searchImage.setVisibility(View.VISIBLE);
                mArrowIv.setVisibility(View.VISIBLE);
                editText.setText("");
                SoftHideKeyBoardUtil.closeSoftKeyboard(editText, TransliterationMusicActivity.this);
                if (searchNomerLayout.getVisibility() == View.VISIBLE) {
                    searchNomerLayout.setVisibility(View.GONE);
                }

                scanningLayout.setVisibility(View.GONE);

                // Each case restores the full list of the tab that was open when the search began.
                switch (selectType){
                    case AUDIO:
                        if (selectMusicAdapter != null ){
                            selectMusicAdapter.notifyData(musicList);
                        }

                        break;
                    case DOWNLOAD:
                        if (downloadAdapter != null ){
                            downloadAdapter.notifyData(downloadList);
                        }

                        break;
                    case RECORD:
                        if (recordAdapter != null ){
                            recordAdapter.notifyData(recordList);
                        }

                        break;
                    case CUR:
                        if (selectMusicCropAdapter != null){
                            selectMusicCropAdapter.notifyData(cropMusicList);
                        }

                        break;
                }



            }
        });

        //返回
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                finish();
            }
        });

        // Filters the current tab on each edit and keeps searchStr, the term the disk search
        // matches file names against.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clearing the box hides the disk-search results and halts a running walk, because
                // the walk's filter stops as soon as scanStopped is true.
                if ("".equals(charSequence.toString())) {
                    scanningLayout.setVisibility(View.GONE);
                    if (!scanStopped) {
                        scanStopped = true;
                        scanningText.setText(getString(R.string.scanning));
                        if (scanningAnsyTask != null) {
                            scanningAnsyTask.onCancelled();
                        }
                    }
                } else {
                    // While a disk search runs, edits are ignored, so searchStr stays the term
                    // that walk is matching. The list is filtered again on the first edit after
                    // the walk ends.
                    if (!scanStopped) {
                        return;
                    }
                }
                searchStr = charSequence.toString();
                filterData(charSequence.toString());

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The same button either starts a disk search or halts the running one, depending on
        // scanStopped.
        scanningText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                scanningClick();
            }
        });

        // Tapping the dimmed mask closes the sort panel.
        mMaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (isShowSortView) {
                    isShowSortView = false;
                    hideSortView();
                }
            }
        });
        // The mask starts hidden and fully transparent, so the first showSortView fades it in from
        // zero.
        mMaskView.setVisibility(View.GONE);
        mMaskView.setAlpha(0);
        // sortTypeChangeListener is set by the instance initializer below, which runs when the
        // activity object is constructed, so it is already non-null here.
        mSortView.setSortTypeChangeListener(sortTypeChangeListener);
        // Each arrow tap flips the panel state, then animates the panel to match it.
        mArrowIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                isShowSortView = !isShowSortView;
                showOrHideSortView();
            }
        });
    }
    /**
     * Current sort order, starting at DATE with isSortAscending false. Every fill of a list,
     * whether from the cache or a task result, sorts with these values, so all tabs share one
     * order.
     */
    private MusicComparator.SortType mSortType = MusicComparator.SortType.DATE;
    private boolean isSortAscending;
    /**
     * Sorts all four lists on the UI thread, which the adapters read, then refreshes every adapter.
     */
    private void sortAndRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MusicComparator().compare(musicList,mSortType,isSortAscending);
                new MusicComparator().compare(downloadList,mSortType,isSortAscending);
                new MusicComparator().compare(recordList,mSortType,isSortAscending);
                new MusicComparator().compare(cropMusicList,mSortType,isSortAscending);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectMusicAdapter.notifyDataSetChanged();
                        downloadAdapter.notifyDataSetChanged();
                        recordAdapter.notifyDataSetChanged();
                        selectMusicCropAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
    {
        // Acts only when the type or the direction differs from the current one. Choosing the same
        // option again leaves the panel open and the lists untouched.
        sortTypeChangeListener = new SortListView.SortTypeChangeListener() {
            @Override
            public void sortTypeChange(MusicComparator.SortType sortType, boolean ascending) {
                if (mSortType != sortType || isSortAscending != ascending) {
                    mSortType = sortType;
                    isSortAscending = ascending;
                    sortAndRefresh();
                    isShowSortView = false;
                    hideSortView();
                }
            }
        };
    }
    // 显示/隐藏选择排序的View
    private boolean isShowSortView = false;
    /**
     * Follows isShowSortView, which callers set before the call.
     */
    private void showOrHideSortView() {
        if (isShowSortView) {
            showSortView();
        } else {
            hideSortView();
        }
    }
    // 显示内容
    private void showSortView() {
        // Slides the panel to its resting position and makes the mask visible before fading it in,
        // so the fade can be seen.
        mSortView.animate().translationY(0);
        mMaskView.setVisibility(View.VISIBLE);
        mMaskView.animate().alpha(1).withEndAction(new Runnable() {
            @Override
            public void run() {
                mMaskView.setVisibility(View.VISIBLE);
            }
        });
    }

    // 隐藏排序筛选的View
    private void hideSortView() {
        // Slides the panel back by the sort_view_translationY dimension. The mask is set to GONE
        // only after its fade-out ends, so it does not vanish mid-fade.
        float translationY = getResources().getDimension(R.dimen.sort_view_translationY);
        mSortView.animate().translationY(translationY);
        mMaskView.animate().alpha(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                mMaskView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * True whenever no disk search is running. The walk's filter, the text watcher and
     * onPostExecute all read or write it, and setting it to true is how a walk is halted.
     */
    private boolean scanStopped = true;
    /**
     * The tab row is hidden only when a new search starts.
     */
    private void scanningClick() {
        if (scanStopped) {
            if (pointLayout.getVisibility() == View.VISIBLE) {
                pointLayout.setVisibility(View.GONE);
            }
            startScanning();
        } else {
            stopScanning();

        }
    }

    /**
     * Starts a disk-wide search for searchStr. A null or empty term only shows a toast and changes
     * nothing else.
     */
    private void startScanning() {
        if (searchStr == null) {
            Toast.makeText(this, getString(R.string.search_no_null), Toast.LENGTH_LONG).show();
            return;
        }
        if ("".equals(searchStr)) {
            Toast.makeText(this, getString(R.string.search_no_null), Toast.LENGTH_LONG).show();
            return;
        }
        // The result list is cleared before the new task is assigned. Runnables posted by an older
        // walk check the task identity on the UI thread after this method has replaced the field,
        // so they can't refill the list.
        scanningMusics.clear();
        // Hides the current tab's list so the results panel takes its place; filterData's empty
        // branch shows it again.
        switch (selectType){
            case AUDIO:
                if (audioLayout != null ){
                    audioLayout.setVisibility(View.GONE);
                }

                break;
            case DOWNLOAD:
                if (downloadLayout != null ){
                    downloadLayout.setVisibility(View.GONE);
                }

                break;
            case RECORD:
                if (recordLayout != null ){
                    recordLayout.setVisibility(View.GONE);
                }

                break;
            case CUR:
                if (curLayout != null){
                    curLayout.setVisibility(View.GONE);
                }

                break;
        }

        // Must be false before the task starts, or the walk's filter would reject every entry at
        // once.
        scanStopped = false;
        scanningText.setText(getString(R.string.stop));
        SoftHideKeyBoardUtil.closeSoftKeyboard(editText, this);
        scanningLayout.setVisibility(View.VISIBLE);
        // A local root for this walk, separate from the externalRootDir field, with the same
        // fallback to the files directory.
        String externalRootDir = "";
        try {
            externalRootDir = Environment.getExternalStorageDirectory().getPath();
        }catch (Exception e){
            e.printStackTrace();
            externalRootDir = getFilesDir().getPath();
        }
        if (searchNomerLayout.getVisibility() == View.VISIBLE) {
            searchNomerLayout.setVisibility(View.GONE);
        }
        // The field is assigned before execute, so the new walk passes its own identity check and
        // any older walk sees that it has been replaced.
        scanningAnsyTask = new ScanningAnsyTask();
        scanningAnsyTask.execute(externalRootDir);
    }

    /**
     * Halting relies on scanStopped, which the walk's filter checks for each entry. The button
     * label goes back to the start text.
     */
    private void stopScanning() {
        scanStopped = true;

        scanningText.setText(getString(R.string.scanning));
        if (scanningAnsyTask != null) {
            scanningAnsyTask.onCancelled();
        }

    }

    // 查询专辑封面路径，查不到时返回null
    private String getAlbumImage(Context context, int albumId) {
        String albumArt = "";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://media/external/audio/albums/" + albumId), new String[]{"album_art"}, null, null, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                albumArt = cursor.getString(0);
            }
        } catch (Exception e) {
            // 查询失败时按无封面处理
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return albumArt != null && !TextUtils.isEmpty(albumArt) ? albumArt : null;
    }

    /** The search running now; a walk that a newer search has replaced stops and adds nothing. */
    private volatile ScanningAnsyTask scanningAnsyTask;

    /**
     * Walks storage recursively for audio files whose names contain searchStr, doing all the work
     * inside a FileFilter. Durations are read on the background thread, and hits are added on the
     * UI thread through the handler.
     */
    public class ScanningAnsyTask extends AsyncTask<String, String, List<Music>> {
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected List<Music> doInBackground(String... strings) {
            // The root path comes from startScanning. The task returns the shared scanningMusics
            // list, which the walk fills only through handler posts.
            File file = new File(strings[0]);
            getAudioFiles(scanningMusics, file);
            return scanningMusics;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled(List<Music> list) {
            super.onCancelled(list);
        }

        @Override
        protected void onPostExecute(List<Music> musicList) {
            super.onPostExecute(musicList);
            // A walk that a newer search has replaced leaves the screen to that search.
            if (scanningAnsyTask != this) {
                return;
            }
            // Resets the scan button and the path line. The runnables posted during the walk were
            // queued on the main looper before this callback, so the size check below counts every
            // hit.
            scanStopped = true;
            scanningText.setText(getString(R.string.scanning));
            scanningPath.setText("");
            if (scanningMusics.size() == 0) {
                searchNomerLayout.setVisibility(View.VISIBLE);

                String str = "没有找到“" + searchStr + "”相关的音乐";

                span = new SpannableString(str);
                searchNomerText.setText("");
                // The span starts at index 4 because the fixed text before the term is five
                // characters long, ending with the opening quotation mark. The end 6 + length
                // stops just after the closing mark. For the term ab, the span runs from 4 to 8
                // and covers the quoted term.
                span.setSpan(new StyleSpan(Typeface.BOLD), 4, 6 + searchStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 4, 6 + searchStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchNomerText.append(span);

            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Recursion happens inside accept, so descent follows the listFiles order. The array
         * listFiles builds is discarded: return values only decide what goes into it, and hits
         * reach the UI through the handler.
         */
        private List<Music> getAudioFiles(final List<Music> list, File file) {
            file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // scanStopped is true whenever no disk search is running.
                    // Returning false for every entry is how a search is halted, as is a newer
                    // search replacing this one. Descent only happens from inside this filter, so
                    // once halted, each pending listFiles call rejects its remaining entries
                    // without recursing.
                    if (scanStopped || scanningAnsyTask != ScanningAnsyTask.this) {
                        return false;
                    }
                    // Only names with a dot are checked as audio, and only names without one are
                    // tried as directories. So a folder whose name contains a dot is never
                    // entered.
                    String name = file.getName();
                    int i = name.lastIndexOf('.');
                    if (i != -1) {
                        // The name must contain searchStr exactly, case-sensitively, unlike
                        // filterData. searchStr is read on the walk thread, and the watcher leaves
                        // it unchanged while a walk runs.
                        if (name.contains(searchStr)) {
                            name = name.substring(i);
                            // The text after the last dot is compared case-insensitively with
                            // twelve audio extensions. For example, Song.MP3 passes if its name
                            // contains the term.
                            if (name.equalsIgnoreCase(".mp3") || name.equalsIgnoreCase(".wav") || name.equalsIgnoreCase(".3gpp")
                                    || name.equalsIgnoreCase(".3gp") || name.equalsIgnoreCase(".aac") || name.equalsIgnoreCase(".amr")
                                    || name.equalsIgnoreCase(".m4a") || name.equalsIgnoreCase(".ogg") || name.equalsIgnoreCase(".flac")
                                    || name.equalsIgnoreCase(".wma") || name.equalsIgnoreCase(".ncm") || name.equalsIgnoreCase(".ape")) {
                                Music music = new Music();
                                music.setFileName(file.getName());
                                music.setFilePath(file.getAbsolutePath());
                                music.setDateModify(file.lastModified());
                                music.setSize(file.length());

                                // Duration comes from the file's metadata on the walk thread. A
                                // missing or unparsable value is logged, and the hit is kept only
                                // if getDuration() is positive.
                                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                try {
                                    mmr.setDataSource(music.getFilePath());
                                    String value = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                    music.setDuration(Long.valueOf(value));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        // release sits in finally, so the retriever is freed even
                                        // when setDataSource throws.
                                        mmr.release();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Hits without a positive duration are dropped.
                                if (music.getDuration() > 0) {
                                    // The hit is marked and added on the UI thread, which reads
                                    // both lists, unless a newer search has replaced this walk.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (scanningAnsyTask != ScanningAnsyTask.this) {
                                                return;
                                            }
                                            // Selection is checked on the UI thread as well, so a
                                            // file already picked in a tab shows as picked here.
                                            for (Music music1 : selectMusicList) {
                                                if (StringUtils.equals(music.getFilePath(), music1.getFilePath())) {
                                                    music.setSelected(true);
                                                }
                                            }
                                            scanningMusics.add(music);
                                        }
                                    });
                                    // what 1 asks the handler to refresh the results adapter. It
                                    // is queued after the post above, so the new hit is already in
                                    // the list when the refresh runs.
                                    Message message = new Message();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                }
                            }
                        }
                        // Dotted names return true whether or not they matched; the value only
                        // affects the discarded array.
                        return true;
                    } else {
                        if (file.isDirectory()) {
                            // what 0 carries the directory path under the msg key, so the results
                            // panel can show where the walk is.
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            msg.what = 0;
                            bundle.putString("msg", file.getPath());
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                            // Descends into the subdirectory on the walk thread before this
                            // entry's accept returns.
                            getAudioFiles(list, file);
                        }
                    }
                    return false;
                }
            });
            return list;
        }
    }

    /**
     * Created on the main thread when the activity is constructed, so it uses the main looper; the
     * walk thread reaches the views only through it. what 0 updates the path line, and what 1
     * refreshes the results list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    String path = bundle.get("msg").toString();
                    scanningPath.setText(path);
                    break;
                case 1:
                    scanningAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * One player serves all lists. Each newly picked file resets it, so only the latest pick
     * plays, and onDestroy pauses it.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Filters the current tab by a case-insensitive substring of the file name, or gives back its
     * full list when the text is empty. The text watcher calls it on every edit.
     */
    public void filterData(String filterStr) {

        if (filterStr.length() > 0) {
            // searchMusicArr is shared by all tabs and cleared first, so it only ever holds hits
            // for the current tab.
            searchMusicArr.clear();

            switch (selectType){
                case AUDIO:
                    for (int i = 0; i < musicList.size(); i++) {
                        Music music = musicList.get(i);

                        // Both sides are upper-cased, so typing ab matches MyAB.mp3; any position
                        // in the name counts.
                        if (music.getFileName().toUpperCase().indexOf(filterStr.toUpperCase()) != -1) {
                            searchMusicArr.add(music);

                        }
                    }
                    if (selectMusicAdapter != null){
                        selectMusicAdapter.notifyData(searchMusicArr);
                    }

                    break;
                case DOWNLOAD:
                    for (int i = 0; i < downloadList.size(); i++) {
                        Music music = downloadList.get(i);

                        if (music.getFileName().toUpperCase().indexOf(filterStr.toUpperCase()) != -1) {
                            searchMusicArr.add(music);
                        }
                    }
                    if (downloadAdapter != null){
                        downloadAdapter.notifyData(searchMusicArr);
                    }

                    break;
                case RECORD:
                    for (Music music: recordList){
                        if (music.getFileName().toUpperCase().indexOf(filterStr.toUpperCase()) != -1) {
                            searchMusicArr.add(music);
                        }
                    }
                    if (recordAdapter != null){
                        recordAdapter.notifyData(searchMusicArr);
                    }

                    break;
                case CUR:
                    for (int i = 0; i < cropMusicList.size(); i++) {
                        Music music = cropMusicList.get(i);

                        if (music.getFileName().toUpperCase().indexOf(filterStr.toUpperCase()) != -1) {
                            searchMusicArr.add(music);
                        }
                    }
                    if (selectMusicCropAdapter != null){
                        selectMusicCropAdapter.notifyData(searchMusicArr);
                    }

                    break;
            }



        } else {
            // Empty text: hide the no-results notice, show the tab's layout again (startScanning
            // hides it), recompute the flags from selectMusicList and give the adapter its full
            // list.
            if (searchNomerLayout.getVisibility() == View.VISIBLE) {
                searchNomerLayout.setVisibility(View.GONE);
            }
            switch (selectType){
                case AUDIO:
                    if (selectMusicAdapter != null ){
                        audioLayout.setVisibility(View.VISIBLE);
                        for (Music music: musicList){
                            boolean isSelect = false;
                            for (Music music2 : selectMusicList){
                                if (StringUtils.equals(music.getFilePath(),music2.getFilePath())) {
                                    isSelect = true;

                                }
                            }
                            music.setSelected(isSelect);
                        }
                        selectMusicAdapter.notifyData(musicList);
                    }
                    break;
                case DOWNLOAD:
                    if (downloadAdapter != null ){
                        downloadLayout.setVisibility(View.VISIBLE);
                        for (Music music : downloadList) {
                            boolean isSelect = false;
                            for (Music music2 : selectMusicList) {
                                if (StringUtils.equals(music.getFilePath(), music2.getFilePath())) {
                                    isSelect = true;
                                }
                            }
                            music.setSelected(isSelect);
                        }

                        downloadAdapter.notifyData(downloadList);
                    }

                    break;
                case RECORD:
                    if (recordAdapter != null ){
                        recordLayout.setVisibility(View.VISIBLE);
                        for (Music music : recordList) {
                            boolean isSelect = false;
                            for (Music music2 : selectMusicList) {
                                if (StringUtils.equals(music.getFilePath(), music2.getFilePath())) {
                                    isSelect = true;
                                }
                            }
                            music.setSelected(isSelect);
                        }

                        recordAdapter.notifyData(recordList);
                    }

                    break;
                case CUR:
                    if (selectMusicCropAdapter != null){
                        curLayout.setVisibility(View.VISIBLE);
                        for (Music music : cropMusicList) {
                            boolean isSelect = false;
                            for (Music music2 : selectMusicList) {
                                if (StringUtils.equals(music.getFilePath(), music2.getFilePath())) {
                                    isSelect = true;
                                }
                            }
                            music.setSelected(isSelect);
                        }

                        selectMusicCropAdapter.notifyData(cropMusicList);
                    }

                    break;
            }

        }
    }

    /**
     * Storage root set in onCreate; audioFormat builds output paths under it.
     */
    private String externalRootDir = "";
    /**
     * Converts the entry at position in selectMusicList to the given suffix with EditMusic,
     * writing into the voice-txt folder. Success and failure both advance cropIndex and call this
     * method for the next file, so files convert one at a time in pick order. After a success on
     * the last file the activity finishes; after a failure on it, only the dialog closes.
     */
    private void audioFormat(int position, String suffix){
        Music music = selectMusicList.get(position);
        // One dialog spans the whole chain, so its maximum and content are reset for each file.
        progressDialog.setMaxProgress((int) music.getDuration());
        Log.v("=====ffmpeg===","duration"+(int)(music.getDuration() / 1000));
        progressDialog.setContent(FileUtil.getFileNameNoEx(music.getFileName())+ getString(R.string.change) + suffix + getString(R.string.form));
        // The output name is the source name without its extension, then @, the form_change text,
        // a dot and the suffix. If that name exists, a counter goes before the @ and counts up
        // from 1 until a free name is found. For example, song.wav becomes song@…, then song1@…,
        // then song2@….
        outPath = externalRootDir + "/media/audio/voice-txt/" + FileUtil.getFileNameNoEx(music.getFileName()) +"@"+ getString(R.string.form_change) + "."+suffix;
        int index = 1;
        while (FileUtil.fileIsExists(outPath)){
            outPath = externalRootDir + "/media/audio/voice-txt/" + FileUtil.getFileNameNoEx(music.getFileName())+index +"@"+ getString(R.string.form_change) + "."+suffix;
            index++;
        }
        // Recorded before the conversion starts, so a cancel also passes this output to
        // cancelAudioFormat.
        outMusicPathList.add(outPath);
        Log.v("=====ffmpeg===","outpath====="+outPath);
        editMusic = new EditMusic.Builder().context(this).enterMusicPath(music.getFilePath()).outPutMusicPath(outPath).build();
        editMusic.setFormatListener(new EditMusic.FormatListener() {
            @Override
            public void onStart() {
                Log.v("=====ffmpeg===","onStart");
            }

            @Override
            public void onProgress(String message) {
                // The converter reports progress as text lines, and only lines holding time= are
                // used. The 11 characters after the marker are the timestamp: time=00:01:23.45
                // yields 00:01:23.45, which is 83 seconds.
                if(TextUtils.isEmpty(message)) return;
                int time_index = message.indexOf("time=");
                if (time_index == -1) return;
                int markerLength = 5;
                String timeStr = message.substring(time_index+markerLength,time_index+markerLength+11);
                int progress = timeToSeconds(timeStr);

                progressDialog.setProgress(progress);

            }

            @Override
            public void onSuccess(String message) {
                Log.v("=====ffmpeg===","Success");
                // cropIndex is advanced before the check, so after the last file it equals the
                // list size and the chain ends.
                cropIndex++;
                if (cropIndex < selectMusicList.size()){
                    audioFormat(cropIndex,suffix);
                }
                // After the last file, the dialog closes, the converter is killed and the screen
                // finishes.
                if (cropIndex == selectMusicList.size()){
                    progressDialog.dismiss();
                    editMusic.killAudioFormat();
                    finish();
                }
            }

            @Override
            public void onFailure(String message) {
                Log.v("=====ffmpeg===","onFailure" + message);
                // A failure shows a toast and the chain moves on to the next file. After the last
                // file, the dialog closes but the screen stays open.
                Toast.makeText(TransliterationMusicActivity.this,getString(R.string.form_change_error),Toast.LENGTH_SHORT).show();
                cropIndex++;
                if (cropIndex < selectMusicList.size()){
                    audioFormat(cropIndex,suffix);
                }
                if (cropIndex == selectMusicList.size()){
                    progressDialog.dismiss();
                    editMusic.killAudioFormat();

                }
            }

            @Override
            public void onFinish() {
                Log.v("=====ffmpeg===","onFinish" + cropIndex + "=====" + selectMusicList.size());

            }
        });
        // Starts the conversion; the listener set above receives its progress and outcome.
        editMusic.audioFormatWithSuffix(this,suffix);
    }

    /**
     * Turns an h:m:s timestamp into whole seconds. Hours and minutes are parsed as ints and
     * seconds as a float, and the compound += truncates. So 00:01:23.45 gives 0 + 60 + 23.45,
     * truncated to 83. A non-numeric part is logged, and the seconds counted so far are returned.
     */
    private int timeToSeconds(String time){
        int timeCount = 0;
        String[] time1 = time.split(":");
        try {
            if (time.length() > 0) {
                timeCount += Integer.parseInt(time1[0]) * 3600;
                if (time.length() > 1) {
                    timeCount += Integer.parseInt(time1[1]) * 60;
                    if (time.length() > 2) {

                        timeCount += Float.parseFloat(time1[2]);
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return timeCount;
    }

    /**
     * Reused for the no-results message built in ScanningAnsyTask.onPostExecute.
     */
    private SpannableString span;

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        super.onDestroy();
    }

    /**
     * Toggles a row's pick and plays a newly picked file, then redraws just that row. Rows without
     * a positive duration can't be picked and show a toast instead.
     */
    private void playItemMusic(Music music,int position,SelectType selectType){
        if (music != null && music.getDuration() > 0) {
            if (music.isSelected()) {
                music.setSelected(false);
                Music removeItem = null;
                // The picked copy is found by path, because it may be a different Music object for
                // the same file.
                for (Music music1 : selectMusicList) {
                    if (StringUtils.equals(music.getFilePath(), music1.getFilePath())) {
                        removeItem = music1;
                    }
                }
                if (removeItem != null) {
                    selectMusicList.remove(removeItem);
                }
                // Pauses only when the deselected file is the one last given to the player.
                if (playMusic != null && music.getFilePath().equals(playMusic.getFilePath())) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                }
            } else {
                music.setSelected(true);
                selectMusicList.add(music);

                try {
                    mediaPlayer.reset();
                    File f = new File(music.getFilePath());
                    FileInputStream fileInputStream = new FileInputStream(f);
                    mediaPlayer.setDataSource(fileInputStream.getFD());
                    fileInputStream.close();
                    // playMusic is set before prepare, so an immediate deselect of this file can
                    // match it.
                    playMusic = music;
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {

                            mp.start();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The selectType parameter shadows the field, so the redraw goes to the adapter of the
            // list that was tapped, not necessarily the current tab.
            switch (selectType){
                case AUDIO:
                    selectMusicAdapter.notifyItemChanged(position);
                    break;
                case DOWNLOAD:
                    downloadAdapter.notifyItemChanged(position);
                    break;
                case RECORD:
                    recordAdapter.notifyItemChanged(position);
                    break;
                case CUR:
                    selectMusicCropAdapter.notifyItemChanged(position);
                    break;
            }
        }else {
            Toast.makeText(this,getString(R.string.not_form),Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Path the current conversion writes to; audioFormat replaces it for each file.
     */
    String outPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the download result comes back OK, the media list is emptied, the media tab shown
        // and MediaStore queried again. The task appends to musicList, so clearing first keeps
        // rows from appearing twice.
        if (requestCode == REQUEST_DOWN && resultCode == RESULT_OK){
            musicList.clear();
            mediaText.callOnClick();
            /**
             * MediaStore 选择语音
             */
            new ScannerAnsyTask().execute();

        }
    }

    /**
     * Media tab rows, shared by reference with selectMusicAdapter and filled by
     * ScannerAnsyTask.onPostExecute.
     */
    private List<Music> musicList = new ArrayList<Music>();
    /**
     * Current search term. The text watcher sets it; startScanning and the disk walk's filter read
     * it.
     */
    private String searchStr;
    /**
     * Columns read from MediaStore for each audio row. Each one the task reads must be listed
     * here, because the task looks them up with getColumnIndexOrThrow.
     */
    private String[] projection = new String[]{
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.SIZE
    };

    /**
     * Queries MediaStore's external audio table off the UI thread and builds a Music for each row.
     * Only rows whose path is set, exists on disk and has a positive duration are kept.
     */
    public class ScannerAnsyTask extends AsyncTask<Void, Integer, List<Music>> {
        @Override
        protected List<Music> doInBackground(Void... voids) {
            // Rows are collected in a local list on the worker thread; musicList is touched only
            // in onPostExecute.
            List<Music> musics = new ArrayList<>();
            ContentResolver resolver = App.getContext().getContentResolver();

            // Rows come sorted by display name descending. onPostExecute adds them to musicList on
            // the UI thread and re-sorts them with the user's chosen order.
            Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.Media.DISPLAY_NAME + " desc", null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Music music = new Music();
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    long id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                    long date_modify = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));

                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));


                    music.setArtist(artist);
                    music.setFileName(displayName);
                    music.setFilePath(data);
                    music.setDuration(duration);

                    music.setDateModify(date_modify);

                    music.setSize(size);
                    // The album art URI is the album id appended to the albumart content URI,
                    // built without checking whether the art exists.
                    long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));//专辑id

                    Uri albumArtUri = ContentUris.withAppendedId(
                            Uri.parse("content://media/external/audio/albumart"), albumId);//通过专辑id得到专辑art的地址
                    music.setID(id);
                    music.setAlbumUri(albumArtUri);

                    // Rows failing any of the three checks are skipped. Kept rows are marked if
                    // their path is already picked, such as the file passed in edit mode.
                    if (music.getFilePath() != null && new File(music.getFilePath()).exists() && music.getDuration() > 0) {
                        for (Music music1 : selectMusicList) {
                            if (StringUtils.equals(music.getFilePath(), music1.getFilePath())) {
                                music.setSelected(true);
                            }
                        }

                        musics.add(music);
                    }


                }
                cursor.close();


            }
            return musics;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(List<Music> musicList) {
            super.onPostExecute(musicList);
            if (loadView != null) {
                loadView.setVisibility(View.GONE);

            }

            // Results are appended, not swapped in, because the adapter holds this same musicList
            // object.
            TransliterationMusicActivity.this.musicList.addAll(musicList);
            new MusicComparator().compare(TransliterationMusicActivity.this.musicList,mSortType,isSortAscending);
            selectMusicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Walks each download folder named by SelectMusicManager recursively for audio files with a
     * non-zero size, then caches the result in the manager.
     */
    public class DownloadMusicAnsyTask extends AsyncTask<Void, Integer, List<Music>> {
        @Override
        protected List<Music> doInBackground(Void... voids) {
            List<Music> musics = new ArrayList<>();
            String externalRootDir = "";
            try {
                externalRootDir = Environment.getExternalStorageDirectory().getPath();
            }catch (Exception e){
                e.printStackTrace();
                externalRootDir = getFilesDir().getPath();
            }
            // Each folder path from SelectMusicManager is scanned only if it exists. Hits from all
            // seven folders are gathered in this order and added to downloadList on the UI thread.
            String path = externalRootDir + selectMusicManager.downloadPath_1;
            boolean isExists = FileUtil.fileIsExists(path);
            if (isExists) {
                File file = new File(path);
                getAudioFiles(musics, file);
            }
            String path2 = externalRootDir + selectMusicManager.downloadPath_2;
            isExists = FileUtil.fileIsExists(path2);
            if (isExists) {
                File file = new File(path2);
                getAudioFiles(musics, file);
            }
            String path3 = externalRootDir + selectMusicManager.downloadPath_3;
            isExists = FileUtil.fileIsExists(path3);
            if (isExists) {
                File file = new File(path3);
                getAudioFiles(musics, file);
            }
            String path4 = externalRootDir + selectMusicManager.downloadPath_4;
            isExists = FileUtil.fileIsExists(path4);
            if (isExists) {
                File file = new File(path4);
                getAudioFiles(musics, file);
            }

            String path5 = externalRootDir + selectMusicManager.downloadPath_5;
            isExists = FileUtil.fileIsExists(path5);
            if (isExists) {
                File file = new File(path5);
                getAudioFiles(musics, file);
            }

            String path6 = externalRootDir + selectMusicManager.downloadPath_6;
            isExists = FileUtil.fileIsExists(path6);
            if (isExists) {
                File file = new File(path6);
                getAudioFiles(musics, file);
            }

            String path7 = externalRootDir + selectMusicManager.downloadPath_7;
            isExists = FileUtil.fileIsExists(path7);
            if (isExists) {
                File file = new File(path7);
                getAudioFiles(musics, file);
            }
            return musics;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(List<Music> musicList) {
            super.onPostExecute(musicList);
            if (downLoadView != null) {
                downLoadView.setVisibility(View.GONE);

            }
            // Runs on the UI thread, so downloadList, which the adapter reads, changes only here.
            downloadList.addAll(musicList);
            new MusicComparator().compare(TransliterationMusicActivity.this.downloadList,mSortType,isSortAscending);
            // Cached so the download tab's first visit on a later screen copies this list instead
            // of walking the folders again.
            selectMusicManager.setDownList(downloadList);
            downloadAdapter.notifyDataSetChanged();
        }

        /**
         * The same filter-driven walk as the disk search, but with no name term and no halt check.
         * Hits go straight into the task's local list on the walk thread, and only size is read,
         * not duration.
         */
        private List<Music> getAudioFiles(final List<Music> list, File file) {
            file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    String name = file.getName();
                    int i = name.lastIndexOf('.');
                    if (i != -1) {
                        name = name.substring(i);
                        if (name.equalsIgnoreCase(".mp3") || name.equalsIgnoreCase(".wav") || name.equalsIgnoreCase(".3gpp")
                                || name.equalsIgnoreCase(".3gp") || name.equalsIgnoreCase(".aac") || name.equalsIgnoreCase(".amr")
                                || name.equalsIgnoreCase(".m4a") || name.equalsIgnoreCase(".ogg") || name.equalsIgnoreCase(".flac")
                                || name.equalsIgnoreCase(".wma") || name.equalsIgnoreCase(".ncm") || name.equalsIgnoreCase(".ape")) {

                            Music music = new Music();
                            music.setFileName(file.getName());
                            music.setFilePath(file.getAbsolutePath());
                            music.setDateModify(file.lastModified());
                            music.setSize(file.length());
                            Log.i("tga", "name:   " + file.getAbsolutePath());
                            // Empty files are skipped. Flags are set from selectMusicList as read
                            // on the walk thread.
                            if (music.getSize() > 0) {
                                for (Music music1 : selectMusicList) {
                                    if (StringUtils.equals(music.getFilePath(), music1.getFilePath())) {
                                        music.setSelected(true);
                                    }
                                }
                                list.add(music);
                            }


                            return true;
                        }
                    } else {
                        // As in the disk search, only names without a dot are tried as
                        // directories.
                        if (file.isDirectory())
                            getAudioFiles(list, file);
                    }
                    return false;
                }
            });
            return list;
        }


    }


    /**
     * The same walk as the download task, over the four recording folders named by
     * SelectMusicManager; the result is cached afterwards with setRecordList.
     */
    public class RecordMusicAnsyTask extends AsyncTask<Void, Integer, List<Music>> {
        @Override
        protected List<Music> doInBackground(Void... voids) {
            List<Music> musics = new ArrayList<>();
            String externalRootDir = "";
            try {
                externalRootDir = Environment.getExternalStorageDirectory().getPath();
            }catch (Exception e){
                e.printStackTrace();
                externalRootDir = getFilesDir().getPath();
            }
            // Each folder path from SelectMusicManager is scanned only if it exists, and hits are
            // gathered and added to recordList on the UI thread.
            String path = externalRootDir + selectMusicManager.recordPath_1;
            boolean isExists = FileUtil.fileIsExists(path);
            if (isExists) {
                File file = new File(path);
                getAudioFiles(musics, file);
            }
            String path2 = externalRootDir + selectMusicManager.recordPath_2;
            isExists = FileUtil.fileIsExists(path2);
            if (isExists) {
                File file = new File(path2);
                getAudioFiles(musics, file);
            }
            String path3 = externalRootDir + selectMusicManager.recordPath_3;
            isExists = FileUtil.fileIsExists(path3);
            if (isExists) {
                File file = new File(path3);
                getAudioFiles(musics, file);
            }
            String path4 = externalRootDir + selectMusicManager.recordPath_4;
            isExists = FileUtil.fileIsExists(path4);
            if (isExists) {
                File file = new File(path4);
                getAudioFiles(musics, file);
            }

            return musics;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(List<Music> musicList) {
            super.onPostExecute(musicList);
            if (recordLoadView != null) {
                recordLoadView.setVisibility(View.GONE);

            }
            recordList.addAll(musicList);
            new MusicComparator().compare(TransliterationMusicActivity.this.recordList,mSortType,isSortAscending);
            // Cached for the recording tab's first visit on later screens.
            selectMusicManager.setRecordList(recordList);
            recordAdapter.notifyDataSetChanged();
        }

        /**
         * Same filter as the download task's: twelve extensions, non-zero size, and directories
         * only when the name has no dot.
         */
        private List<Music> getAudioFiles(final List<Music> list, File file) {
            file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    String name = file.getName();
                    int i = name.lastIndexOf('.');
                    if (i != -1) {
                        name = name.substring(i);
                        if (name.equalsIgnoreCase(".mp3") || name.equalsIgnoreCase(".wav") || name.equalsIgnoreCase(".3gpp")
                                || name.equalsIgnoreCase(".3gp") || name.equalsIgnoreCase(".aac") || name.equalsIgnoreCase(".amr")
                                || name.equalsIgnoreCase(".m4a") || name.equalsIgnoreCase(".ogg") || name.equalsIgnoreCase(".flac")
                                || name.equalsIgnoreCase(".wma") || name.equalsIgnoreCase(".ncm") || name.equalsIgnoreCase(".ape")) {

                            Music music = new Music();
                            music.setFileName(file.getName());
                            music.setFilePath(file.getAbsolutePath());
                            music.setDateModify(file.lastModified());
                            music.setSize(file.length());
                            Log.i("tga", "name:   " + file.getAbsolutePath());
                            if (music.getSize() > 0) {
                                for (Music music1 : selectMusicList) {
                                    if (StringUtils.equals(music.getFilePath(), music1.getFilePath())) {
                                        music.setSelected(true);
                                    }
                                }
                                list.add(music);
                            }
                            return true;
                        }
                    } else {
                        if (file.isDirectory())
                            getAudioFiles(list, file);
                    }
                    return false;
                }
            });
            return list;
        }


    }
    /**
     * Lists the output folder that audioFormat writes into, recursively, for the output tab, and
     * caches the result with setCurList.
     */
    public class CurGetMusicAnsyTask extends AsyncTask<Void, Integer, List<Music>> {
        @Override
        protected List<Music> doInBackground(Void... voids) {
            List<Music> musics = new ArrayList<>();
            String externalRootDir = "";
            try {
                externalRootDir = Environment.getExternalStorageDirectory().getPath();
            }catch (Exception e){
                e.printStackTrace();
                externalRootDir = getFilesDir().getPath();
            }
            // onCreate creates this folder if it is missing, before any tab can start this task.
            String path = externalRootDir + "/media/audio/voice-txt";
            File file = new File(path);
            getAudioFiles(musics, file);

            return musics;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(List<Music> musicList) {
            super.onPostExecute(musicList);
            if (curLoadView != null) {
                curLoadView.setVisibility(View.GONE);

            }
            cropMusicList.addAll(musicList);
            new MusicComparator().compare(TransliterationMusicActivity.this.cropMusicList,mSortType,isSortAscending);
            // Cached in the manager, so later screens copy it on the output tab's first visit.
            selectMusicManager.setCurList(cropMusicList);
            selectMusicCropAdapter.notifyDataSetChanged();
        }

        /**
         * Same filter as the other folder tasks, run on the output folder.
         */
        private List<Music> getAudioFiles(final List<Music> list, File file) {
            file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    String name = file.getName();
                    int i = name.lastIndexOf('.');
                    if (i != -1) {
                        name = name.substring(i);
                        if (name.equalsIgnoreCase(".mp3") || name.equalsIgnoreCase(".wav") || name.equalsIgnoreCase(".3gpp")
                                || name.equalsIgnoreCase(".3gp") || name.equalsIgnoreCase(".aac") || name.equalsIgnoreCase(".amr")
                                || name.equalsIgnoreCase(".m4a") || name.equalsIgnoreCase(".ogg") || name.equalsIgnoreCase(".flac")
                                || name.equalsIgnoreCase(".wma") || name.equalsIgnoreCase(".ncm") || name.equalsIgnoreCase(".ape")) {

                            Music music = new Music();
                            music.setFileName(file.getName());
                            music.setFilePath(file.getAbsolutePath());
                            music.setDateModify(file.lastModified());
                            music.setSize(file.length());
                            Log.i("tga", "name:   " + file.getAbsolutePath());
                            if (music.getSize() > 0) {
                                for (Music music1 : selectMusicList) {
                                    if (StringUtils.equals(music.getFilePath(), music1.getFilePath())) {
                                        music.setSelected(true);
                                    }
                                }
                                list.add(music);
                            }
                            return true;
                        }
                    } else {
                        if (file.isDirectory())
                            getAudioFiles(list, file);
                    }
                    return false;
                }
            });
            return list;
        }


    }
}
