/*
 * Lists audio rows (User) in a RecyclerView with a live name filter, plays a tapped row on one
 * shared MediaPlayer, and converts a chosen row to another audio format. A row's change action
 * opens a bottom FormatDialog. The chosen format maps to a file suffix, a ProgressDialog is shown,
 * and an EditMusic job writes into a voice-txt folder under externalRootDir. Progress comes from
 * the "time=" field of the job's output lines. On success the same User row is pointed at the new
 * file and saved through DaoManager, and the host activity opens SelectAllActivity and finishes.
 * mList keeps the full list, while the adapter may hold a filtered copy built by filterData.
 */
package com.wm.voicetoword.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tendcloud.tenddata.TCAgent;
import com.wm.common.util.SPUtil;
import com.wm.voicetoword.R;
import com.wm.voicetoword.activitys.SelectAllActivity;
import com.wm.voicetoword.adapter.VoiceTypeChangeAdapter;
import com.wm.voicetoword.bean.User;
import com.wm.voicetoword.bulider.EditMusic;
import com.wm.voicetoword.database.DaoManager;
import com.wm.voicetoword.dialog.FormatDialog;
import com.wm.voicetoword.dialog.ProgressDialog;
import com.wm.voicetoword.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 格式转换
 */

public class VoiceTypeChangeFragment extends Fragment {
    private List<User> mList = new ArrayList<>();
    private RecyclerView recVoiceToWord;
    private ImageView ivSearch, ivEmpty;
    private EditText etSearch;
    private VoiceTypeChangeAdapter adapter;
    /**
     * Position of the row last passed to playItemMusic, -1 before any. It decides between loading
     * a new file and toggling pause or resume on the same row.
     */
    private int palypos = -1;
    private TextView tvEmpty;
    /**
     * A single player serves every row. It is released and set to null in onDestroy, after which
     * stopMusic and playItemMusic skip it.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private FormatDialog formatDialog;
    private String searchStr;
    private ProgressDialog progressDialog;
    //真实路劲
    String outPath;
    /**
     * Collects every output path started, across conversions, and is never cleared. The whole list
     * goes to cancelAudioFormat when the progress dialog is cancelled.
     */
    private ArrayList<String> outMusicPathList = new ArrayList<>();

    private EditMusic editMusic;
    /**
     * Base folder for converted files. It is set in onCreateView and falls back to the app's files
     * directory if the external storage lookup throws.
     */
    private String externalRootDir = "";

    private final int REQUEST_DOWN = 1001;
    private int cropIndex = 0;

    public VoiceTypeChangeFragment() {
    }

    /**
     * Keeps the caller's list reference as given; the adapter shows it once initAdapter runs.
     */
    public VoiceTypeChangeFragment(List<User> mList) {
        this.mList = mList;
    }


    public VoiceTypeChangeAdapter getAdapter() {
        return adapter;
    }

    public List<User> getmList() {
        return mList;
    }

    /**
     * Matches by case-sensitive substring of the music name. A trimmed empty query still takes
     * this branch and keeps every row, since contains("") is true. The empty-state views are
     * updated only in this branch. Example: query "ab" over "abc.mp3" and "xyz.mp3" leaves only
     * the first row and hides the empty views.
     */
    public void filterData(String filterStr) {
        if (filterStr != null && mList != null && mList.size() > 0) {
            List<User> filterList = new ArrayList<>();
            for (int i = 0; i < mList.size(); i++) {
                String musicName = mList.get(i).getMusicName();
                if (musicName.contains(filterStr)) {
                    filterList.add(mList.get(i));
                }
            }
            adapter.setmList(filterList);

            if (adapter.getList() == null || adapter.getList().size() == 0) {
                ivEmpty.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                ivEmpty.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.GONE);
            }

        } else {
            // With a null query, the full list is restored only when it is non-empty; an empty
            // mList leaves the adapter as it was.
            if (mList != null && mList.size() > 0) {
                adapter.setmList(mList);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voicetoword, container, false);

        try {
            externalRootDir = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            externalRootDir = getActivity().getFilesDir().getPath();
        }

        // Creates the output folder before any conversion writes into it.
        if (!FileUtil.fileIsExists(externalRootDir + "/media/audio/voice-txt")) {
            FileUtil.createFileCatalogue(externalRootDir + "/media/audio/voice-txt");
        }

        initView(view);
        initEvent();
        return view;
    }

    /**
     * Stops playback without resetting the player or palypos. It is called before a conversion
     * starts.
     */
    public void stopMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Replaces the backing list and builds the adapter if none exists yet. The RecyclerView is
     * bound to the adapter only in initView.
     */
    public void setmList(List<User> list) {
        mList = list;
        initAdapter();
        adapter.setmList(list);
    }

    private void initAdapter() {
        // The guard keeps a single adapter, so calls from both setmList and initView share one
        // instance and one callback.
        if (adapter == null) {
            adapter = new VoiceTypeChangeAdapter(mList, getContext(), new VoiceTypeChangeAdapter.VoiceTypeChangeCallback() {
                @Override
                public void leftClick(User user, int position) {
                    playItemMusic(user, position);
                }

                @Override
                public void changeClick(final User user, final int position) {
                    // A new dialog is built on every tap. Its listener captures the tapped row and
                    // position.
                    formatDialog = new FormatDialog(getContext(), R.style.TimeDialog, new FormatDialog.FormatListener() {
                        @Override
                        public void startFormat(FormatDialog.FormatType formatType) {
                            stopMusic();
                            // Any format type not listed in the switch keeps the "mp3" suffix.
                            String suffix = "mp3";
                            switch (formatType) {
                                case AAC:
                                    suffix = "aac";
                                    break;
                                case WAV:
                                    suffix = "wav";
                                    break;
                                case M4A:
                                    suffix = "m4a";
                                    break;
                                case FLAC:
                                    suffix = "flac";
                                    break;
                                case WMA:
                                    suffix = "wma";
                                    break;
                                default:
                                    break;
                            }
                            TCAgent.onEvent(getContext(), "选择格式");

                            //转码
                            progressDialog = new ProgressDialog(getContext(),
                                    R.style.progress_dialog,
                                    suffix + getActivity().getString(R.string.form_change),
                                    FileUtil.getFileNameNoEx(user.getMusicName()) + getActivity().getString(R.string.change) + suffix + getActivity().getString(R.string.form),
                                    durationMs(user),
                                    new ProgressDialog.ProgressDialogLintener() {
                                        @Override
                                        public void onCancel() {
                                            //中断转码
                                            if (editMusic != null) {
                                                editMusic.cancelAudioFormat(outMusicPathList);
                                            }
                                        }
                                    });
                            // The dialog is shown before audioFormat runs, because audioFormat
                            // sets its max and content on this same instance.
                            progressDialog.show();
                            audioFormat(user, suffix);
                        }

                        @Override
                        public void cancel() {
                            TCAgent.onEvent(getContext(), "取消选择格式");
                        }
                    }, 1);
                    // Turns the format dialog into a full-width panel that slides in at the bottom
                    // of the screen.
                    Window dlgwin = formatDialog.getWindow();
                    dlgwin.setGravity(Gravity.BOTTOM);
                    dlgwin.setWindowAnimations(R.style.Animation_Bottom);
                    dlgwin.getDecorView().setPadding(0, 0, 0, 0);
                    WindowManager.LayoutParams layoutParams = dlgwin.getAttributes();
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    dlgwin.setAttributes(layoutParams);
                    formatDialog.show();

                }
            });
        }
    }

    protected void initView(View view) {
        ivSearch = view.findViewById(R.id.iv_hintsearch_voicetoword);
        ivEmpty = view.findViewById(R.id.iv_empty_voicetoword);
        tvEmpty = view.findViewById(R.id.tv_empty_loadvoicetoword);
        etSearch = view.findViewById(R.id.et_search_loadvoicetoword);
        recVoiceToWord = view.findViewById(R.id.rec_voicetoword_fragment);
        // The empty views are hidden only when rows exist at creation; otherwise the layout's own
        // visibility stays in place.
        if (mList != null && mList.size() > 0) {
            ivEmpty.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.GONE);
        }

        initAdapter();

        etSearch.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The hint icon shows only for a truly empty field. Spaces hide it, though the
                // trimmed query then matches every name.
                if ("".equals(charSequence.toString())) {
                    ivSearch.setVisibility(View.VISIBLE);
                } else {
                    ivSearch.setVisibility(View.GONE);
                }

                searchStr = charSequence.toString().trim();
                Log.i("SEARCHWORD", searchStr);
                filterData(searchStr);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // If setmList ran before the view was created, the adapter already holds that list here.
        recVoiceToWord.setAdapter(adapter);
        recVoiceToWord.setLayoutManager(new LinearLayoutManager(getContext()));

    }

    protected void initEvent() {
    }

    /**
     * 音频转换
     */
    private void audioFormat(final User music, final String suffix) {
        progressDialog.setMaxProgress(durationMs(music));
        // Despite its "duration" label, this logs the file length in bytes divided by 1000.
        Log.v("=====ffmpeg===", "duration" + (int) (new File(music.getMusicPath())).length() / 1000);
        progressDialog.setContent(FileUtil.getFileNameNoEx(music.getMusicName()) + getString(R.string.change) + suffix + getString(R.string.form));
        // The name is the base name without extension, then "@", the form_change string and the
        // suffix. For example, "song.mp3" converted to wav becomes "song@<form_change>.wav".
        String fileName = FileUtil.getFileNameNoEx(music.getMusicName()) + "@" + getString(R.string.form_change) + "." + suffix;
        outPath = externalRootDir +
                "/media/audio/voice-txt/" + fileName;
        int number = 1;
        while (FileUtil.fileIsExists(outPath)) {
            outPath = externalRootDir + "/media/audio/voice-txt/" + FileUtil.getFileNameNoEx(music.getMusicName()) + number + "@" + getString(R.string.form_change) + "." + suffix;
            fileName = FileUtil.getFileNameNoEx(music.getMusicName()) + number + "@" + getString(R.string.form_change) + "." + suffix;
            number++;
        }
        // The path is recorded before the job starts, so a cancel during conversion includes it.
        outMusicPathList.add(outPath);
        Log.v("=====ffmpeg===", "outpath=====" + outPath);

        final String finalFileName = fileName;
        // A new EditMusic is built per conversion, so the cancel handler always targets the latest
        // job.
        editMusic = new EditMusic.Builder()
                .context(getActivity())
                .enterMusicPath(music.getMusicPath())
                .outPutMusicPath(outPath)
                .build();
        editMusic.setFormatListener(new EditMusic.FormatListener() {
            @Override
            public void onStart() {
                Log.v("=====ffmpeg===", "onStart");
            }

            @Override
            public void onProgress(String process) {
                if (TextUtils.isEmpty(process)) {
                    return;
                }
                // Reads the eleven characters after "time=", so each progress line must hold that
                // many after the marker. Example: "time=00:01:23.45" gives "00:01:23.45", which
                // timeToSeconds turns into 83 seconds.
                int index = process.indexOf("time=");
                if (index == -1) {
                    return;
                }
                String time = process.substring(index + 5, index + 16);
                int i = timeToSeconds(time);
                progressDialog.setProgress(i);
            }

            @Override
            public void onSuccess(String musicPath) {
                Log.v("=====ffmpeg===", "Success" + musicPath);

                progressDialog.dismiss();
                editMusic.killAudioFormat();

                // Updates the tapped row in place: new path, new file name and size from bytes2kb.
                // insertOrReplace then stores the updated entity.
                music.setMusicPath(outPath);
                music.setMusicName(finalFileName);
                music.setMusicSize(FileUtil.bytes2kb(new File(outPath).length()));
                long rowId = DaoManager.getInstance().getDaoSession().insertOrReplace(music);
                // Only a positive row id is stored, as a float under "islast".
                if (rowId > 0) {
                    SPUtil.putFloat("islast", rowId);
                }

                // After saving, SelectAllActivity is opened and the host activity is finished.
                getActivity().startActivity(new Intent(getActivity(), SelectAllActivity.class));
                getActivity().finish();
                getActivity().finish();
            }

            @Override
            public void onFailure(String msg) {
                Log.v("=====ffmpeg===", "onFailure" + msg);

                // On failure the dialogs close and the job is killed. The output path stays in
                // outMusicPathList.
                Toast.makeText(getContext(), getActivity().getString(R.string.form_change_error), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                editMusic.killAudioFormat();

            }

            @Override
            public void onFinish() {
                Log.v("=====ffmpeg===", "onFinish" + cropIndex);
            }
        });
        editMusic.audioFormatWithSuffix(getContext(), suffix);

    }

    /**
     * The row's "hh:mm:ss" duration in ms, the unit of the progress dialog's max; -1 when the scan
     * could not read it.
     */
    private int durationMs(User music) {
        // Example: "00:03:05" gives 185 seconds, which becomes 185000.
        return music.getDuration() == null ? -1 : timeToSeconds(music.getDuration()) * 1000;
    }

    /**
     * Sums hours×3600, minutes×60 and the seconds field. The float seconds are truncated by the
     * int compound assignment, so "01:02:03.5" gives 3723. The guards test the string's character
     * count, not the number of fields. A parse error stops the sum early, so "01:xx:03" gives
     * 3600.
     */
    private int timeToSeconds(String time) {
        String[] temps1 = time.split(":");
        int duration = 0;
        try {
            if (time.length() > 0) {
                duration += Integer.parseInt(temps1[0]) * 3600;
                if (time.length() > 1) {
                    duration += Integer.parseInt(temps1[1]) * 60;
                    if (time.length() > 2) {
                        duration += Float.parseFloat(temps1[2]);
                    }
                }
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return duration;
    }

    private void playItemMusic(User music, int position) {
        if (mediaPlayer != null) {
            // A different row resets the player, loads the file by descriptor and starts it once
            // async preparation finishes. The adapter is marked playing at once, even if loading
            // threw.
            if (palypos != position) {
                try {
                    mediaPlayer.reset();
                    File file = new File(music.getMusicPath());
                    FileInputStream fis = new FileInputStream(file);
                    mediaPlayer.setDataSource(fis.getFD());
                    // The stream can be closed here, because the player keeps its own copy of the
                    // descriptor after setDataSource returns.
                    fis.close();
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.start();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
                adapter.notifyPlaying(true, position);
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                adapter.notifyPlaying(false, position);
            } else {
                mediaPlayer.start();
                adapter.notifyPlaying(true, position);
            }
        }
        // Updated on every path, even when the player is null, so the next tap on this row toggles
        // instead of reloading.
        palypos = position;
    }
}
