/*
 * Lists User rows of audio files that can be searched by name, played in place or uploaded for
 * conversion. Typing in the search box runs filterData on the trimmed text, which hands the
 * adapter a new list of matches. A tap on a row's left image goes to playItemMusic, which uses one
 * shared MediaPlayer and palypos to decide between pausing, resuming and loading a file. A tap on
 * the row itself uploads the file through OssHelper with a cancelable progress dialog. On status
 * 200 it opens TransliterationQueryActivity.
 */
package com.wm.voicetoword.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.wm.voicetoword.R;
import com.wm.voicetoword.adapter.LoadVoiceToWordAdapter;
import com.wm.voicetoword.bean.User;
import com.wm.voicetoword.dialog.ProgressDialog;
import com.wm.voicetoword.qiniu.OssHelper;
import com.wm.voicetoword.voicetoword.TransliterationQueryActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VoiceToWordFragment extends Fragment {

    private List<User> mList = new ArrayList<>();
    private LoadVoiceToWordAdapter adapter;
    private RecyclerView recVoiceToWord;
    private EditText etSearch;
    private ImageView ivEmpty, ivSearch;
    private TextView tvEmpty;
    /**
     * Position of the row last passed to playItemMusic. -1 means none yet, so the first tap always
     * loads a file.
     */
    private int palypos = -1;
    private String searchStr;
    /**
     * Shared by every row. onDestroy releases it and sets it to null, which is why the play and
     * stop paths check for null.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Set by the progress dialog's cancel listener and read by the upload's cancellation signal.
     * It is volatile so that a write made on one thread is seen on another.
     */
    private volatile boolean isCancelled = false;

    private ProgressDialog upLoadDialog;

    public VoiceToWordFragment() {
    }

    public VoiceToWordFragment(List<User> list) {
        mList = list;
    }

    /**
     * -----------------------------------------------------------get/set方法----------------------------------------------------------------
     */
    public LoadVoiceToWordAdapter getAdapter() {
        return adapter;
    }

    public List<User> getmList() {
        return mList;
    }

    /**
     * 根据关键词过滤数据，当搜索结果为空时list中size看表示为0
     *
     * @param filter
     */
    public void filterData(String filter) {

        // Matching is a case-sensitive substring test on getMusicName. For example, with names
        // "abc", "xbc" and "d", the filter "bc" keeps the first two. An empty filter keeps every
        // row.
        if (filter != null && mList != null && mList.size() > 0) {
            List<User> filterdNames = new ArrayList<>();

            //可在输入框其他字符的时候进行搜索
            for (int i = 0; i < mList.size(); i++) {

                if (mList.get(i).getMusicName().contains(filter)) {
                    filterdNames.add(mList.get(i));
                }
            }

            // The empty-state views follow what the adapter now holds: no match shows them and any
            // match hides them.
            adapter.setmList(filterdNames);
            if (adapter.getMusicList() == null || adapter.getMusicList().size() == 0) {
                ivEmpty.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                ivEmpty.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.GONE);
            }
        } else if (mList != null && mList.size() > 0) {
            // Reached only for a null filter. With a null or empty mList nothing changes, and the
            // empty-state views keep their current visibility.
            adapter.setmList(mList);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voicetoword, container, false);
        initView(view);
        return view;
    }

    /**
     * 停止播放
     */
    public void stopMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }


    @Override
    public void onDestroy() {
        // Releasing frees the player's resources. Nulling the field makes later stopMusic and
        // playItemMusic calls do nothing.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * -----------------------------------------------------------get/set方法----------------------------------------------------------------
     */
    public void setmList(List<User> mList) {
        this.mList = mList;
        // A new adapter is built around the new list every time this is called; once the view
        // exists, the list shows it.
        initAdapter();
        adapter.setmList(mList);
        if (recVoiceToWord != null) {
            recVoiceToWord.setAdapter(adapter);
        }
    }

    private void initAdapter() {
        adapter = new LoadVoiceToWordAdapter(getContext(), mList, new LoadVoiceToWordAdapter.LoadVoiceToWordListener() {
            @Override
            public void OnItemClick(User music, int position) {
                // Cleared for each new upload, so a cancel from an earlier dialog does not stop
                // this one.
                isCancelled = false;
                String fileName = "" + TimeUtils.getNowMills();
                upLoadDialog = new ProgressDialog(getContext());
                upLoadDialog.setContent("正在转换，请稍后");
                upLoadDialog.setTitleText("提示");
                upLoadDialog.setMaxProgress(100);
                // Cancelling the dialog does not stop the upload directly. It only flips the flag
                // that the UpCancellationSignal below returns.
                upLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isCancelled = true;
                    }
                });
                upLoadDialog.show();
                OssHelper.asyncUpload(new File(music.getMusicPath()), fileName, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        // A fragment that has left its activity meanwhile has no dialog or screen
                        // left to go on with.
                        if (getActivity() == null) {
                            return;
                        }
                        upLoadDialog.dismiss();
                        // Only status 200 counts as success. The failure toast ends with a
                        // network-error text when info is null, and with the status code
                        // otherwise.
                        if (info != null && info.statusCode == 200) {
                            //可以跳转
                            Intent intent = new Intent();
                            // The query screen receives jumpCode 0 together with the local path
                            // and the time-based upload key.
                            intent.putExtra("jumpCode", 0);
                            intent.putExtra("filePath", music.getMusicPath());
                            intent.putExtra("fileName", fileName);
                            intent.setClass(getActivity(), TransliterationQueryActivity.class);
                            startActivity(intent);
                        } else {
                            ToastUtils.showLong("处理失败，请重试" + (info == null ? "网络错误" : info.statusCode));
                        }
                    }
                }, new UploadOptions(null, null, false, new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        upLoadDialog.setProgress(percent);
                    }
                }, new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        return isCancelled;
                    }
                }));
            }

            @Override
            public void OnLeftImageClick(User music, int position) {
                playItemMusic(music, position);
            }
        });
    }

    protected void initView(View view) {
        ivSearch = view.findViewById(R.id.iv_hintsearch_voicetoword);
        ivEmpty = view.findViewById(R.id.iv_empty_voicetoword);
        tvEmpty = view.findViewById(R.id.tv_empty_loadvoicetoword);
        etSearch = view.findViewById(R.id.et_search_loadvoicetoword);
        recVoiceToWord = view.findViewById(R.id.rec_voicetoword_fragment);

        // With a null or empty list, the empty-state views keep the visibility the layout gives
        // them.
        if (mList != null && mList.size() > 0) {
            ivEmpty.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.GONE);
        }

        // Builds the adapter over the current mList and replaces any adapter that setmList made
        // earlier.
        initAdapter();

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search icon shows only while the box is empty. The text is trimmed before
                // filtering, so the filter is never null here, and spaces alone show every row.
                if ("".equals(s.toString())) {
                    ivSearch.setVisibility(View.VISIBLE);
                } else {
                    ivSearch.setVisibility(View.GONE);
                }
                searchStr = s.toString().trim();
                Log.i("SEARCHWORD", searchStr);
                filterData(searchStr);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        recVoiceToWord.setAdapter(adapter);
        recVoiceToWord.setLayoutManager(new LinearLayoutManager(getContext()));
        // When a file plays to its end, the row at palypos is marked as not playing.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                adapter.notifyPlaying(false, palypos);
            }
        });
    }

    /**
     * 播放或暂停条目音乐
     *
     * @param music
     * @param postion
     */
    private void playItemMusic(User music, int postion) {
        // Four cases. A tap on the same row pauses it if it is playing and resumes it if not; a
        // tap on any other row loads that row's file. For example, with palypos -1 a tap on row 2
        // loads it and sets palypos to 2, and a second tap on row 2 while it plays pauses it.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                if (palypos == postion) {
                    mediaPlayer.pause();
                    adapter.notifyPlaying(false, postion);
                } else {
                    playMusic(music, postion);
                }
            } else {
                if (palypos == postion) {
                    mediaPlayer.start();
                    adapter.notifyPlaying(true, postion);
                } else {
                    playMusic(music, postion);
                }
            }
            palypos = postion;
        }
    }

    private void playMusic(User music, int postion) {
        try {
            // reset returns the player to idle so that a new data source can be set, whatever it
            // was doing before.
            mediaPlayer.reset();
            File file = new File(music.getMusicPath());
            FileInputStream is = new FileInputStream(file);
            // The descriptor may be closed once setDataSource returns, so the stream is closed at
            // once.
            mediaPlayer.setDataSource(is.getFD());
            is.close();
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
        // The row is marked as playing right away, before asynchronous preparation has finished
        // and playback has begun.
        adapter.notifyPlaying(true, postion);
    }
}
