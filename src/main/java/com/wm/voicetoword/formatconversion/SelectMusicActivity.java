/*
 * Lets the user pick audio files from four tabs and converts the picked files, one after another,
 * to a chosen format. The tabs are the MediaStore library, fixed download folders, fixed recording
 * folders, and the app's own output folder. Each tab is a RecyclerView over its own list. That
 * list is filled once, either by a background task or by copying the SelectMusicManager cache.
 * Picks from every tab and from the storage scan go into one shared selectMusicList, matched by
 * file path. A search box filters the current tab in memory, while the scan button walks external
 * storage on a background thread and posts hits to a main-thread Handler. The convert button opens
 * FormatDialog, after which audioFormat converts selectMusicList in order through EditMusic,
 * advancing cropIndex on each success or failure and closing the activity after the last file
 * succeeds.
 */
package com.wm.voicetoword.formatconversion;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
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
import com.wm.voicetoword.utils.FileUtil;
import com.wm.voicetoword.utils.SelectMusicManager;
import com.wm.voicetoword.utils.SoftHideKeyBoardUtil;
import com.wm.voicetoword.utils.ToolbarUtils;
import com.wm.voicetoword.views.SortListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelectMusicActivity extends AppCompatActivity {
    /**
     * MediaStore results for the audio tab. They are appended in ScannerAnsyTask.onPostExecute and
     * emptied in onActivityResult, and this list goes back into the audio adapter whenever the
     * search is cleared.
     */
    private List<Music> musicList = new ArrayList<>();
    private RecyclerView selectMusicRecycler, downloadRecycler, recordRecycler, selectMusicCropRecycler;
    /**
     * Each adapter is built over one of the list fields, so an in-place add or sort followed by a
     * notify call is how a tab refreshes. notifyData hands an adapter a different list, such as
     * search hits.
     */
    private SelectMusicAdapter selectMusicAdapter, downloadAdapter, recordAdapter, selectMusicCropAdapter;
    private List<Music> downloadList = new ArrayList<>();
    private List<Music> recordList = new ArrayList<>();
    /**
     * Audio files found in the app's own output folder, the same folder audioFormat writes its
     * results to.
     */
    private List<Music> cropMusicList = new ArrayList<>();
    /**
     * One buffer for search hits, shared by all tabs. filterData clears and refills it for
     * whichever tab is current, so only the current tab can show filtered results.
     */
    private List<Music> searchMusicArr = new ArrayList<>();
    private RelativeLayout curLayout;
    private ImageView backImage;
    private ImageView searchImage;
    private ImageView closeImage;
    private EditText editText;
    private AVLoadingIndicatorView loadView;
    private RelativeLayout audioLayout, downloadLayout, recordLayout;
    private AVLoadingIndicatorView downLoadView;
    private AVLoadingIndicatorView recordLoadView;
    private AVLoadingIndicatorView curLoadView;
    private RelativeLayout startGeshiLayout;
    /**
     * Position in selectMusicList of the file being converted. audioFormat reads it and the
     * EditMusic callbacks advance it, so the convert button resets it to 0 before each batch.
     */
    private int cropIndex = 0;
    /**
     * Every picked file across all tabs and scan results. Different lists build their own Music
     * objects for the same file, so membership is tested by file path and the selected flags on
     * each list are rebuilt from this list.
     */
    private List<Music> selectMusicList = new ArrayList<>();
    private EditMusic editMusic;
    /**
     * Destination path of the conversion in progress; audioFormat recomputes it for each file.
     */
    String outPath;
    private ProgressDialog progressDialog;
    private LinearLayout selectMusicEditLayout;
    /**
     * Set on the first visit to the download, record and output tabs, so each list is loaded once
     * per activity. Later visits only resync the selection marks.
     */
    private boolean isDownMusic = false;
    private boolean isRecordMusic = false;
    private boolean isCurMusic = false;
    private TextView scanningText;
    private RelativeLayout scanningLayout;
    private TextView scanningPath;
    private RecyclerView scanningRecycler;
    private ScanningAdapter scanningAdapter;
    /**
     * The file last started for preview from a tab row. playItemMusic compares against it to
     * decide whether deselecting a row should pause the player.
     */
    private Music playMusic;
    /**
     * Shared holder of the download, record and output lists and their folder paths. The first tab
     * visit copies a cached list from it instead of walking the folders again.
     */
    private SelectMusicManager selectMusicManager = SelectMusicManager.getInstance();
    /**
     * Hits of the storage scan. Handler message 1 appends to it on the main thread, and
     * scanningAdapter shows it.
     */
    private List<Music> scanningMusics = new ArrayList<>();
    /**
     * True whenever no storage scan runs. It is volatile because the scan's file filter reads it
     * on the background thread while the UI thread sets it.
     */
    private volatile boolean scanStopped = true;
    private LinearLayout searchNomerLayout;
    private TextView searchNomerText;
    private SpannableString span;
    /**
     * Last search text accepted by onTextChanged. startScanning refuses to run while it is null or
     * empty, and the scan matches file names against it.
     */
    private String searchStr;
    private TextView pointText;
    private LinearLayout pointLayout;
    /**
     * True when the screen is opened with a Music to convert straight away. onCreate then
     * preselects that file and shows the format dialog without waiting for a tap.
     */
    private boolean edit=false;
    private FormatDialog formatDialog;
    private RelativeLayout explanLayout;
    private RelativeLayout downLayout;
    private TextView clickText;
    private TextView mediaText;
    private TextView downText;
    private TextView recordText;
    private TextView clipText;

    private View mMaskView;
    private SortListView mSortView;
    private ImageButton mArrowIv;
    private boolean isShowSortView;
    /**
     * Sort key and direction, applied after each list loads and whenever the sort view reports a
     * change. They start as DATE with isSortAscending false.
     */
    private MusicComparator.SortType mSortType = MusicComparator.SortType.DATE;
    private boolean isSortAscending;

    /**
     * Root under which the output folder lives. onCreate fills it from external storage, or from
     * the app files directory if that lookup throws.
     */
    private String externalRootDir = "";


    /**
     * A single player reused for all previews. Each new pick resets it and loads the next file, so
     * only one preview plays at a time; onDestroy releases it.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * The tab on screen. filterData, startScanning, the search close button and the picked-row
     * redraw all act on the list of this tab.
     */
    private SelectType selectType = SelectType.AUDIO;
    /**
     * Request code checked in onActivityResult; a RESULT_OK answer to it rebuilds the audio tab.
     */
    private final int REQUEST_DOWN = 1001;
    /**
     * Most recent storage scan task, kept so that stopScanning and clearing the search box can
     * reach it.
     */
    private ScanningAnsyTask scanningAnsyTask;

    /**
     * Called by the sort view with the chosen key and direction. Repeating the current choice is
     * ignored; any change resorts all four lists and then closes the sort panel and its mask.
     */
    private SortListView.SortTypeChangeListener sortTypeChangeListener =
            new SortListView.SortTypeChangeListener() {
                @Override
                public void sortTypeChange(MusicComparator.SortType sortType, boolean isAscending) {
                    if (mSortType == sortType && isSortAscending == isAscending) {
                        return;
                    }
                    mSortType = sortType;
                    isSortAscending = isAscending;
                    sortAndRefresh();

                    isShowSortView = false;
                    hideSortView();
                }
            };

    /**
     * Builds the views and applies edit mode, then places the toolbar below the status bar and
     * makes sure the output folder exists. It wires all listeners and starts the MediaStore load
     * for the default audio tab. In edit mode the format dialog opens at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_music_temp);
        initView();
        // The passed Music is marked and added to selectMusicList before any list loads, so every
        // loader's path check also marks the matching row as picked.
        edit=getIntent().getBooleanExtra("edit",false);
        if(edit){
            Music music= getIntent().getParcelableExtra("editMusic");
            music.setSelected(true);
            selectMusicList.add(music);
            // startGeshiLayout carries a Boolean tag that is true while nothing is picked. The
            // first pick flips it to false and swaps to the pressed background, and removing the
            // last pick flips it back, so each change happens once.
            if((boolean)startGeshiLayout.getTag()){
                startGeshiLayout.setBackgroundResource(R.drawable.fab_pressed);
                startGeshiLayout.setTag(false);
            }
        }
        SoftHideKeyBoardUtil.assistActivity(this);

        ToolbarUtils.setStatusBar(this, Color.parseColor("#ffffffff"));
        ToolbarUtils.changeStatusBarTextColor(this, true);
        RelativeLayout toolbarLayout = (RelativeLayout) findViewById(R.id.toolbarLayout);
        RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) toolbarLayout.getLayoutParams();
        // The top margin equals the status bar height, so the toolbar starts just below the status
        // bar.
        mlp.topMargin = ToolbarUtils.getStatusBarHeight(this);
        toolbarLayout.setLayoutParams(mlp);
        // If the external storage lookup throws, the app's private files directory is the root
        // instead, and the output folder is made under it.
        try{
            externalRootDir = Environment.getExternalStorageDirectory().getPath();
        }catch (Exception e){
            e.printStackTrace();
            externalRootDir = getFilesDir().getPath();
        }

        // The output folder is created up front because audioFormat writes into it and the output
        // tab walks it.
        if (!FileUtil.fileIsExists(externalRootDir+"/media/audio/voice-txt")){
            FileUtil.createFileCatalogue(externalRootDir+"/media/audio/voice-txt");
        }
        initOnClick();
        // Only the audio tab is loaded here; the download, record and output tabs load on their
        // first click.
        new ScannerAnsyTask().execute();

        if(edit){
            // Same dialog as the convert button, but cropIndex and outMusicPathList are used as
            // they stand. On a fresh activity these are 0 and empty, so the single preselected
            // file is converted.
            formatDialog = new FormatDialog(this, R.style.TimeDialog, new FormatDialog.FormatListener() {
                @Override
                public void startFormat(FormatDialog.FormatType type) {
                    // mp3 is the default, kept for any format type not matched below.
                    String geshiStr = "mp3";
                    switch (type) {
                        case AAC:
                            geshiStr = "aac";
                            break;
                        case M4A:
                            geshiStr = "m4a";
                            break;
                        case WAV:
                            geshiStr = "wav";
                            break;
                        case WMA:
                            geshiStr = "wma";
                            break;
                        case FLAC:
                            geshiStr = "flac";
                            break;
                    }
                    // The analytics event is only sent when exactly one file is picked.
                    if (selectMusicList.size() == 1) {
                        TCAgent.onEvent(SelectMusicActivity.this, "选择格式");
                    }

                    // The progress dialog's title is the format plus a resource string, its text
                    // names the first file, and its maximum is that file's duration. Cancelling
                    // passes every output path started so far to EditMusic.
                    progressDialog = new ProgressDialog(SelectMusicActivity.this, R.style.progress_dialog, geshiStr + getString(R.string.form_change), FileUtil.getFileNameNoEx(selectMusicList.get(cropIndex).getFileName()) + getString(R.string.change) + geshiStr + getString(R.string.form), (int) selectMusicList.get(cropIndex).getDuration(), new ProgressDialog.ProgressDialogLintener() {
                        @Override
                        public void onCancel() {
                            if (editMusic!=null){
                                editMusic.cancelAudioFormat(outMusicPathList);
                            }

                        }
                    });
                    progressDialog.show();
                    audioFormat(cropIndex, geshiStr);
                }

                @Override
                public void cancel() {
                    if (selectMusicList.size() == 1) {
                        TCAgent.onEvent(SelectMusicActivity.this, "取消选择格式");
                    }
                }
            }, 1);
            // The dialog sits at the bottom, spans the full width with no decor padding, and uses
            // the bottom slide animation.
            Window window = formatDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.Animation_Bottom);

            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            formatDialog.show();
        }
    }

    /**
     * Looks up every view once, so initOnClick must run after it. The starting tag true on
     * startGeshiLayout is what the selection code reads as no files picked.
     */
    private void initView(){
        mMaskView=findViewById(R.id.mask_view);
        mSortView=findViewById(R.id.sort_view);
        mArrowIv=findViewById(R.id.arrow_iv);

        selectMusicRecycler = (RecyclerView) findViewById(R.id.selectMusicRecycler);
        downloadRecycler = (RecyclerView) findViewById(R.id.downloadRecycler);
        recordRecycler = findViewById(R.id.recordRecycler);
        selectMusicCropRecycler = (RecyclerView) findViewById(R.id.selectMusicCropRecycler);
        backImage=(ImageView)findViewById(R.id.selectMusicBackImage);
        searchImage=(ImageView)findViewById(R.id.selectMusicSearchImage);
        closeImage=(ImageView)findViewById(R.id.selectMusicCancelImage);
        editText=(EditText)findViewById(R.id.selectMusicEditView);
        selectMusicEditLayout=(LinearLayout) findViewById(R.id.selectMusicEditLayout);
        loadView=(AVLoadingIndicatorView)findViewById(R.id.selectMusicLoadView);
        downLoadView=(AVLoadingIndicatorView)findViewById(R.id.downloadView);
        recordLoadView=(AVLoadingIndicatorView)findViewById(R.id.recordLoadView);
        curLoadView=(AVLoadingIndicatorView)findViewById(R.id.curLoadView);
        startGeshiLayout=(RelativeLayout)findViewById(R.id.startGeshiLayout);
        startGeshiLayout.setTag(true);
        audioLayout=(RelativeLayout)findViewById(R.id.audioLayout);
        downloadLayout=(RelativeLayout)findViewById(R.id.downloadLayout);
        recordLayout = findViewById(R.id.recordLayout);
        curLayout=(RelativeLayout)findViewById(R.id.curLayout);
        scanningText=(TextView)findViewById(R.id.scanningText);
        scanningLayout=(RelativeLayout)findViewById(R.id.scanningLayout);
        scanningPath=(TextView)findViewById(R.id.scanningPathText);
        scanningRecycler=(RecyclerView)findViewById(R.id.scanningRecycler);
        searchNomerLayout=(LinearLayout)findViewById(R.id.searchNomerLayout);
        searchNomerText=(TextView)findViewById(R.id.searchNomerText);
        pointText=(TextView)findViewById(R.id.pointText);
        pointLayout=(LinearLayout)findViewById(R.id.pointLayout);

        explanLayout=(RelativeLayout)findViewById(R.id.explanLayout);
        downLayout = findViewById(R.id.downLayout);
        // A click listener that does nothing makes downLayout consume taps, so they don't fall
        // through to views beneath it.
        downLayout.setOnClickListener((view)->{});
        clickText=(TextView)findViewById(R.id.clickText);
        pointText.setText("找不到音乐？");
        explanLayout.setOnClickListener(v -> {
            if(pointText.getText().toString().length()>0){

            }
        });

        mediaText = (TextView) findViewById(R.id.mediaText);
        downText = (TextView) findViewById(R.id.downText);
        recordText = (TextView) findViewById(R.id.recordText);
        clipText = (TextView) findViewById(R.id.clipText);


    }

    /**
     * Binds each of the four tab lists to its own adapter and vertical layout manager, and sends
     * row taps to playItemMusic with that tab's type. It then wires the scan list, tab labels,
     * search bar, convert button, scan button and sort panel.
     */
    private void initOnClick() {
        final LinearLayoutManager selectMusicLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // The adapter holds musicList itself, so later appends and sorts on that field show after
        // a notify call.
        selectMusicAdapter = new SelectMusicAdapter(this, musicList,
                new SelectMusicAdapter.SelectMusicListener() {
                    @Override
                    public void OnItemClick(Music music, int position) {
                        playItemMusic(music, position,SelectType.AUDIO);
                    }
                });
        selectMusicRecycler.setLayoutManager(selectMusicLayoutManager);
        selectMusicRecycler.setAdapter(selectMusicAdapter);


        final LinearLayoutManager downloadManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
       downloadAdapter = new SelectMusicAdapter(this, downloadList,
                new SelectMusicAdapter.SelectMusicListener() {
                    @Override
                    public void OnItemClick(Music music, int position) {
                        playItemMusic(music, position,SelectType.DOWNLOAD);
                    }
                });
        downloadRecycler.setLayoutManager(downloadManager);
        downloadRecycler.setAdapter(downloadAdapter);


        final LinearLayoutManager recordManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recordAdapter = new SelectMusicAdapter(this, recordList,
                new SelectMusicAdapter.SelectMusicListener() {
                    @Override
                    public void OnItemClick(Music music, int position) {
                        playItemMusic(music, position,SelectType.RECORD);
                    }
                });
        recordRecycler.setLayoutManager(recordManager);
        recordRecycler.setAdapter(recordAdapter);


        final LinearLayoutManager bjcManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        selectMusicCropAdapter = new SelectMusicAdapter(this, cropMusicList,
                new SelectMusicAdapter.SelectMusicListener() {
                    @Override
                    public void OnItemClick(Music music, int position) {
                        playItemMusic(music, position,SelectType.CUR);
                    }
                });
        selectMusicCropRecycler.setLayoutManager(bjcManager);
        selectMusicCropRecycler.setAdapter(selectMusicCropAdapter);

        final LinearLayoutManager scanningManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // Scan hits toggle selection the same way tab rows do, but the Music is looked up by
        // position in scanningMusics.
        scanningAdapter = new ScanningAdapter(this, scanningMusics, ScanningAdapter.Type.MANY, new ScanningAdapter.ScaningListener() {
            @Override
            public void ItemOnClick(ScanningAdapter.Type type, int position) {
                Music music = scanningMusics.get(position);

                // On deselect, the matching entry is found by path because the scan builds its own
                // Music objects. If the player is playing that file, it is paused.
                if (music.isSelected()){
                    music.setSelected(false);
                    Music removeMusic=null;
                    for(Music musicNo:selectMusicList){
                        if(StringUtils.equals(music.getFilePath(), musicNo.getFilePath())){
                            removeMusic=musicNo;
                            if(playMusic!=null&&playMusic.getFilePath().equals(music.getFilePath())
                                    &&mediaPlayer!=null&&mediaPlayer.isPlaying()){
                                mediaPlayer.pause();
                            }
                        }
                    }
                    // Removal waits until the loop ends, because removing from selectMusicList
                    // while iterating it would throw ConcurrentModificationException.
                    if(removeMusic!=null){
                        selectMusicList.remove(removeMusic);

                        if(selectMusicList.size()<1&&!(boolean)startGeshiLayout.getTag()){
                            startGeshiLayout.setBackgroundResource(R.drawable.fab_normal);
                            startGeshiLayout.setTag(true);
                        }
                    }
                }else{
                    // Selecting adds the hit to the picks, lights the convert button on the first
                    // pick, and starts a preview of the file.
                    music.setSelected(true);
                    selectMusicList.add(music);

                    if((boolean)startGeshiLayout.getTag()){
                        startGeshiLayout.setBackgroundResource(R.drawable.fab_pressed);
                        startGeshiLayout.setTag(false);
                    }

                    try {
                        // reset returns the player to its idle state, so a new data source can be
                        // set even while another file is playing.
                        mediaPlayer.reset();
                        File file = new File(music.getFilePath());
                        FileInputStream inputStream  = new FileInputStream(file);
                        // The player is given the stream's file descriptor and keeps its own copy,
                        // so the stream is closed right after.
                        mediaPlayer.setDataSource(inputStream.getFD());//这个setDataSource是重载哦
                        inputStream.close();
                        // prepareAsync returns at once, and the prepared listener below starts
                        // playback when loading ends.
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    //设置监听
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                }

                // Redraws the scan list so that the tapped row's mark updates.
                scanningAdapter.notifyDataSetChanged();
            }
        });
        scanningRecycler.setLayoutManager(scanningManager);
        scanningRecycler.setAdapter(scanningAdapter);

        // Switches to the audio tab. A running scan is stopped and its panel hidden, the hint row
        // and the download link row come back, and the audio label takes the highlight color.
        // Marks are then resynced by path, and the full list is put back if the adapter shows
        // none.
        mediaText.setOnClickListener(view -> {
            selectType=SelectType.AUDIO;
            audioLayout.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);
            recordLayout.setVisibility(View.GONE);
            curLayout.setVisibility(View.GONE);
            if(scanningLayout.getVisibility()==View.VISIBLE){
                // A scan is stopped only when the scan button shows the literal label compared
                // here. The panel is hidden either way.
                if(StringUtils.equals(scanningText.getText().toString(),"取消")){
                    stopScanning();
                }
                scanningLayout.setVisibility(View.GONE);
            }
            if(pointLayout.getVisibility()==View.GONE){
                pointLayout.setVisibility(View.VISIBLE);
            }

            pointText.setText("找不到音乐？");
            downLayout.setVisibility(View.VISIBLE);
            clickText.setVisibility(View.VISIBLE);

            if(searchNomerLayout.getVisibility()==View.VISIBLE){
                searchNomerLayout.setVisibility(View.GONE);
            }



            mediaText.setTextColor(Color.parseColor("#fe2c5d"));
            downText.setTextColor(Color.parseColor("#222222"));
            recordText.setTextColor(Color.parseColor("#222222"));
            clipText.setTextColor(Color.parseColor("#222222"));

            // Marks are rebuilt from selectMusicList because picks made on other tabs or in the
            // scan may be other Music objects for the same path. With 200 rows and 3 picks this
            // does 600 path compares.
            for (Music music:musicList){
                boolean isSelect=false;
                for(Music musicCur:selectMusicList){
                    if(StringUtils.equals(music.getFilePath(),musicCur.getFilePath())){
                        isSelect=true;
                    }
                }
                music.setSelected(isSelect);
            }

            // When the adapter shows no rows, for instance after a search with no hits, the full
            // list is handed back before the redraw.
            if(selectMusicAdapter.getMusicList().size()<1){
                selectMusicAdapter.notifyData(musicList);
            }
            selectMusicAdapter.notifyDataSetChanged();
        });

        // Switches to the download tab. The first visit copies the manager's cached list with
        // marks cleared, or walks the download folders in the background when the cache is empty.
        // Later visits only resync marks.
        downText.setOnClickListener(view -> {
            selectType=SelectType.DOWNLOAD;
            audioLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
            recordLayout.setVisibility(View.GONE);
            curLayout.setVisibility(View.GONE);
            if(scanningLayout.getVisibility()==View.VISIBLE){
                if(StringUtils.equals(scanningText.getText().toString(),"取消")){
                    stopScanning();
                }
                scanningLayout.setVisibility(View.GONE);
            }
            if(pointLayout.getVisibility()==View.GONE){
                pointLayout.setVisibility(View.VISIBLE);
            }
            pointText.setText("找不到音乐？");
            downLayout.setVisibility(View.VISIBLE);
            clickText.setVisibility(View.VISIBLE);

            if(searchNomerLayout.getVisibility()==View.VISIBLE){
                searchNomerLayout.setVisibility(View.GONE);
            }

            mediaText.setTextColor(Color.parseColor("#222222"));
            downText.setTextColor(Color.parseColor("#fe2c5d"));
            recordText.setTextColor(Color.parseColor("#222222"));
            clipText.setTextColor(Color.parseColor("#222222"));
            if (!isDownMusic) {
                isDownMusic = true;
                // A non-empty cache fills the list at once, so the spinner is hidden and the list
                // is sorted with the current settings before the redraw.
                if(selectMusicManager.getDownList().size()>0){
                    for(int i=0;i<selectMusicManager.getDownList().size();i++){
                        Music music=selectMusicManager.getDownList().get(i);
                        music.setSelected(false);
                        downloadList.add(music);
                    }
                    if (downLoadView != null) {
                        downLoadView.setVisibility(View.GONE);
                    }
                    new MusicComparator().compare(downloadList, mSortType, isSortAscending);
                    downloadAdapter.notifyDataSetChanged();
                }else{
                    new DownloadMusicAnsyTask().execute();
                }

            }else{
                for (Music music:downloadList){
                    boolean isSelect=false;
                    for(Music musicCur:selectMusicList){
                        if(StringUtils.equals(music.getFilePath(),musicCur.getFilePath())){
                            isSelect=true;
                        }
                    }
                    music.setSelected(isSelect);
                }
                if(downloadAdapter.getMusicList().size()<1){
                    downloadAdapter.notifyData(downloadList);
                }
                downloadAdapter.notifyDataSetChanged();
            }
        });

        // Record tab: the same pattern as the download tab, backed by the manager's record cache
        // and RecordMusicAnsyTask. The hint row shows the scan prompt and the download link row is
        // hidden.
        recordText.setOnClickListener(view -> {
            selectType=SelectType.RECORD;
            audioLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            recordLayout.setVisibility(View.VISIBLE);
            curLayout.setVisibility(View.GONE);
            if(scanningLayout.getVisibility()==View.VISIBLE){
                if(StringUtils.equals(scanningText.getText().toString(),"取消")){
                    stopScanning();
                }
                scanningLayout.setVisibility(View.GONE);
            }
            if(pointLayout.getVisibility()==View.GONE){
                pointLayout.setVisibility(View.VISIBLE);
            }
            pointText.setText(getString(R.string.can_not_find_music_click_scanning));
            downLayout.setVisibility(View.GONE);
            clickText.setVisibility(View.GONE);

            if(searchNomerLayout.getVisibility()==View.VISIBLE){
                searchNomerLayout.setVisibility(View.GONE);
            }


            mediaText.setTextColor(Color.parseColor("#222222"));
            downText.setTextColor(Color.parseColor("#222222"));
            recordText.setTextColor(Color.parseColor("#fe2c5d"));
            clipText.setTextColor(Color.parseColor("#222222"));

            if (!isRecordMusic) {
                isRecordMusic = true;
                if(selectMusicManager.getRecordList().size()>0){
                    for(int i=0;i<selectMusicManager.getRecordList().size();i++){
                        Music music=selectMusicManager.getRecordList().get(i);
                        music.setSelected(false);
                        recordList.add(music);
                    }
                    if (recordLoadView != null) {
                        recordLoadView.setVisibility(View.GONE);
                    }

                    new MusicComparator().compare(recordList, mSortType, isSortAscending);
                    recordAdapter.notifyDataSetChanged();
                }else{
                    new RecordMusicAnsyTask().execute();
                }
            }else{
                for (Music music:recordList){
                    boolean isSelect=false;
                    for(Music musicCur:selectMusicList){
                        if(StringUtils.equals(music.getFilePath(),musicCur.getFilePath())){
                            isSelect=true;
                        }
                    }
                    music.setSelected(isSelect);
                }
                if(recordAdapter.getMusicList().size()<1){
                    recordAdapter.notifyData(recordList);
                }
                recordAdapter.notifyDataSetChanged();
            }
        });

        // Output-folder tab: the same pattern again, backed by the manager's output cache and
        // CurGetMusicAnsyTask.
        clipText.setOnClickListener(view -> {
            selectType=SelectType.CUR;
            audioLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            recordLayout.setVisibility(View.GONE);
            curLayout.setVisibility(View.VISIBLE);
            if(scanningLayout.getVisibility()==View.VISIBLE){
                if(StringUtils.equals(scanningText.getText().toString(),"取消")){
                    stopScanning();
                }
                scanningLayout.setVisibility(View.GONE);
            }
            if(pointLayout.getVisibility()==View.GONE){
                pointLayout.setVisibility(View.VISIBLE);
            }
            if(searchNomerLayout.getVisibility()==View.VISIBLE){
                searchNomerLayout.setVisibility(View.GONE);
            }
            pointText.setText(getResources().getString(R.string.can_not_find_music_click_scanning));
            downLayout.setVisibility(View.GONE);
            clickText.setVisibility(View.GONE);
            mediaText.setTextColor(Color.parseColor("#222222"));
            downText.setTextColor(Color.parseColor("#222222"));
            recordText.setTextColor(Color.parseColor("#222222"));
            clipText.setTextColor(Color.parseColor("#fe2c5d"));
            if (!isCurMusic) {
                isCurMusic = true;
                if(selectMusicManager.getCurList().size()>0){
                    for(int i=0;i<selectMusicManager.getCurList().size();i++){
                        Music music=selectMusicManager.getCurList().get(i);
                        music.setSelected(false);
                        cropMusicList.add(music);
                    }
                    if (curLoadView != null) {
                        curLoadView.setVisibility(View.GONE);
                    }

                    new MusicComparator().compare(cropMusicList, mSortType, isSortAscending);
                    selectMusicCropAdapter.notifyDataSetChanged();
                }else{
                    new CurGetMusicAnsyTask().execute();
                }
            }else{
                for (Music music:cropMusicList){
                    boolean isSelect=false;
                    for(Music musicCur:selectMusicList){
                        if(StringUtils.equals(music.getFilePath(),musicCur.getFilePath())){
                            isSelect=true;
                        }
                    }
                    music.setSelected(isSelect);
                }
                if(selectMusicCropAdapter.getMusicList().size()<1){
                    selectMusicCropAdapter.notifyData(cropMusicList);
                }
                selectMusicCropAdapter.notifyDataSetChanged();
            }


        });

        // Opens the search bar. It shows the input, the close button and the scan button, and
        // hides the hint row, search icon and sort arrow. Then it clears the text and raises the
        // keyboard.
        searchImage.setOnClickListener(v -> {
            selectMusicEditLayout.setVisibility(View.VISIBLE);
            closeImage.setVisibility(View.VISIBLE);
            scanningText.setVisibility(View.VISIBLE);
            pointLayout.setVisibility(View.GONE);
            searchImage.setVisibility(View.GONE);
            mArrowIv.setVisibility(View.GONE);
            // Clearing the text fires onTextChanged with an empty string, which resets the current
            // tab to its full list and stops any running scan.
            editText.setText("");
            SoftHideKeyBoardUtil.showSoftKeyboard(editText, SelectMusicActivity.this);
        });
        // Closes search and restores the header, hides the scan panel, and hands the current tab's
        // adapter its full list back.
        closeImage.setOnClickListener(view -> {
            selectMusicEditLayout.setVisibility(View.GONE);
            closeImage.setVisibility(View.GONE);
            scanningText.setVisibility(View.GONE);
            pointLayout.setVisibility(View.VISIBLE);
            searchImage.setVisibility(View.VISIBLE);
            mArrowIv.setVisibility(View.VISIBLE);
            editText.setText("");
            SoftHideKeyBoardUtil.closeSoftKeyboard(editText, SelectMusicActivity.this);

            if(searchNomerLayout.getVisibility()==View.VISIBLE){
                searchNomerLayout.setVisibility(View.GONE);
            }

            scanningLayout.setVisibility(View.GONE);
            switch (selectType){
                case AUDIO:
                    if(selectMusicAdapter!=null){
                        selectMusicAdapter.notifyData(musicList);
                    }
                    break;
                case DOWNLOAD:
                    if(downloadAdapter!=null){
                        downloadAdapter.notifyData(downloadList);
                    }
                    break;
                case RECORD:
                    if(recordAdapter!=null){
                        recordAdapter.notifyData(recordList);
                    }
                    break;
                case CUR:
                    if(selectMusicCropAdapter!=null){
                        selectMusicCropAdapter.notifyData(cropMusicList);
                    }
                    break;
            }
        });
        backImage.setOnClickListener(v -> finish());

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Empty text hides the scan panel and ends a running scan before filtering, and
            // filtering empty text restores the full list. Non-empty text while a scan runs is
            // ignored, so searchStr keeps the term the background walk is matching.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if("".equals(s.toString())){
                    scanningLayout.setVisibility(View.GONE);
                    if(!scanStopped){
                        scanStopped=true;
                        scanningText.setText(getString(R.string.scanning));
                        if (scanningAnsyTask!=null){
                            // The walk itself stops because scanStopped is now true, which the file
                            // filter checks on every entry.
                            scanningAnsyTask.onCancelled();
                        }
                    }
                }else{
                    if(!scanStopped){
                        return;
                    }
                }
                // searchStr is only assigned here, and only while no scan runs.
                searchStr=s.toString();
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Convert button. It first calls curReset on the manager. With at least one pick it opens
        // the format dialog; with none it shows a hint toast.
        startGeshiLayout.setOnClickListener(v -> {
            selectMusicManager.curReset();
            if(selectMusicList.size()>0){
                if(selectMusicList.size()==1){
                    TCAgent.onEvent(SelectMusicActivity.this, "转换-选择格式");
                }
                formatDialog = new FormatDialog(
                        SelectMusicActivity.this,
                        R.style.TimeDialog,
                        new FormatDialog.FormatListener() {

                            @Override
                            public void startFormat(FormatDialog.FormatType type) {
                                String geshiStr = "mp3";
                                switch (type) {
                                    case AAC:
                                        geshiStr = "aac";
                                        break;
                                    case M4A:
                                        geshiStr = "m4a";
                                        break;
                                    case WAV:
                                        geshiStr = "wav";
                                        break;
                                    case WMA:
                                        geshiStr = "wma";
                                        break;
                                    case FLAC:
                                        geshiStr = "flac";
                                        break;
                                }

                                // Each batch starts with the first pick and an empty output list,
                                // and a playing preview is paused before conversion begins.
                                cropIndex = 0;
                                outMusicPathList.clear();
                                if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
                                    mediaPlayer.pause();
                                }
                                if (selectMusicList.size() == 1) {
                                    TCAgent.onEvent(SelectMusicActivity.this, "选择格式");
                                }

                                // Cancelling through this dialog passes every output path recorded
                                // in this batch, including the file in progress, to EditMusic.
                                progressDialog = new ProgressDialog(SelectMusicActivity.this, R.style.progress_dialog, geshiStr + getString(R.string.form_change), FileUtil.getFileNameNoEx(selectMusicList.get(cropIndex).getFileName()) + getString(R.string.change) + geshiStr + getString(R.string.form), (int) selectMusicList.get(cropIndex).getDuration(), new ProgressDialog.ProgressDialogLintener() {
                                    @Override
                                    public void onCancel() {
                                        if (editMusic!=null){
                                            editMusic.cancelAudioFormat(outMusicPathList);
                                        }

                                    }
                                });
                                progressDialog.show();
                                audioFormat(cropIndex, geshiStr);
                            }

                            @Override
                            public void cancel() {
                                if (selectMusicList.size() == 1) {
                                    TCAgent.onEvent(SelectMusicActivity.this, "取消选择格式");
                                }
                            }
                        },
                        1);
                Window window = formatDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.Animation_Bottom);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
                formatDialog.show();
            } else {
                Toast.makeText(SelectMusicActivity.this, getString(R.string.select_edit), Toast.LENGTH_SHORT).show();
            }


        });

        // The scan button toggles: it starts a scan when none runs and stops the running one
        // otherwise.
        scanningText.setOnClickListener(view -> {

            scanningClick();
        });



        // Tapping the dim mask closes the sort panel. The mask starts hidden and fully
        // transparent, so the first showSortView fades it in from nothing.
        mMaskView.setOnClickListener(view -> {
            if (isShowSortView) {
                isShowSortView = false;
                hideSortView();
            }
        });
        mMaskView.setVisibility(View.GONE);
        mMaskView.setAlpha(0f);
        mSortView.setSortTypeChangeListener(sortTypeChangeListener);
        // The arrow flips isShowSortView, and showOrHideSortView then follows the new value.
        mArrowIv.setOnClickListener(view -> {
            isShowSortView = !isShowSortView;
            showOrHideSortView();
        });




    }

    /**
     * The lists are bound to the adapters, so they are sorted on the UI thread, together with the
     * notifications. All four lists are resorted, so every tab matches the chosen order.
     */
    private void sortAndRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MusicComparator().compare(musicList, mSortType, isSortAscending);
                new MusicComparator().compare(downloadList, mSortType, isSortAscending);
                new MusicComparator().compare(recordList, mSortType, isSortAscending);
                new MusicComparator().compare(cropMusicList, mSortType, isSortAscending);
                // This already runs on the UI thread, so runOnUiThread runs this inner body
                // immediately, right after the four sorts.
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

    /**
     * Chooses the animation from isShowSortView, which callers set before calling.
     */
    private void showOrHideSortView() {
        if (isShowSortView) {
            showSortView();
        } else {
            hideSortView();
        }
    }

    /**
     * Slides the sort panel to its resting position and fades the mask in. The mask is made
     * visible before the fade so the fade can be seen.
     */
    private void showSortView() {
        mSortView.animate().
                translationY(0f);
        mMaskView.setVisibility(View.VISIBLE);
        mMaskView.animate().
                alpha(1.0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                mMaskView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Slides the panel away by the sort_view_translationY dimension and fades the mask out. The
     * mask is set to GONE only when the fade ends, so it doesn't vanish mid-animation.
     */
    private void hideSortView() {
        float translationY = getResources().getDimension(R.dimen.sort_view_translationY);
        mSortView.animate().translationY(translationY);
        mMaskView.animate().alpha(0.0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                mMaskView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * With no scan running, hides the hint row and starts one; otherwise stops the running scan.
     */
    private void scanningClick(){
        if(scanStopped){
            if(pointLayout.getVisibility()==View.VISIBLE){
                pointLayout.setVisibility(View.GONE);
            }
            startScanning();
        }else{
            stopScanning();
        }
    }

    /**
     * Starts a storage-wide file-name search for searchStr. It hides the current tab's list,
     * clears old hits, sets scanStopped to false, and relabels the button so the next tap stops
     * the scan. Then it runs ScanningAnsyTask from the storage root.
     */
    private void startScanning(){

        // Null and empty search text both show the same toast and start nothing.
        if(searchStr==null){
            Toast.makeText(SelectMusicActivity.this,getString(R.string.search_no_null),Toast.LENGTH_LONG).show();
            return;
        }
        if("".equals(searchStr)){
            Toast.makeText(SelectMusicActivity.this,getString(R.string.search_no_null),Toast.LENGTH_LONG).show();
            return;
        }
        // Old hits are cleared on the UI thread before the new task starts posting fresh ones.
        scanningMusics.clear();

        switch (selectType){
            case AUDIO:
                if (audioLayout !=null)
                    audioLayout.setVisibility(View.GONE);
                break;
            case DOWNLOAD:
                if (downloadLayout !=null)
                    downloadLayout.setVisibility(View.GONE);

                break;
            case RECORD:
                if (recordLayout !=null)
                recordLayout.setVisibility(View.GONE);

                break;
            case CUR:
                if (curLayout !=null)
                curLayout.setVisibility(View.GONE);

                break;
        }

        // scanStopped must be false before execute; otherwise the first filter call would see true
        // and end the walk at once.
        scanStopped=false;
        scanningText.setText(getString(R.string.stop));
        SoftHideKeyBoardUtil.closeSoftKeyboard(editText, SelectMusicActivity.this);
        scanningLayout.setVisibility(View.VISIBLE);
        // The walk starts at the external storage root, or at the app files directory if that
        // lookup throws.
        String path = "";
        try{
            path = Environment.getExternalStorageDirectory().getPath();
        }catch (Exception e){
            e.printStackTrace();
            path = getFilesDir().getPath();
        }

        if(searchNomerLayout.getVisibility()==View.VISIBLE){
            searchNomerLayout.setVisibility(View.GONE);
        }

        scanningAnsyTask = new ScanningAnsyTask();
        scanningAnsyTask.execute(path);
    }

    /**
     * Setting scanStopped is what ends the walk. The label goes back to the start text, so the
     * next tap starts a new scan.
     */
    private void stopScanning(){
        scanStopped=true;
        scanningText.setText(getString(R.string.scanning));
        if (scanningAnsyTask!=null){
            scanningAnsyTask.onCancelled();
        }
    }

    /**
     * Walks a directory tree on a background thread for audio files whose names contain searchStr.
     * Visited directories and found files reach the main thread through handler messages.
     * onPostExecute resets the scan state and shows a no-result message when nothing was found.
     */
    public class ScanningAnsyTask extends AsyncTask<String, String, List<Music>> {

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected List<Music> doInBackground(String... strings) {
            // strings[0] is the root path passed by startScanning.
            File file = new File(strings[0]);
            getAudioFiles(scanningMusics, file);
            return scanningMusics;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled(List<Music> musics) {
            super.onCancelled(musics);
        }

        @Override
        protected void onPostExecute(List<Music> musics) {
            super.onPostExecute(musics);
            // However the walk ended, the button returns to its idle label and scanStopped returns to
            // true.
            scanStopped=true;
            scanningText.setText(getString(R.string.scanning));

            scanningPath.setText("");
            // With no hits, the message is a four-character prefix, an opening quote, the term, a
            // closing quote and a suffix. The span from 4 to length+6 therefore covers both quotes
            // and the term, drawn bold and dark. For the term ab it spans indices 4 to 8, the text
            // “ab”.
            if(scanningMusics.size()==0){
                searchNomerLayout.setVisibility(View.VISIBLE);
                String byStr="没有找到“"+searchStr+"”相关的音乐";
                span = new SpannableString(byStr);
                searchNomerText.setText("");
                span.setSpan(new StyleSpan(Typeface.BOLD),4,searchStr.length()+6,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 4,searchStr.length()+6,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchNomerText.append(span);
            }


        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        // Names with a dot are treated as files; only names without one are descended into
        private List<Music> getAudioFiles(final List<Music> list, File file) {
            // listFiles is called only for its filter callback, which does the whole walk. The
            // array it returns is discarded, and hits travel through the handler rather than
            // through list.
            file.listFiles(file1 -> {
                // scanStopped is true whenever no scan is running. Once stopScanning, onPostExecute
                // or clearing the search box sets it back to true, every later filter call returns
                // at once, and the recursive walk unwinds without visiting more entries.
                if (scanStopped) {
                    return false;
                }

                String fileName = file1.getName();
                int index = fileName.lastIndexOf('.');
                // A dotted name is read further only if it contains searchStr, matched
                // case-sensitively, and ends in one of the listed extensions.
                if (index != -1) {
                    if (fileName.contains(searchStr)) {
                        String end = fileName.substring(index);
                        // The extension is the text from the last dot, compared ignoring case, so
                        // both .MP3 and .mp3 match.
                        if (end.equalsIgnoreCase(".mp3")
                                || end.equalsIgnoreCase(".wav")
                                || end.equalsIgnoreCase(".3gpp")
                                || end.equalsIgnoreCase(".3gp")
                                || end.equalsIgnoreCase(".aac")
                                || end.equalsIgnoreCase(".amr")
                                || end.equalsIgnoreCase(".m4a")
                                || end.equalsIgnoreCase(".ogg")
                                || end.equalsIgnoreCase(".flac")
                                || end.equalsIgnoreCase(".wma")
                                || end.equalsIgnoreCase(".ncm")
                                || end.equalsIgnoreCase(".ape")) {
                            Music music = new Music();
                            music.setFileName(file1.getName());
                            music.setFilePath(file1.getAbsolutePath());
                            music.setDateModify(file1.lastModified());
                            music.setSize(file1.length());
                            file1.getUsableSpace();

                            // The duration comes from the file's metadata. Any failure, including
                            // a missing duration value that Long.valueOf can't parse, is caught,
                            // so one bad file doesn't end the walk.
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            try {
                                mediaMetadataRetriever.setDataSource(music.getFilePath());
                                music.setDuration(Long.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // release sits in finally so that the retriever is freed whether
                                // or not reading succeeded.
                                try {
                                    mediaMetadataRetriever.release();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Only files with a positive duration are reported, and a file already
                            // picked by path is marked before it is sent.
                            if (music.getDuration() > 0) {

                                for (Music selectMusic:selectMusicList){
                                    if(StringUtils.equals(music.getFilePath(),selectMusic.getFilePath())){
                                        music.setSelected(true);
                                    }
                                }

                                // This runs on the background thread, so the file is posted
                                // to the main-thread handler as message 1, which adds it to the
                                // adapter's list and refreshes it.
                                Message message = new Message();
                                message.what = 1;
                                message.obj = music;
                                handler.sendMessage(message);
                            }
                        }
                    }
                    return true;
                }

                // A directory without a dot first reports its path for the progress line as
                // message 0. It is then walked depth-first inside this same filter call.
                if (file1.isDirectory()) {

                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    message.what = 0;
                    bundle.putString("msg",file1.getPath());
                    message.setData(bundle);
                    handler.sendMessage(message);
                    // 递归
                    getAudioFiles(list, file1);
                }
                return false;
            });
            return list;
        }
    }

    /**
     * Created as a field on the main thread, so its messages are handled there; this is where the
     * background scan touches views and scanningMusics. Message 0 carries a directory path under
     * the bundle key msg, and message 1 carries a found Music in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    scanningPath.setText(msg.getData().get("msg").toString());
                    break;
                case 1:
                    scanningMusics.add((Music) msg.obj);
                    scanningAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Columns read for each MediaStore row by ScannerAnsyTask. The album id is looked up by its
     * literal column name album_id.
     */
    private String[] projection = {
            MediaStore.Audio.AudioColumns.DISPLAY_NAME
            , MediaStore.Audio.AudioColumns.DATA
            , MediaStore.Audio.Media.ARTIST
            , MediaStore.Audio.Media.DURATION
            , MediaStore.Audio.Media.ALBUM
            , MediaStore.Audio.AudioColumns._ID
            , MediaStore.Audio.Media.ALBUM_ID
            , MediaStore.Audio.AudioColumns.DATE_MODIFIED
            , MediaStore.Audio.AudioColumns.SIZE};
    /**
     * Loads the audio tab from the MediaStore audio table on a background thread. The UI thread
     * then appends the rows to musicList, sorts them and redraws.
     */
    public class ScannerAnsyTask extends AsyncTask<Void,Integer,List<Music>> {

        @Override
        protected List<Music> doInBackground(Void... voids) {
            // Rows arrive sorted by display name, descending, but onPostExecute resorts them with
            // the chosen comparator. They are gathered here and added to the adapter's list in
            // onPostExecute, on the UI thread.
            List<Music> musics = new ArrayList<>();
            Cursor cursor = App.getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    MediaStore.Audio.AudioColumns.DISPLAY_NAME + " desc",
                    null);

            if (cursor != null) {
                while (cursor.moveToNext()) {

                    final String displayName = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    final String filePath = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    final String artist = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    final int time = cursor
                            .getInt(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
                    final String album = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM));
                    // _ID is read with getInt and widened to long.
                    final long id = cursor
                            .getInt(cursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID));
                    final long modifyTime = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_MODIFIED));
                    long size = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE));
                    Music music = new Music();
                    music.setArtist(artist);
                    music.setFileName(displayName);
                    music.setFilePath(filePath);
                    music.setDuration((long) time);
                    music.setDateModify(modifyTime);
                    music.setSize(size);
                    long album_id = cursor.getLong(cursor.getColumnIndexOrThrow("album_id"));
                    Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");//专辑海报URI
                    // The album art URI is built by appending the row's album id to the album-art
                    // base URI.
                    Uri albumUri = ContentUris.withAppendedId(albumArtUri, album_id);
                    music.setID(id);
                    music.setAlbumUri(albumUri);

                    // A row is kept only when its path is set, the file still exists on disk and
                    // its duration is positive, so index entries for deleted or empty files are
                    // skipped.
                    if (music.getFilePath()!=null&& new File(music.getFilePath()).exists()&&music.getDuration()>0){
                        for (Music selectMusic:selectMusicList){
                            if(StringUtils.equals(music.getFilePath(),selectMusic.getFilePath())){
                                music.setSelected(true);
                            }
                        }

                        musics.add(music);
                    }


                }
                // The cursor is closed only when the query returned one.
                cursor.close();
            }
            return musics;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<Music> musics) {
            super.onPostExecute(musics);
            if (loadView != null) {
                loadView.setVisibility(View.GONE);
            }
            // Rows are appended rather than replacing the list, so onActivityResult empties
            // musicList before starting another load.
            musicList.addAll(musics);
            new MusicComparator().compare(musicList, mSortType, isSortAscending);
            selectMusicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Queries the albums row for the given id and returns its album_art value. It returns null
     * when the row is missing, the value is empty, or the query throws.
     */
    private String getAlbumImage(Context pContext, int id) {
        final Uri ART_CONTENT_URI = Uri
                .parse("content://media/external/audio/albums/");
        final String CONTENT_DIRECTORY = "album_art";
        Cursor c = null;
        String album_art = "";
        try {
            c = pContext.getContentResolver().query(
                    Uri.parse(ART_CONTENT_URI.toString() + id),
                    new String[]{CONTENT_DIRECTORY}, null, null, null);
            // The value is read only when the cursor has a first row. Any exception, including one
            // from a null cursor, leaves album_art empty, so null is returned.
            c.moveToFirst();
            if (!c.isAfterLast()) {
                album_art = c.getString(0);
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }

        if (album_art != null && !TextUtils.isEmpty(album_art)) {
            return album_art;
        } else {
            return null;
        }
    }

    /**
     * For non-empty text, collects the current tab's entries whose file name contains the text,
     * ignoring case, into searchMusicArr and shows those. For empty text, hides the no-result
     * message, makes the tab layout visible again, resyncs marks by path, and shows the full list.
     */
    public void filterData(String filterStr) {
        if (filterStr.length() > 0) {
            searchMusicArr.clear();

            switch (selectType){
                case AUDIO:
                    for (int i = 0; i < musicList.size(); i++) {
                        Music matchingMusic = musicList.get(i);
                        // Both sides are upper-cased, so typing Rec matches song_REC.mp3.
                        if ((matchingMusic.getFileName().toUpperCase()).indexOf(filterStr.toUpperCase()) != -1) {
                            searchMusicArr.add(matchingMusic);
                        }
                    }
                    if(selectMusicAdapter!=null){
                        selectMusicAdapter.notifyData(searchMusicArr);
                    }
                    break;
                case DOWNLOAD:

                    for (int i = 0; i < downloadList.size(); i++) {
                        Music matchingMusic = downloadList.get(i);
                        if ((matchingMusic.getFileName().toUpperCase()).indexOf(filterStr.toUpperCase()) != -1) {
                            searchMusicArr.add(matchingMusic);
                        }
                    }
                    if(downloadAdapter!=null){
                        downloadAdapter.notifyData(searchMusicArr);
                    }
                    break;
                case RECORD:

                    for (Music matchingMusic:recordList) {
                        if ((matchingMusic.getFileName().toUpperCase()).indexOf(filterStr.toUpperCase()) != -1) {
                            searchMusicArr.add(matchingMusic);
                        }
                    }
                    if(recordAdapter!=null){
                        recordAdapter.notifyData(searchMusicArr);
                    }

                    break;
                case CUR:
                    for (int i = 0; i < cropMusicList.size(); i++) {
                        Music matchingMusic = cropMusicList.get(i);
                        if ((matchingMusic.getFileName().toUpperCase()).indexOf(filterStr.toUpperCase()) != -1) {
                            searchMusicArr.add(matchingMusic);
                        }
                    }
                    if(selectMusicCropAdapter!=null){
                        selectMusicCropAdapter.notifyData(searchMusicArr);
                    }

                    break;
            }
        } else {
            // Empty text also undoes what startScanning hid, since the current tab's layout is set
            // visible again below.
            if(searchNomerLayout.getVisibility()==View.VISIBLE){
                searchNomerLayout.setVisibility(View.GONE);
            }

            switch (selectType){
                case AUDIO:
                    if(selectMusicAdapter!=null){
                        audioLayout.setVisibility(View.VISIBLE);
                        for(Music music:musicList){
                            boolean isSelected=false;
                            for (Music musicCur:selectMusicList){
                                if(StringUtils.equals(music.getFilePath(),musicCur.getFilePath())){
                                    isSelected=true;
                                }
                            }
                            music.setSelected(isSelected);
                        }
                        selectMusicAdapter.notifyData(musicList);

                    }
                    break;
                case DOWNLOAD:
                    if(downloadAdapter!=null){
                        downloadLayout.setVisibility(View.VISIBLE);
                        for(Music music:downloadList){
                            boolean isSelected=false;
                            for (Music musicCur:selectMusicList){
                                if(StringUtils.equals(music.getFilePath(),musicCur.getFilePath())){
                                    isSelected=true;
                                }
                            }
                            music.setSelected(isSelected);
                        }
                        downloadAdapter.notifyData(downloadList);

                    }
                    break;
                case RECORD:
                    if(recordAdapter!=null){
                        recordLayout.setVisibility(View.VISIBLE);
                        for(Music music:recordList){
                            boolean isSelected=false;
                            for (Music musicCur:selectMusicList){
                                if(StringUtils.equals(music.getFilePath(),musicCur.getFilePath())){
                                    isSelected=true;
                                }
                            }
                            music.setSelected(isSelected);
                        }
                        recordAdapter.notifyData(recordList);

                    }
                    break;
                case CUR:
                    if(selectMusicCropAdapter!=null){
                        curLayout.setVisibility(View.VISIBLE);
                        for(Music music:cropMusicList){
                            boolean isSelected=false;
                            for (Music musicCur:selectMusicList){
                                if(StringUtils.equals(music.getFilePath(),musicCur.getFilePath())){
                                    isSelected=true;
                                }
                            }
                            music.setSelected(isSelected);
                        }
                        selectMusicCropAdapter.notifyData(cropMusicList);
                    }
                    break;
            }


        }
    }

    /**
     * Output paths started in the current batch, in order. The convert dialog clears it when a
     * batch starts, and it is passed to EditMusic when the user cancels.
     */
    private ArrayList<String> outMusicPathList=new ArrayList<>();

    /**
     * Converts entry i of selectMusicList into FormatStr, then chains. Each success or failure
     * advances cropIndex and calls this again for the next entry until all are done. The one
     * progress dialog is updated with each file's name and duration.
     */
    private void audioFormat( int i, String FormatStr) {
        Music music = selectMusicList.get(i);
        progressDialog.setMaxProgress((int) music.getDuration());
        Log.v("=====ffmpeg===", "duration" + (int) (music.getDuration() / 1000));
        progressDialog.setContent(FileUtil.getFileNameNoEx(music.getFileName()) + getString(R.string.change) + FormatStr + getString(R.string.form));
        outPath = externalRootDir+"/media/audio/voice-txt/" + FileUtil.getFileNameNoEx(music.getFileName()) + "@"+getString(R.string.form_change)+"." + FormatStr;
        int index = 1;
        while (FileUtil.fileIsExists(outPath)){
            outPath = externalRootDir+"/media/audio/voice-txt/" + FileUtil.getFileNameNoEx(music.getFileName()) + index+ "@"+getString(R.string.form_change)+"." + FormatStr;
            index ++;
        }
        // The path is recorded before conversion starts, so a cancel also covers the file in
        // progress.
        outMusicPathList.add(outPath);
        Log.v("=====ffmpeg===","outpath====="+outPath);
        editMusic = new EditMusic.Builder()
                .context(this)
                .enterMusicPath(music.getFilePath())
                .outPutMusicPath(outPath)
                .build();
        editMusic.setFormatListener(new EditMusic.FormatListener() {
            @Override
            public void onStart() {
                Log.v("=====ffmpeg===","onStart");
            }

            @Override
            public void onProgress(String message) {
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                // Progress lines carry time=HH:MM:SS.xx. The 11 characters after time= are turned
                // into whole seconds for the progress bar; lines without time= are skipped.
                int start = message.indexOf("time=");
                if (start == -1) {
                    return;
                }
                String substring = message.substring(start + 5, start + 16);
                int length = timeString(substring);
                progressDialog.setProgress(length);
            }

            @Override
            public void onSuccess(String message) {
                Log.v("=====ffmpeg===","Success");
                // cropIndex moves on before the checks. A success on the last file makes cropIndex
                // equal to the size, which closes the dialog, calls killAudioFormat and finishes
                // the activity.
                cropIndex++;
                if (cropIndex < selectMusicList.size()) {
                    audioFormat(cropIndex, FormatStr);
                }
                if (cropIndex == selectMusicList.size()) {
                    progressDialog.dismiss();
                    editMusic.killAudioFormat();
                    finish();
                }
            }

            @Override
            public void onFailure(String reason) {
                Log.v("=====ffmpeg===","onFailure"+reason);
                Toast.makeText(SelectMusicActivity.this,getString(R.string.form_change_error),Toast.LENGTH_SHORT).show();
                // A failure shows a toast and goes on to the next file. After the last file the
                // dialog closes, but the activity stays open.
                cropIndex++;
                if (cropIndex < selectMusicList.size()) {
                    audioFormat(cropIndex, FormatStr);
                }
                if (cropIndex == selectMusicList.size()) {
                    progressDialog.dismiss();
                    editMusic.killAudioFormat();
                }
            }

            @Override
            public void onFinish() {
                Log.v("=====ffmpeg===","onFinish"+cropIndex+"====="+selectMusicList.size());

            }
        });
        editMusic.audioFormatWithSuffix(this, FormatStr);
    }

    /**
     * Turns HH:MM:SS.xx into whole seconds. 00:01:23.45 gives 0*3600 plus 1*60 plus 23.45, which
     * is 83.45 truncated to 83. A malformed number is logged and the sum so far is returned.
     */
    private int timeString(String time) {
        String[] tims = time.split(":");
        int timeLength = 0;
        try {
            if (time.length() > 0) {
                timeLength = timeLength + Integer.parseInt(tims[0]) * 3600;
                if (time.length() > 1) {
                    timeLength = timeLength + Integer.parseInt(tims[1]) * 60;
                    if (time.length() > 2) {
                        timeLength = (int) (timeLength + Float.parseFloat(tims[2]));
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return timeLength;
    }

    @Override
    protected void onDestroy() {
        // Preview playback is paused when the screen goes away, and the player released.
        if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
            mediaPlayer.pause();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        super.onDestroy();
    }

    /**
     * Toggles a tab row's pick, and starts a preview when the row becomes picked. A row without a
     * positive duration can't be picked and shows a toast instead. Only the tapped row is redrawn,
     * through the adapter of the given tab.
     */
    private void playItemMusic(Music music, int position,SelectType selectType) {
        if (music != null&&music.getDuration()>0) {
            if (music.isSelected()){
                music.setSelected(false);
                Music removeMusic=null;
                for(Music musicNo:selectMusicList){
                    if(StringUtils.equals(music.getFilePath(), musicNo.getFilePath())){
                        removeMusic=musicNo;

                    }
                }
                // Removal happens after the loop, and removing the last pick returns the convert
                // button to its normal look.
                if(removeMusic!=null){
                    selectMusicList.remove(removeMusic);

                    if(selectMusicList.size()<1&&!(boolean)startGeshiLayout.getTag()){
                        startGeshiLayout.setBackgroundResource(R.drawable.fab_normal);
                        startGeshiLayout.setTag(true);
                    }
                }
                // Deselecting pauses the player only when the row is the file last started from a
                // tab.
                if(playMusic!=null&&  music.getFilePath().equals(playMusic.getFilePath())){
                    if(mediaPlayer != null
                            && mediaPlayer.isPlaying()){
                        mediaPlayer.pause();
                    }
                }

            }else{
                music.setSelected(true);
                selectMusicList.add(music);

                if((boolean)startGeshiLayout.getTag()){
                    startGeshiLayout.setBackgroundResource(R.drawable.fab_pressed);
                    startGeshiLayout.setTag(false);
                }

                try {
                    mediaPlayer.reset();
                    File file = new File(music.getFilePath());
                    FileInputStream inputStream  = new FileInputStream(file);
                    mediaPlayer.setDataSource(inputStream.getFD());//这个setDataSource是重载哦
                    inputStream.close();
                    // playMusic records the file now loading, so a later deselect of this row
                    // pauses it.
                    playMusic=music;
                    mediaPlayer.prepareAsync();
                    //设置监听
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
        } else {
            Toast.makeText(this,getString(R.string.not_form),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Walks the seven download folders named by the manager, each joined to the storage root, and
     * collects audio files. onPostExecute appends them, sorts them, stores the list in the manager
     * cache and redraws the tab.
     */
    public class DownloadMusicAnsyTask extends AsyncTask<Void,Integer,List<Music>> {

        @Override
        protected List<Music> doInBackground(Void... voids) {
            List<Music> musics = new ArrayList<>();
            String path = "";
            try{
                path = Environment.getExternalStorageDirectory().getPath();
            }catch (Exception e){
                e.printStackTrace();
                path = getFilesDir().getPath();
            }
            // Paths are joined by plain concatenation, so each manager path must begin with a
            // separator to land inside the root.
            String downloadPath=path+selectMusicManager.downloadPath_1;
            // Each download folder is scanned only if it exists.
            if (FileUtil.fileIsExists(downloadPath)){
                File file=new File(downloadPath);
                getAudioFiles(musics, file);
            }

            downloadPath=path+selectMusicManager.downloadPath_2;
            if (FileUtil.fileIsExists(downloadPath)){
                File file=new File(downloadPath);
                getAudioFiles(musics, file);
            }

            downloadPath=path+selectMusicManager.downloadPath_3;
            if (FileUtil.fileIsExists(downloadPath)){
                File file=new File(downloadPath);
                getAudioFiles(musics, file);
            }
            downloadPath=path+selectMusicManager.downloadPath_4;
            if (FileUtil.fileIsExists(downloadPath)){
                File file=new File(downloadPath);
                getAudioFiles(musics, file);
            }
            downloadPath=path+selectMusicManager.downloadPath_5;
            if (FileUtil.fileIsExists(downloadPath)){
                File file=new File(downloadPath);
                getAudioFiles(musics, file);
            }
            downloadPath=path+selectMusicManager.downloadPath_6;
            if (FileUtil.fileIsExists(downloadPath)){
                File file=new File(downloadPath);
                getAudioFiles(musics, file);
            }
            downloadPath=path+selectMusicManager.downloadPath_7;
            if (FileUtil.fileIsExists(downloadPath)){
                File file=new File(downloadPath);
                getAudioFiles(musics, file);
            }
            return musics;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<Music> musics) {
            super.onPostExecute(musics);
            if (downLoadView != null) {
                downLoadView.setVisibility(View.GONE);
            }
            downloadList.addAll(musics);
            new MusicComparator().compare(downloadList, mSortType, isSortAscending);
            // The manager keeps this list, so a later first visit to the download tab copies it
            // instead of walking again.
            selectMusicManager.setDownList(downloadList);
            downloadAdapter.notifyDataSetChanged();
        }

        /**
         * Unlike the scan, this walk has no name filter and no stop flag. It keeps files whose
         * size is above zero instead of checking duration, adding them straight to list on the
         * background thread. Dotted names outside the extension list are skipped, and so are
         * directories with a dot in their name.
         */
        private List<Music> getAudioFiles(final List<Music> list, File file) {
            // 遍历
            file.listFiles(file1 -> {
                String fileName = file1.getName();
                int index = fileName.lastIndexOf('.');
                if (index != -1) {
                    String end = fileName.substring(index);
                    if (end.equalsIgnoreCase(".mp3")
                            || end.equalsIgnoreCase(".wav")
                            || end.equalsIgnoreCase(".3gpp")
                            || end.equalsIgnoreCase(".3gp")
                            || end.equalsIgnoreCase(".aac")
                            || end.equalsIgnoreCase(".amr")
                            || end.equalsIgnoreCase(".m4a")
                            || end.equalsIgnoreCase(".ogg")
                            || end.equalsIgnoreCase(".flac")
                            || end.equalsIgnoreCase(".wma")
                            || end.equalsIgnoreCase(".ncm")
                            || end.equalsIgnoreCase(".ape")) {
                        Music music = new Music();
                        music.setFileName(file1.getName());
                        music.setFilePath(file1.getAbsolutePath());
                        music.setDateModify(file1.lastModified());
                        music.setSize(file1.length());
                        file1.getUsableSpace();
                        Log.i("tga", "name:   " + file1.getAbsolutePath());
                        if (music.getSize() > 0) {
                            for (Music selectMusic:selectMusicList){
                                if(StringUtils.equals(music.getFilePath(),selectMusic.getFilePath())){
                                    music.setSelected(true);
                                }
                            }
                            list.add(music);

                        }
                        return true;
                    }
                } else if (file1.isDirectory()) {
                    // 递归
                    getAudioFiles(list, file1);
                }
                return false;
            });
            return list;
        }
    }


    /**
     * Walks the four record folders from the manager with the same rules as the download walk, and
     * caches the result through setRecordList.
     */
    public class RecordMusicAnsyTask extends AsyncTask<Void,Integer,List<Music>> {

        @Override
        protected List<Music> doInBackground(Void... voids) {
            List<Music> musics = new ArrayList<>();
            String path = "";
            try{
                path = Environment.getExternalStorageDirectory().getPath();
            }catch (Exception e){
                e.printStackTrace();
                path = getFilesDir().getPath();
            }

            String recordPath = path + selectMusicManager.recordPath_1;
            if (FileUtil.fileIsExists(recordPath)) {
                File file = new File(recordPath);
                getAudioFiles(musics, file);
            }

            recordPath = path + selectMusicManager.recordPath_2;
            if (FileUtil.fileIsExists(recordPath)) {
                File file = new File(recordPath);
                getAudioFiles(musics, file);
            }

            recordPath = path + selectMusicManager.recordPath_3;
            if (FileUtil.fileIsExists(recordPath)) {
                File file = new File(recordPath);
                getAudioFiles(musics, file);
            }

            recordPath = path + selectMusicManager.recordPath_4;
            if (FileUtil.fileIsExists(recordPath)) {
                File file = new File(recordPath);
                getAudioFiles(musics, file);
            }

            return musics;


        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<Music> musics) {
            super.onPostExecute(musics);
            if (recordLoadView != null) {
                recordLoadView.setVisibility(View.GONE);
            }
            recordList.addAll(musics);
            new MusicComparator().compare(recordList, mSortType, isSortAscending);
            selectMusicManager.setRecordList(recordList);
            recordAdapter.notifyDataSetChanged();
        }

        /**
         * Same rules as the download walk: the extension list, size above zero, marks by path, and
         * descent only into names without a dot.
         */
        private List<Music> getAudioFiles(final List<Music> list, File file) {
            // 遍历
            file.listFiles(file1 -> {
                String fileName = file1.getName();
                int index = fileName.lastIndexOf('.');
                if (index != -1) {
                    String end = fileName.substring(index);
                    if (end.equalsIgnoreCase(".mp3")
                            || end.equalsIgnoreCase(".wav")
                            || end.equalsIgnoreCase(".3gpp")
                            || end.equalsIgnoreCase(".3gp")
                            || end.equalsIgnoreCase(".aac")
                            || end.equalsIgnoreCase(".amr")
                            || end.equalsIgnoreCase(".m4a")
                            || end.equalsIgnoreCase(".ogg")
                            || end.equalsIgnoreCase(".flac")
                            || end.equalsIgnoreCase(".wma")
                            || end.equalsIgnoreCase(".ncm")
                            || end.equalsIgnoreCase(".ape")) {
                        Music music = new Music();
                        music.setFileName(file1.getName());
                        music.setFilePath(file1.getAbsolutePath());
                        music.setDateModify(file1.lastModified());
                        music.setSize(file1.length());
                        file1.getUsableSpace();
                        Log.i("tga", "name:   " + file1.getAbsolutePath());
                        if (music.getSize() > 0) {
                            for (Music selectMusic:selectMusicList){
                                if(StringUtils.equals(music.getFilePath(),selectMusic.getFilePath())){
                                    music.setSelected(true);
                                }
                            }
                            list.add(music);

                        }
                        return true;
                    }
                } else if (file1.isDirectory()) {
                    // 递归
                    getAudioFiles(list, file1);
                }
                return false;

            });
            return list;
        }
    }

    /**
     * Walks the output folder that audioFormat writes to and caches the result through setCurList.
     * It uses the download walk's rules, and also accepts .pcm files.
     */
    public class CurGetMusicAnsyTask extends AsyncTask<Void, Integer, List<Music>> {

        @Override
        protected List<Music> doInBackground(Void... voids) {
            List<Music> musics = new ArrayList<>();
            String path = "";
            try{
                path = Environment.getExternalStorageDirectory().getPath();
            }catch (Exception e){
                e.printStackTrace();
                path = getFilesDir().getPath();
            }
            String cripmusicPath=path+"/media/audio/voice-txt";
            File file = new File(cripmusicPath);
            // No existence check is made here; onCreate creates this folder under the same root
            // lookup.
            getAudioFiles(musics, file);
            return musics;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(List<Music> musics) {
            super.onPostExecute(musics);
            if (curLoadView != null) {
                curLoadView.setVisibility(View.GONE);
            }
            cropMusicList.addAll(musics);
            new MusicComparator().compare(cropMusicList, mSortType, isSortAscending);
            selectMusicManager.setCurList(cropMusicList);
            selectMusicCropAdapter.notifyDataSetChanged();
        }

        private List<Music> getAudioFiles(final List<Music> list, File file) {
            // 遍历
            file.listFiles(file1 -> {
                String fileName = file1.getName();
                int index = fileName.lastIndexOf('.');
                if (index != -1) {
                    String end = fileName.substring(index);
                    if (end.equalsIgnoreCase(".mp3")
                            || end.equalsIgnoreCase(".wav")
                            || end.equalsIgnoreCase(".3gpp")
                            || end.equalsIgnoreCase(".3gp")
                            || end.equalsIgnoreCase(".aac")
                            || end.equalsIgnoreCase(".amr")
                            || end.equalsIgnoreCase(".m4a")
                            || end.equalsIgnoreCase(".ogg")
                            || end.equalsIgnoreCase(".flac")
                            || end.equalsIgnoreCase(".wma")
                            || end.equalsIgnoreCase(".ncm")
                            || end.equalsIgnoreCase(".ape")
                            || end.equalsIgnoreCase(".pcm")) {
                        Music music = new Music();
                        music.setFileName(file1.getName());
                        music.setFilePath(file1.getAbsolutePath());
                        music.setDateModify(file1.lastModified());
                        music.setSize(file1.length());
                        file1.getUsableSpace();
                        Log.i("tga", "name:   " + file1.getAbsolutePath());
                        if (music.getSize() > 0) {
                            for (Music selectMusic:selectMusicList){
                                if(StringUtils.equals(music.getFilePath(),selectMusic.getFilePath())){
                                    music.setSelected(true);
                                }
                            }
                            list.add(music);
                        }
                        return true;
                    }
                } else if (file1.isDirectory()) {
                    // 递归
                    getAudioFiles(list, file1);
                }
                return false;
            });
            return list;
        }
    }



    /**
     * The screen's tabs: MediaStore library, download folders, record folders, and the app's
     * output folder.
     */
    private enum SelectType{
        AUDIO,DOWNLOAD,RECORD,CUR
    }


    /**
     * For REQUEST_DOWN with RESULT_OK, the audio tab is rebuilt. The list is emptied, the audio
     * tab is selected, and a new MediaStore load appends fresh rows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DOWN && resultCode == RESULT_OK){
            musicList.clear();
            // callOnClick runs the audio tab listener directly, as a tap would, switching the
            // screen to that tab before the reload.
            mediaText.callOnClick();
            new ScannerAnsyTask().execute();
        }
    }
}
