/*
 * Lists the device's audio files in four tabs (all files, WeChat, QQ and recordings) and lets the
 * user re-sort them. On creation a Handler tick fires after one second and starts a single
 * background walk of external storage, which builds a User entry for each audio file, using the
 * shared MediaPlayer to read its duration. When the walk ends, the UI thread splits the results
 * into the three source lists by path, creates the four fragments and attaches them to the
 * ViewPager. The same Handler re-checks every second and reveals the content and enables the
 * buttons once all four pages exist. The sort popup and its mask slide and fade in and out, and a
 * changed sort choice re-sorts every list and pushes it back to its fragment.
 */
package com.wm.voicetoword.activitys;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.tracker.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.wm.voicetoword.R;
import com.wm.voicetoword.bean.User;
import com.wm.voicetoword.bean.UserComparator;
import com.wm.voicetoword.database.DaoManager;
import com.wm.voicetoword.fragment.VoiceTypeChangeFragment;
import com.wm.voicetoword.greendao.gen.DaoSession;
import com.wm.voicetoword.utils.FileUtil;
import com.wm.voicetoword.views.SortUserListView;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VoiceTypeChangeActivity extends AppCompatActivity {

    private TabLayout tabTitle;
    /**
     * Root of the audio scan. If reading the external storage path throws, the app's internal
     * files directory is used instead.
     */
    private String externalRootDir = "";
    private ViewPager vpPager;
    private RelativeLayout rlHidden;
    private VoiceTypeChangeFragment allFragment;
    private VoiceTypeChangeFragment qqFragment;
    private VoiceTypeChangeFragment weFragment;
    private VoiceTypeChangeFragment savedFragment;

    private boolean edit = false;
    private RelativeLayout rlSearch;
    private ImageView ivSort;
    // 标记排序弹框是否显示
    private boolean isShowSortView = false;
    private ImageView ivBack;
    // 整个排序弹出布局
    private SortUserListView mSortView;
    // 用户Item的排序规则
    private UserComparator.SortType mSortType = UserComparator.SortType.DATE;
    // 是否是升序排列
    private boolean isSortAscending;

    private ImageView ivSearch;

    /**
     * Holds the pages in the same order as titles: all, WeChat, QQ, recordings. The handler treats
     * a size of 4 as the signal that loading is done.
     */
    private List<VoiceTypeChangeFragment> fragments = new ArrayList<>();
    /**
     * Used only to read durations during the scan. onDestroy releases it and sets it to null while
     * holding the activity's lock.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private String[] titles = {"所有文件", "微信", "QQ", "录音"};
    // QQ、微信,音乐等常用的复制下来的mp3、wav等格式的音频文件，一般默认存储位置的地址。
    private String[] qqPaths = {"/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv", "/storage/emulated/0//Android/data/com.tencent.mobileqq/Tencent/QQfile_recv", "/tencent/QQfile_recv/"};
    /**
     * Each entry is matched as a plain substring of a file's absolute path, not as a prefix.
     */
    private String[] savePaths = {"/Recordings", "/Sounds", "/MIUI/sound_recorder", "/录音"};

    /**
     * Stays null until the scan finishes, which is why sortAndRefresh checks it for null.
     */
    private List<User> usersAll;
    /**
     * The three source lists are filled only once, on the UI thread, after the scan has finished.
     */
    private List<User> usersWechat = new ArrayList<>();
    private List<User> qqList = new ArrayList<>();
    private List<User> recordList = new ArrayList<>();

    private ProgressBar pbLoading;
    private TextView tvLoading;
    private View vLoading;
    private DaoSession daoSession;
    private View mMaskView;
    /**
     * Set at the start of initFragment so that the repeating handler tick starts the scan at most
     * once.
     */
    private boolean isFragmentInited=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_type_change);
        // Fetched before anything else because getAllFile queries this session on the scan thread.
        daoSession = DaoManager.getInstance().getDaoSession();
        initView();
        initEvent();
    }

    protected void initView() {

        ivBack = findViewById(R.id.iv_back_voicetypechange);
        ivSort = findViewById(R.id.iv_sort_voicetypechange);
        mSortView =findViewById(R.id.sl_sort_voicetypechange);
        tabTitle = findViewById(R.id.tab_title_voicetypechange);
        vpPager = findViewById(R.id.vp_pager_voicetypechange);
        rlHidden = findViewById(R.id.rl_hidden_voicetypechange);
        rlSearch = findViewById(R.id.rl_search_voicetypechange);
        mMaskView = findViewById(R.id.mask_view_voicetypechange);
        pbLoading = findViewById(R.id.pb_loading_voicetypechange);
        tvLoading = findViewById(R.id.tv_loading_voicetypechange);
        vLoading = findViewById(R.id.v_loading_voicetypechange);
        // Both buttons stay disabled until the pages exist, because the back handler calls
        // stopMusic on all four fragments and sorting hands lists to them.
        ivBack.setEnabled(false);
        ivSort.setEnabled(false);

        // This first tick, one second after creation, is what starts the scan. Later ticks only
        // poll for completion.
        handler.sendEmptyMessageDelayed(0,1000);
    }

    private void initFragment(){
        isFragmentInited=true;
        try {
            externalRootDir = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            externalRootDir = getFilesDir().getPath();
        }
        // Makes sure the voice-txt folder under the scan root exists before the walk starts.
        if (!FileUtil.fileIsExists(externalRootDir+"/media/audio/voice-txt")){
            FileUtil.createFileCatalogue(externalRootDir+"/media/audio/voice-txt");
        }
        // The walk reads every audio file, so it runs on its own thread; the pages are built on the
        // UI thread once it ends, unless the screen has closed meanwhile, and the handler shows
        // them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The walk starts from the storage root and collects into a fresh list, which is
                // then handed over to the UI thread.
                final List<User> users = getAllFile(new ArrayList<User>(), new File(externalRootDir));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) {
                            return;
                        }
                        usersAll = users;

                        Log.i("USERSIZE", usersAll.size() + "条数据");

                        allFragment = new VoiceTypeChangeFragment(usersAll);
                        String musicPath;
                        // Every file appears in the all tab. It also goes into at most one source
                        // list, chosen by the first match in order: WeChat, then QQ, then
                        // recordings. For example, a path under the WeChat folder that also
                        // contains "/Recordings" lands only in the WeChat list. Files matching
                        // none of these appear only in the all tab.
                        for (int i = 0; i < usersAll.size(); i++) {
                            User user = usersAll.get(i);
                            musicPath = usersAll.get(i).getMusicPath();
                            //微信的默认存储位置
                            if (musicPath.contains("/tencent/MicroMsg/WeiXin")) {
                                Log.e("微信路径：", "" + musicPath);
                                usersWechat.add(user);
                            } else if (musicPath.contains(qqPaths[0]) || musicPath.contains(qqPaths[1]) || musicPath.contains(qqPaths[2])) {
                                Log.e("QQ路径：", "" + musicPath);
                                //qq默认存储音频的位置
                                qqList.add(user);
                            } else if ((musicPath.contains(savePaths[0])) || musicPath.contains(savePaths[1]) || musicPath.contains(savePaths[2]) || musicPath.contains(savePaths[3])) {
                                Log.e("录音路径：", "" + musicPath);
                                //录音默认存储的位置
                                recordList.add(user);
                            }
                        }
                        // Creates the WeChat folder under the root if it is missing. This runs
                        // after classification, so it has no effect on this scan's results.
                        if (!FileUtil.fileIsExists(externalRootDir + "/tencent/MicroMsg/WeiXin")){
                            FileUtil.createFileCatalogue(externalRootDir + "/tencent/MicroMsg/WeiXin");
                        }
                        Log.i("USERWECHATSIZE", usersWechat.size() + "条数据");
                        weFragment = new VoiceTypeChangeFragment(usersWechat);
                        qqFragment = new VoiceTypeChangeFragment(qqList);
                        savedFragment = new VoiceTypeChangeFragment(recordList);
                        // The add order must match titles, because getPageTitle indexes titles by
                        // the same position.
                        fragments.add(allFragment);
                        fragments.add(weFragment);
                        fragments.add(qqFragment);
                        fragments.add(savedFragment);

                        // The adapter returns the same fragment instances kept in fragments rather
                        // than creating new ones.
                        vpPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                            @Override
                            public Fragment getItem(int position) {
                                return fragments.get(position);
                            }

                            @Override
                            public int getCount() {
                                return fragments.size();
                            }

                            @Override
                            public CharSequence getPageTitle(int position) {
                                return titles[position];
                            }
                        });
                        // The tabs take their labels from getPageTitle and stay in sync with
                        // swipes.
                        tabTitle.setupWithViewPager(vpPager);
                    }
                });
            }
        }).start();

    }

    protected void initEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // All four fragments are non-null here because the button is enabled only after
                // the handler has seen four pages.
                allFragment.stopMusic();
                weFragment.stopMusic();
                qqFragment.stopMusic();
                savedFragment.stopMusic();
                finish();
            }
        });
        // 点击蒙层的时候我们需要隐藏SortView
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
        // alpha 0.
        mMaskView.setVisibility(View.GONE);
        mMaskView.setAlpha(0);
        mSortView.setSortTypeChangeListener(sortTypeChangeListener);
        ivSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Each tap on the sort icon flips the flag, and showOrHideSortView then follows
                // the new value.
                isShowSortView = !isShowSortView;
                showOrHideSortView();
            }
        });
    }


    // 每秒检查一次，直到四个页面都加载完成后再显示内容
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Polling loop: the first tick starts the scan, and each tick checks whether the pages
            // have been built.
            if (msg.what==0){
                if (!isFragmentInited){
                    initFragment();
                }
                // The UI runnable adds all four fragments in a single pass, so the size goes
                // straight from 0 to 4.
                if (fragments.size()==4){
                    vLoading.setVisibility(View.GONE);
                    pbLoading.setVisibility(View.GONE);
                    tvLoading.setVisibility(View.GONE);
                    rlSearch.setVisibility(View.VISIBLE);
                    vpPager.setVisibility(View.VISIBLE);
                    ivBack.setEnabled(true);
                    ivSort.setEnabled(true);
                    // Polling stops here. No new message is posted, so the loop ends.
                    removeMessages(0);
                }else{
                    // Re-posts itself every second while the scan is still running. onDestroy
                    // removes any pending tick.
                    sendEmptyMessageDelayed(0,1000);
                }
            }
        }
    };

    /**
     * Passes each list to UserComparator.compare with the current type and order, then hands the
     * same list back to its fragment.
     */
    private void sortAndRefresh(){
        UserComparator userComparator = new UserComparator();
        // Lists that are null or hold fewer than two entries are skipped, so an empty tab is never
        // refreshed. Only usersAll can be null, before the scan ends.
        if (usersAll!=null&&usersAll.size()>1){
            userComparator.compare(usersAll,mSortType,isSortAscending);
            allFragment.setmList(usersAll);
        }
        if (usersWechat!=null&&usersWechat.size()>1){
            userComparator.compare(usersWechat,mSortType,isSortAscending);
            weFragment.setmList(usersWechat);
        }
        if (qqList!=null&&qqList.size()>1){
            userComparator.compare(qqList,mSortType,isSortAscending);
            qqFragment.setmList(qqList);
        }
        if (recordList!=null&&recordList.size()>1){
            userComparator.compare(recordList,mSortType,isSortAscending);
            savedFragment.setmList(recordList);
        }

    }


    private void showOrHideSortView() {
        if (isShowSortView) {
            showSortView();
        } else {
            hideSortView();
        }
    }
    private void showSortView() {
        // Translation 0 slides the popup fully into view. hideSortView moves it back by the
        // sort_view_translationY dimension.
        mSortView.animate().translationY(0);
        mMaskView.setVisibility(View.VISIBLE);
        // The mask is made visible before the fade so that it can receive taps while fading in.
        mMaskView.animate().alpha(1).withEndAction(new Runnable() {
            @Override
            public void run() {
                mMaskView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideSortView() {
        // Read on each hide, so the hidden offset always follows the dimension resource.
        float translationY = getResources().getDimension(R.dimen.sort_view_translationY);
        mSortView.animate().translationY(translationY);
        // The mask becomes GONE only after the fade-out ends, so the animation stays visible.
        mMaskView.animate().alpha(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                mMaskView.setVisibility(View.GONE);
            }
        });
    }


    private SortUserListView.SortTypeChangeListener sortTypeChangeListener =
            new SortUserListView.SortTypeChangeListener() {
                @Override
                public void sortTypeChange(UserComparator.SortType sortType, boolean isAscending) {
                    // Picking the current type and order again returns early and also leaves the
                    // popup open.
                    if (mSortType == sortType &&
                            isSortAscending == isAscending) {
                        return;
                    }
                    mSortType = sortType;
                    isSortAscending = isAscending;

                    sortAndRefresh();
                    isShowSortView = false;
                    hideSortView();
                }
            };


    private List<User> getAllFile(final List<User> users, File file) {
        // Loads every stored User row, but only its size is used, for the log line.
        List<User> history = daoSession.queryBuilder(User.class).list();
        Log.e("DAO SIZE", "数据库共有" + (history.size()) + "条数据");
        if (history.size() > 0) {
            history.clear();
        }
        // listFiles is called only for the filter's side effects. Matches are added to users,
        // directories recurse from inside the filter, and the returned array is discarded.
        file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String name = pathname.getName();
                // Names containing a dot are checked only as audio files and are never descended
                // into, even when they are directories. Names without a dot are walked only if
                // they are directories.
                int i = name.lastIndexOf('.');
                if (i != -1) {
                    name = name.substring(i);
                    // The extension from the last dot is compared without regard to case against
                    // the twelve audio extensions listed.
                    if (name.equalsIgnoreCase(".mp3") || name.equalsIgnoreCase(".wav") || name.equalsIgnoreCase(".3gpp")
                            || name.equalsIgnoreCase(".3gp") || name.equalsIgnoreCase(".aac") || name.equalsIgnoreCase(".amr")
                            || name.equalsIgnoreCase(".m4a") || name.equalsIgnoreCase(".ogg") || name.equalsIgnoreCase(".flac")
                            || name.equalsIgnoreCase(".wma") || name.equalsIgnoreCase(".ncm") || name.equalsIgnoreCase(".ape")) {
                        User bean = new User();
                        bean.setMusicName(pathname.getName());
                        bean.setMusicPath(pathname.getAbsolutePath());
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
                        // The date is kept at day precision, formatted from the file's
                        // last-modified time.
                        bean.setMusicDate(simpleDateFormat.format(new Date(pathname.lastModified())));
                        bean.setMusicSize(fileSizeByteToM(pathname.length()));
                        // The walk runs on its own thread and onDestroy releases the player under
                        // the same lock; files met after that are listed without a duration.
                        synchronized (VoiceTypeChangeActivity.this) {
                            try {
                                if (mediaPlayer != null) {
                                    // Reset before each file so that the player can accept a new
                                    // data source after the previous prepare.
                                    mediaPlayer.reset();
                                    mediaPlayer.setDataSource(pathname.getAbsolutePath());
                                    mediaPlayer.prepare();
                                    Log.e("USER DURATION", "-"+mediaPlayer.getDuration()+"");
                                    // The duration is in milliseconds and is rounded up by adding
                                    // one whole second. For example, 61500 ms gives 61 + 1 = 62
                                    // seconds, shown as "00:01:02". A file of exactly 60000 ms
                                    // gives 61 seconds.
                                    bean.setDuration(timeBuilder((mediaPlayer.getDuration() / 1000 + 1)));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        long freeBytes = pathname.getUsableSpace();//读取挂载文件系统的可用用户空间，即空闲空间的大小
                        String filePath = pathname.getAbsolutePath();
                        Log.i("tga", "name:   " + filePath);
                        users.add(bean);
                        return true;
                    }

                } else {
                    if (pathname.isDirectory()) {
                        // The recursion appends to the same users list, so a single list collects
                        // the whole tree.
                        getAllFile(users, pathname);
                    }
                }
                return false;
            }
        });
        return users;
    }

    /**
     * Walks the tree with the same extension and directory rules as getAllFile, but formats dates
     * to the second, and no player is involved.
     */
    private List<User> getAudioFiles(List<User> users, File file) {

        file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String name = pathname.getName();
                int i = name.lastIndexOf('.');
                if (i != -1) {
                    name = name.substring(i);
                    if (name.equalsIgnoreCase(".mp3") || name.equalsIgnoreCase(".wav") || name.equalsIgnoreCase(".3gpp")
                            || name.equalsIgnoreCase(".3gp") || name.equalsIgnoreCase(".aac") || name.equalsIgnoreCase(".amr")
                            || name.equalsIgnoreCase(".m4a") || name.equalsIgnoreCase(".ogg") || name.equalsIgnoreCase(".flac")
                            || name.equalsIgnoreCase(".wma") || name.equalsIgnoreCase(".ncm") || name.equalsIgnoreCase(".ape")) {
                        User bean = new User();
                        bean.setMusicName(pathname.getName());
                        bean.setMusicPath(pathname.getAbsolutePath());
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss");
                        bean.setMusicDate(simpleDateFormat.format(new Date(pathname.lastModified())));
                        bean.setDuration(fileSizeByteToM(pathname.length()));
                        long freeBytes = pathname.getUsableSpace();//读取挂载文件系统的可用用户空间，即空闲空间的大小
                        String filePath = pathname.getAbsolutePath();
                        Log.i("tga", "name:   " + filePath);
                        // Matches from this walk are appended to recordList.
                        recordList.add(bean);
                        return true;
                    }

                } else {
                    if (pathname.isDirectory()) {
                        getAudioFiles(users, pathname);
                    }
                }
                return false;
            }
        });
        return users;
    }


    /**
     * 将文件的长度转为合适大小
     */
    private String fileSizeByteToM(Long size) {
        BigDecimal source = new BigDecimal(size);
        BigDecimal divisor = new BigDecimal(1024);
        int times = 0;
        // Divides by 1024 while the value is strictly greater than 1024, at most five times. For
        // example, 1536 becomes 1.5 after one step, giving "1.5KB". Exactly 1024 is not divided
        // and gives "1024B".
        while (source.compareTo(divisor) > 0 && times < 5) {
            // Division by 1024 (a power of two) always terminates in decimal, so BigDecimal.divide
            // never throws for lack of a rounding mode.
            source = source.divide(divisor);
            times++;
        }
        String result = source + "";
        // Shows up to two decimals and drops trailing zeros: 2.50 becomes "2.5", and 1.999 becomes
        // "2".
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        result = decimalFormat.format(source);
        // The number of divisions selects the unit, from B at 0 up to PB at the cap of 5.
        switch (times) {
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
     * 时长格式化
     */
    private String timeBuilder(int time) {
        String hhStr, mmStr, ssStr;
        int hh, mm, ss;
        // Splits whole seconds into hours, minutes and seconds. For example, 3725 gives 1, 2 and
        // 5, shown as "01:02:05".
        hh = time / 3600;
        mm = time / 60 % 60;
        ss = time % 60;
        // A leading zero is added only below 10, so 100 or more hours prints three digits.
        hhStr = hh >= 10 ? (hh + "") : ("0" + hh);
        mmStr = mm >= 10 ? (mm + "") : ("0" + mm);
        ssStr = ss >= 10 ? (ss + "") : ("0" + ss);

        return hhStr + ":" + mmStr + ":" + ssStr;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released and cleared so the scan cannot use the player after destruction.
        synchronized (this) {
            if(mediaPlayer!=null){
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        if (handler!=null){
            // Drops any pending tick so that a scan is not started, and the content is not shown,
            // after the activity is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }


}
