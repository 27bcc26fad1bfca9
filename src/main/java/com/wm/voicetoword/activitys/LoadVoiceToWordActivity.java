/*
 * Scans storage for audio files and lists them in four tabs: all files, WeChat, QQ and recordings.
 * initFragment walks the storage root once, building a User for each audio file with its name,
 * path, duration, date and size. It then splits those Users by path substrings into three
 * sub-lists, and each list is wrapped in its own VoiceToWordFragment. A slide-in sort panel with a
 * dimming mask reports the chosen key and direction; each list is then sorted and pushed back to
 * its fragment. A single MediaPlayer is used only to read durations during the scan and is
 * released in onDestroy.
 */
package com.wm.voicetoword.activitys;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.wm.voicetoword.fragment.VoiceToWordFragment;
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

public class LoadVoiceToWordActivity extends AppCompatActivity {
    private RelativeLayout rlHidden;
    private ImageView ivBack;
    private ImageView ivSearch;
    private TabLayout tabTitle;
    private ViewPager vpPager;
    private List<User> usersAll;
    private List<User> usersWechat = new ArrayList<>();
    private boolean edit = false;
    private VoiceToWordFragment allFragment;
    private VoiceToWordFragment weFragment;
    private VoiceToWordFragment qqFragment;
    private VoiceToWordFragment savedFragment;
    private DaoSession daoSession;
    private ImageView ivSort;
    private View mMaskView;
    private SortUserListView mSortView;
    private boolean isShowSortView = false;
    private boolean isSortAscending;
    private SortUserListView.SortTypeChangeListener sortTypeChangeListener;
    private UserComparator.SortType mSortType = UserComparator.SortType.DATE;
    /**
     * Reused for every scanned file, being reset before each one; it is stopped, released and
     * nulled in onDestroy.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    private List<VoiceToWordFragment> fragments =  new ArrayList<VoiceToWordFragment>();

    /**
     * Indexed by tab position in getPageTitle, so this order must match the order in which
     * initFragment adds the fragments.
     */
    private String[] titles = {"所有文件","微信","QQ","录音"};

    /**
     * Matched as substrings of each file's absolute path; containing any one of the three puts the
     * file in the QQ tab.
     */
    private String[] qqPaths = {"/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv","/storage/emulated/0//Android/data/com.tencent.mobileqq/Tencent/QQfile_recv","/tencent/QQfile_recv/"};

    /**
     * A file whose path contains any of these four substrings goes to the recordings tab, unless
     * it already matched WeChat or QQ.
     */
    private String[] savePaths = {"/Recordings","/Sounds/","/MIUI/sound_recorder","/录音/"};

    private List<User> qqList = new ArrayList<>();

    private List<User> recordList = new ArrayList<>();

    /**
     * Root of the audio scan. If reading the external storage path throws, the app's internal
     * files directory is used instead.
     */
    private String externalRootDir = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_voice_to_word);
        daoSession = DaoManager.getInstance().getDaoSession();
        // If the same key and direction are chosen again, the listener returns early, so the panel
        // stays open and nothing is re-sorted.
        sortTypeChangeListener = new SortUserListView.SortTypeChangeListener() {
            @Override
            public void sortTypeChange(UserComparator.SortType sortType, boolean isAsc) {
                if(mSortType == sortType && isSortAscending == isAsc) {
                    return;
                }
                mSortType = sortType;
                isSortAscending = isAsc;
                sortAndRefresh();
                isShowSortView = false;
                hideSortView();
            }
        };
        // initFragment fills the fragments list before initView gives it to the pager adapter, so
        // getCount sees all four tabs. initEvent needs the views that initView looks up.
        initFragment();
        initView();
        initEvent();
    }

    protected void initView() {
        ivBack = findViewById(R.id.iv_back_loadvoicetoword);
        ivSort = findViewById(R.id.iv_sort_loadvoicetoword);
        mSortView = findViewById(R.id.sl_sort_loadvoicetoword);
        tabTitle = findViewById(R.id.tab_title_loadvoicetoword);
        vpPager = findViewById(R.id.vp_pager_loadvoicetoword);
        rlHidden = findViewById(R.id.rl_hidden_loadvoicetoword);
        mMaskView = findViewById(R.id.mask_view_loadvoicetoword);
        vpPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            //tabLayout的setupWithViewPager必须要有
            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        tabTitle.setupWithViewPager(vpPager);
    }

    @Override
    protected void onDestroy() {
        // The null check also covers a player that has already been released and nulled.
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    private void initFragment(){
        try {
            externalRootDir = Environment.getExternalStorageDirectory().getPath();
        }catch (Exception e){
            e.printStackTrace();
            externalRootDir = getFilesDir().getPath();
        }

        //创建文件夹位置
        if(!FileUtil.fileIsExists(externalRootDir+"/media/audio/voice-txt")) {
            FileUtil.createFileCatalogue(externalRootDir+"/media/audio/voice-txt");
        }
        //查询文件列表
        usersAll = getAllFile(new ArrayList<User>(), new File(externalRootDir));
        Log.i("USERSIZE",usersAll.size()+"条数据");
        allFragment = new VoiceToWordFragment(usersAll);
        for (int i = 0;i < usersAll.size();i++){
            User user = usersAll.get(i);
            String musicPath = user.getMusicPath();
            // The checks run in order, so each file goes into at most one of the three sub-lists:
            // WeChat first, then QQ, then recordings. A file matching none appears only in the
            // all-files tab.
            if(musicPath.contains("/tencent/MicroMsg/WeiXin")){
                Log.e("微信路径：",musicPath);
                usersWechat.add(user);
            }else if(musicPath.contains(qqPaths[0]) || musicPath.contains(qqPaths[1]) || musicPath.contains(qqPaths[2])){
                Log.e("QQ路径：",musicPath);
                qqList.add(user);
            }else if(musicPath.contains(savePaths[0]) || musicPath.contains(savePaths[1]) || musicPath.contains(savePaths[2]) || musicPath.contains(savePaths[3])){
                Log.e("录音路径：",musicPath);
                recordList.add(user);
            }
        }
        // This folder is created after the scan, so its creation has no effect on the lists built
        // above.
        if(!FileUtil.fileIsExists(externalRootDir + "/tencent/MicroMsg/WeiXin")){
            FileUtil.createFileCatalogue(externalRootDir + "/tencent/MicroMsg/WeiXin");
        }
        Log.i("USERWECHATSIZE",usersWechat.size()+"条数据");
        //创建vp加载的多个fragment
        weFragment = new VoiceToWordFragment(usersWechat);

        qqFragment = new VoiceToWordFragment(qqList);

        savedFragment = new VoiceToWordFragment(recordList);

        // Positions 0 to 3 must line up with the titles array.
        fragments.add(allFragment);
        fragments.add(weFragment);
        fragments.add(qqFragment);
        fragments.add(savedFragment);
    }

    protected void initEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Playback is stopped in all four tabs, not just the visible one, before the
                // screen closes.
                allFragment.stopMusic();
                weFragment.stopMusic();
                qqFragment.stopMusic();
                savedFragment.stopMusic();
                finish();
            }
        });
        mMaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (isShowSortView){
                    isShowSortView = false;
                    hideSortView();
                }
            }
        });
        // The mask starts hidden and fully transparent, so the first showSortView fades it in from
        // zero.
        mMaskView.setVisibility(View.GONE);
        mMaskView.setAlpha(0f);
        mSortView.setSortTypeChangeListener(sortTypeChangeListener);
        ivSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // Each tap flips the flag, and showOrHideSortView acts on the new value.
                isShowSortView = !isShowSortView;
                showOrHideSortView();
            }
        });
    }

    private void sortAndRefresh() {
        UserComparator userComparator = new UserComparator();
        // Lists with zero or one entry are skipped, because there is nothing to reorder.
        if((usersAll != null) && (usersAll.size() > 1)) {
            userComparator.compare(usersAll, mSortType, isSortAscending);
            allFragment.setmList(usersAll);
        }
        if((usersWechat != null) && (usersWechat.size() > 1)) {
            userComparator.compare(usersWechat, mSortType, isSortAscending);
            weFragment.setmList(usersWechat);
        }
        if((qqList != null) && (qqList.size() > 1)) {
            userComparator.compare(qqList, mSortType, isSortAscending);
            qqFragment.setmList(qqList);
        }
        if((recordList != null) && (recordList.size() > 1)) {
            userComparator.compare(recordList, mSortType, isSortAscending);
            savedFragment.setmList(recordList);
        }
    }

    private void showOrHideSortView() {
        if(isShowSortView) {
            showSortView();
        } else {
            hideSortView();
        }
    }

    private void showSortView() {
        // The mask is made visible before its fade-in starts, so it can catch taps that close the
        // panel while it animates.
        mSortView.animate().translationY(0);
        mMaskView.setVisibility(View.VISIBLE);
        mMaskView.animate().alpha(1f).withEndAction(new Runnable() {
            @Override
            public void run() {
                mMaskView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideSortView() {
        // Moves the panel by the dimension resource's offset. The mask becomes GONE only after its
        // fade to zero ends, so it stays tappable during the fade.
        float translationY = this.getResources().getDimension(R.dimen.sort_view_translationY);
        mSortView.animate().translationY(translationY);
        mMaskView.animate().alpha(0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                mMaskView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds Users recursively under fileDir and appends them to list. The database query only
     * feeds the log line.
     */
    private List<User> getAllFile(final List<User> list, File fileDir) {
        List<User> dbUsers = daoSession.queryBuilder(User.class).list();
        Log.e("DAO SIZE","数据库共有"+dbUsers.size()+"条数据");
        if(dbUsers.size() > 0){
            dbUsers.clear();
        }
        // The filter is used for its side effects: the array that listFiles returns is discarded.
        // Results reach the caller only through list and the recursive calls.
        fileDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {

                String name = file.getName();

                // Only the text from the last dot onward is compared, ignoring case. For "a.b.MP3"
                // that is ".mp3", which matches.
                int i = name.lastIndexOf('.');
                if (i != -1) {
                    name = name.substring(i);
                    if (name.equalsIgnoreCase(".mp3") || name.equalsIgnoreCase(".wav")
                            || name.equalsIgnoreCase(".3gpp") || name.equalsIgnoreCase(".3gp")
                            || name.equalsIgnoreCase(".aac") || name.equalsIgnoreCase(".amr")
                            || name.equalsIgnoreCase(".m4a") || name.equalsIgnoreCase(".ogg")
                            || name.equalsIgnoreCase(".flac") || name.equalsIgnoreCase(".wma")
                            || name.equalsIgnoreCase(".ncm") || name.equalsIgnoreCase(".ape")
                    ) {

                        User u = new User();
                        u.setMusicName(file.getName());
                        u.setMusicPath(file.getAbsolutePath());
                        SimpleDateFormat sdf=new SimpleDateFormat("yyyy.MM.dd");
                        try {
                            if(mediaPlayer != null){
                                mediaPlayer.reset();
                            }
                            mediaPlayer.setDataSource(file.getAbsolutePath());
                            //同步准备，之后才能读取时长
                            mediaPlayer.prepare();
                            Log.e("USER DURATION", "-" + mediaPlayer.getDuration());
                            // Milliseconds are divided down to whole seconds and one is added. For
                            // example, 61500 ms gives 61 + 1 = 62, which formats as "00:01:02". If
                            // prepare throws an IOException, the duration is left unset.
                            u.setDuration(timeBuilder(mediaPlayer.getDuration()/1000 + 1));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The date comes from the file's last-modified time, to the day only.
                        u.setMusicDate(sdf.format(new Date(file.lastModified())));
                        u.setMusicSize(fileSizeByteToM(file.length()));

                        file.getUsableSpace();
                        Log.i("tga", "name:   " + file.getAbsolutePath());

                        list.add(u);
                        return true;
                    }

                }else //文件夹继续遍历
                    if (file.isDirectory()) {
                    getAllFile(list, file);
                }
                return false;
            }
        });
        return list;
    }

    /**
     * Walks directories the same way as getAllFile. For each audio file it records only the name,
     * path and a date with time to the second; it reads no duration or size.
     */
    private List<User> getAudioFiles(final List<User> list, File fileDir) {
        fileDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {

                String name = file.getName();

                int i = name.lastIndexOf('.');
                if (i != -1) {
                    name = name.substring(i);
                    if (name.equalsIgnoreCase(".mp3") || name.equalsIgnoreCase(".wav")
                            || name.equalsIgnoreCase(".3gpp") || name.equalsIgnoreCase(".3gp")
                            || name.equalsIgnoreCase(".aac") || name.equalsIgnoreCase(".amr")
                            || name.equalsIgnoreCase(".m4a") || name.equalsIgnoreCase(".ogg")
                            || name.equalsIgnoreCase(".flac") || name.equalsIgnoreCase(".wma")
                            || name.equalsIgnoreCase(".ncm") || name.equalsIgnoreCase(".ape")
                    ) {
                        User u = new User();
                        u.setMusicName(file.getName());
                        u.setMusicPath(file.getAbsolutePath());
                        SimpleDateFormat sdf=new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss");

                        u.setMusicDate(sdf.format(new Date(file.lastModified())));

                        file.getUsableSpace();
                        Log.i("tga", "name:   " + file.getAbsolutePath());

                        recordList.add(u);
                        return true;
                    }

                }else //文件夹继续遍历
                    if (file.isDirectory()) {
                    getAudioFiles(list, file);
                }
                return false;
            }
        });

        return list;
    }

    /**
     * Divides by 1024 while the value is strictly above 1024, at most five times, and counts the
     * steps to pick the unit. For example, 1536 gives "1.5KB", 1024 stays "1024B", and 1500000
     * gives about 1464.84 and then "1.43MB". Dividing by 1024 always yields a terminating decimal,
     * so BigDecimal.divide without a scale does not throw.
     */
    private String fileSizeByteToM(Long size){
        BigDecimal totalSize = new BigDecimal(size);
        String totalStr = "";
        BigDecimal divisor = new BigDecimal(1024);
        int index = 0;
        while(totalSize.compareTo(divisor)>0 && index<5){
            totalSize = totalSize.divide(divisor);
            index++;
        }
        //将返回的文件大小类型保存为 “保留两位小数”的字符串型
        totalStr = totalStr+new DecimalFormat("#.##").format(totalSize);

        //返回字符串形式的大小
        switch(index){
            case 0: totalStr += "B";break;
            case 1: totalStr += "KB";break;
            case 2: totalStr += "MB";break;
            case 3: totalStr += "GB";break;
            case 4: totalStr += "TB";break;
            case 5: totalStr += "PB";break;
            default:break;
        }
        return totalStr;
    }


    /**
     * Formats whole seconds as HH:MM:SS, zero-padding each part below 10. For example, 3725 gives
     * 1 hour, 2 minutes and 5 seconds, shown as "01:02:05". Hours of 100 or more print with three
     * or more digits.
     */
    private String timeBuilder(int time) {
        int allSeconds = time; //以秒为单位
        int hour, minute, second;
        second = allSeconds % 60;
        minute = allSeconds / 60 % 60;
        hour = allSeconds / 3600;
        return (hour >= 10 ? "" + hour : "0" + hour) + ":" + (minute >= 10 ? "" + minute :
                "0" + minute) + ":" + (second >= 10 ? "" + second : "0" + second);
    }

}
