/*
 * Lists the saved recording rows from the greenDAO session in a RecyclerView and lets the user
 * open, play, delete, rename and sort them. initData wires the adapter callbacks, the sort panel
 * and the player, and getAllFile reloads the list on resume, after a rename and when the query
 * screen returns RESULT_OK. One MediaPlayer serves every row, and palypos holds the position of
 * the row whose file it has loaded, or -1 for none. Playback, deletes and the adapter's playing
 * highlight therefore all depend on that index staying in step with mUserList. Tapping a row whose
 * audio path is null deletes that row from the database and the list instead of acting on it.
 */
package com.wm.voicetoword.activitys;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.wm.common.util.SPUtil;
import com.wm.voicetoword.R;
import com.wm.voicetoword.adapter.MainAdapter;
import com.wm.voicetoword.bean.User;
import com.wm.voicetoword.bean.UserComparator;
import com.wm.voicetoword.database.DaoManager;
import com.wm.voicetoword.greendao.gen.DaoSession;
import com.wm.voicetoword.utils.FileUtil;
import com.wm.voicetoword.utils.ShowDialogs;
import com.wm.voicetoword.views.SortUserListView;
import com.wm.voicetoword.voicetoword.TransliterationQueryActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectAllActivity extends AppCompatActivity {

    private ImageView ivBack;
    private RecyclerView recSelectAll;
    private ImageView ivEmpty;
    private TextView tvEmpty;
    private String externalRootDir;
    private List<User> mUserList = new ArrayList<>();
    private DaoSession daoSession;
    private MediaPlayer mediaPlayer;
    private MainAdapter adapter;
    /**
     * Position in mUserList of the row loaded into mediaPlayer; -1 means nothing is loaded, so the
     * next play tap on any row resets and loads that row's file.
     */
    private int palypos = -1;
    private boolean edit = false;
    /**
     * Request code for the transliteration query screen; onActivityResult reloads the list only
     * for this code with RESULT_OK.
     */
    public static final int REQUESTCODE = 2020;

    // 是否显示排序面板
    private boolean isShowSortView = false;
    private SortUserListView mSortView;
    private View mMaskView;
    private ImageView ivSort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_all);
        // Created before initData because initData attaches the completion listener to it.
        mediaPlayer = new MediaPlayer();
        initView();
        initData();
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back_selectall);
        recSelectAll = findViewById(R.id.rec_list_selectall);
        ivEmpty = findViewById(R.id.iv_empty_selectall);
        tvEmpty = findViewById(R.id.tv_empty_selectall);
        mMaskView = findViewById(R.id.mask_view_selectall);
        mSortView = findViewById(R.id.sl_sort_selectall);
        ivSort = findViewById(R.id.iv_sort_selectall);
    }

    private void initData() {
        daoSession =  DaoManager.getInstance().getDaoSession();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                finish();
            }
        });
        // If the external storage path cannot be read, the app's internal files directory is used
        // as the root instead.
        try {
            externalRootDir = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            externalRootDir =  getFilesDir().getPath();
        }
        // Makes sure the voice-txt folder exists under the chosen root before any list work.
        if (!FileUtil.fileIsExists(externalRootDir + "/media/audio/voice-txt")) {
            FileUtil.createFileCatalogue(externalRootDir + "/media/audio/voice-txt");
        }
        mUserList =getAllFile();
        // The list view is hidden when the query returns null or no rows.
        if (mUserList!=null&&mUserList.size()>0){
            recSelectAll.setVisibility(View.VISIBLE);
        }else {
            recSelectAll.setVisibility(View.GONE);
        }
        recSelectAll.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given the same list object that the callbacks below remove rows from, so
        // each removal is followed by a notify call.
        adapter = new MainAdapter(this, mUserList, new MainAdapter.SelectMusicListener() {
            @Override
            public void OnItemClick(User music, int position) {
                // A row without an audio path is deleted from the database and the list; the
                // removal uses the adapter position passed in.
                if (music.getMusicPath() == null){
                        daoSession.delete(music);
                        mUserList.remove(position);
                        adapter.notifyDataSetChanged();
                }else {
                    // Playback is stopped before leaving; palypos is cleared so the next play tap
                    // goes through reset and load rather than calling start on a stopped player.
                    if (mediaPlayer!=null&&mediaPlayer.isPlaying()){
                        mediaPlayer.stop();
                        adapter.notifyPlaying(false, position);
                        palypos = -1;
                    }
                    Intent intent = new Intent(SelectAllActivity.this, TransliterationQueryActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", music);
                    intent.putExtras(bundle);
                    // The row id is stored under "islast" only when it is positive.
                    Long id = music.getId();
                    if (id>0){
                        SPUtil.putFloat("islast", id);
                    }
                    startActivityForResult(intent, REQUESTCODE);
                }
            }

            @Override
            public void OnLeftImageClick(User music, int position) {
                if (music.getMusicPath() == null){
                        daoSession.delete(music);
                        mUserList.remove(position);
                        adapter.notifyDataSetChanged();
                }else {
                    playItemMusic(music, position);
                }
            }

            @Override
            public void OnMoreClick(User music, int pos) {
                if (music.getMusicPath() == null){
                        daoSession.delete(music);
                        mUserList.remove(pos);
                        adapter.notifyDataSetChanged();
                }else {
                    // Rows that have audio open the more dialog, whose callbacks handle delete and
                    // rename.
                    ShowDialogs.showMoreDialog(SelectAllActivity.this, music, pos, new ShowDialogs.ShowDialogCallback() {
                        @Override
                        public void deleteCallback() {
                                daoSession.delete(music);
                                mUserList.remove(pos);
                                // The rows below move up one place, the loaded one among them.
                                if (pos < palypos) {
                                    palypos--;
                                    adapter.notifyPlaying(mediaPlayer.isPlaying(), palypos);
                                }
                                adapter.notifyDataSetChanged();
                            // Hides the list once the last row has been deleted.
                            if (mUserList!=null&&mUserList.size()>0){
                                recSelectAll.setVisibility(View.VISIBLE);
                            }else {
                                recSelectAll.setVisibility(View.GONE);
                            }
                        }
                        @Override
                        public void renameCallback(boolean rename) {
                            if (rename) {
                                // After a rename the rows are reloaded from the database rather
                                // than edited in place.
                                mUserList = getAllFile();
                                adapter.setMusicList(mUserList);
                            }
                        }
                    });
                }
            }
        },0);
        recSelectAll.setAdapter(adapter);

        mMaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // A tap on the mask only closes the panel while it is open.
                if (isShowSortView) {
                    isShowSortView = false;
                    hideSortView();
                }
            }
        });
        // The mask starts hidden and fully transparent, so the first showSortView fades it in from
        // 0.
        mMaskView.setVisibility(View.GONE);
        mMaskView.setAlpha(0);

        mSortView.setSortTypeChangeListener(sortTypeChangeListener);
        ivSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                isShowSortView = !isShowSortView;
                showOrHideSortView();
            }
        });
        // When a recording ends, only the playing indicator is cleared; palypos is kept, so the
        // next tap on the same row calls start and plays again from the beginning.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                adapter.notifyPlaying(false,palypos);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads and redraws only when the query screen reports RESULT_OK.
        if (requestCode==REQUESTCODE&&resultCode==RESULT_OK){
            mUserList = getAllFile();
            adapter.setMusicList(mUserList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the list is read from the database again
        // whenever the screen comes to the front.
        mUserList = getAllFile();
        adapter.setMusicList(mUserList);
    }

    @Override
    protected void onDestroy() {
        // The player is released and set to null; later null checks on mediaPlayer then skip
        // playback.
        if (mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    // 是否为升序
    private boolean isSortAscending;

    // 当前排序类型
    private UserComparator.SortType mSortType = UserComparator.SortType.DATE;

    /**
     * 监听排序类型改变
     */
    private SortUserListView.SortTypeChangeListener sortTypeChangeListener = new SortUserListView.SortTypeChangeListener() {
        @Override
        public void sortTypeChange(UserComparator.SortType sortType, boolean isAscending) {
            // 相同排序类型或排序规则
            if (mSortType == sortType && isSortAscending == isAscending) return;

            // 同类型排序，进行逆置操作
            if (mSortType == sortType) {
                Collections.reverse(mUserList);
                adapter.setMusicList(mUserList);
            }

            mSortType = sortType;
            isSortAscending = isAscending;
            sortAndRefresh();

            // 排完序关闭面板
            isShowSortView = false;
            hideSortView();
        }
    };

    /**
     * 列表排序
     */
    private void sortAndRefresh() {
        // Lists with zero or one row are left as they are; otherwise the comparator receives the
        // list, type and direction, and that same list is passed to the adapter.
        UserComparator comparator = new UserComparator();
        if (mUserList != null && mUserList.size() > 1) {
            comparator.compare(mUserList, mSortType, isSortAscending);
            adapter.setMusicList(mUserList);
        }
    }

    /**
     * 显示或隐藏排序面板
     */
    private void showOrHideSortView() {
        if (isShowSortView) {
            showSortView();
        } else {
            hideSortView();
        }
    }

    /**
     * 显示排序面板
     */
    private void showSortView() {
        // Slides the panel back to its laid-out position; hideSortView moves it away by the
        // sort_view_translationY dimension.
        mSortView.animate().translationY(0);

        // The mask must be VISIBLE before the fade starts, or the alpha animation would not be
        // seen.
        mMaskView.setVisibility(View.VISIBLE);
        mMaskView.animate()
                .alpha(1)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mMaskView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * 隐藏排序面板
     */
    private void hideSortView() {
        float translationY = getResources().getDimension(R.dimen.sort_view_translationY);
        mSortView.animate().translationY(translationY);

        // The mask is set to GONE only after it has faded out, so it stops catching taps once it
        // is fully hidden.
        mMaskView.animate()
                .alpha(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mMaskView.setVisibility(View.GONE);
                    }
                });
    }
    //播放录音
    private void playItemMusic(User music, int p) {
        if (mediaPlayer!=null){
            // A different row resets the player and loads that row's file; a tap on the loaded row
            // toggles between pause and resume.
            if (palypos!=p){
                try {
                    mediaPlayer.reset();
                    File file = new File(music.getMusicPath());
                    FileInputStream fis = new FileInputStream(file);
                    mediaPlayer.setDataSource(fis.getFD());
                    // The player keeps its own copy of the descriptor.
                    fis.close();
                    // Preparation runs asynchronously and playback starts in onPrepared, so the
                    // row is marked as playing before any sound begins.
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("playItemMusic", "playItemMusic: "+e.toString() );
                    // When the file cannot be opened, its row is dropped from the list and from
                    // the database.
                    mUserList.remove(p);
                    daoSession.delete(music);
                    adapter.notifyDataSetChanged();
                    // The player was reset and the row is gone, so nothing is loaded.
                    palypos = -1;
                    adapter.notifyPlaying(false, palypos);
                    return;
                }
                // Marks the new row as playing.
                adapter.notifyPlaying(true, p);
            }else {
                if (mediaPlayer.isPlaying()){
                    mediaPlayer.pause();
                    adapter.notifyPlaying(false,p);
                }else {
                    mediaPlayer.start();
                    adapter.notifyPlaying(true, p);
                }
            }
        }
        // Recorded once the row's file is loading, so the next tap on this row goes to the
        // pause/resume branch.
        palypos = p;
    }

    //查询记录
    private List<User> getAllFile() {
        // Loads every User row and reverses the order returned by loadAll; callers then replace
        // both mUserList and the adapter's list with the result.
        List<User> userList = daoSession.loadAll(User.class);
        Collections.reverse(userList);
        return userList;
    }
    //文件大小
    private String fileSizeByteToM(Long fileSizeByte) {
        // Divides by 1024 while the value is above 1024, for at most five steps. Example: 1536
        // gives 1.5 after one division, so the result is "1.5KB"; exactly 1024 is not above the
        // limit, so it stays "1024B".
        BigDecimal fileSize = new BigDecimal(fileSizeByte);
        BigDecimal fileSizeUnit = new BigDecimal(1024);
        int count = 0;
        while (fileSize.compareTo(fileSizeUnit) > 0 && count < 5) {
            fileSize = fileSize.divide(fileSizeUnit);
            count++;
        }
        String size = fileSize + "";
        DecimalFormat df = new DecimalFormat("#.##");
        // With no division the exact integer text is kept; otherwise at most two decimals are
        // shown.
        if (count != 0) {
            size = df.format(fileSize);
        }
        switch (count) {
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
    //时间格式化
    private String timeBuilder(int seconds) {
        // Splits seconds into zero-padded hours, minutes and seconds. Example: 3725 gives hour 1,
        // minute 62 % 60 = 2 and second 5, so the result is "01:02:05". Hours of 100 or more are
        // printed in full.
        StringBuilder stringBuilder = new StringBuilder();
        int hour = seconds / 3600;
        int minute = (seconds / 60) % 60;
        int second = seconds % 60;
        if (hour >= 10) {
            stringBuilder.append(hour);
        } else {
            stringBuilder.append("0" + hour);
        }
        stringBuilder.append(":");
        if (minute >= 10) {
            stringBuilder.append(minute);
        } else {
            stringBuilder.append("0" + minute);
        }
        stringBuilder.append(":");
        if (second >= 10) {
            stringBuilder.append(second);
        } else {
            stringBuilder.append("0" + second);
        }
        return stringBuilder.toString();
    }
}
