/*
 * Saves a finished audio file under a name the user picks, and records it in the greenDAO
 * database. combineMusic stores the activity, source file, duration and type in instance fields.
 * It works out the file suffix and a target folder, then opens InputFileNameDialog with a
 * suggested name. Confirming the dialog posts a message to handler, which shows a progress dialog
 * and inserts a User row. It then moves the source file into the folder and deletes the row again
 * if the move fails. Every later step reads fields set by combineMusic, so it must run first on
 * the same instance.
 */
package com.wm.voicetoword.utils;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.wm.common.util.SPUtil;
import com.wm.voicetoword.R;
import com.wm.voicetoword.activitys.SelectAllActivity;
import com.wm.voicetoword.bean.Music;
import com.wm.voicetoword.bean.User;
import com.wm.voicetoword.database.DaoManager;
import com.wm.voicetoword.dialog.InputFileNameDialog;
import com.wm.voicetoword.greendao.gen.DaoSession;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveMusic {

    /**
     * Activity from the last combineMusic call; used for dialogs, toasts, launching
     * SelectAllActivity and finishing itself after a successful save.
     */
    public Activity mActivity;

    private OnDownloadFinishCallBack onDownloadFinishCallBack;

    /**
     * Chooses the label that combineMusic appends after "@" in the suggested file name.
     */
    public enum FileType {
        RECORD, VOICETOWORD, WORDTOVOICE
    }

    /**
     * Shared instance; because all save state lives in instance fields, a second combineMusic call
     * overwrites the state of one still in progress.
     */
    public static SaveMusic saveMusic = new SaveMusic();

    private FileType mType;

    /**
     * The database row takes its date and size from this file, not from the moved target file.
     */
    private File mFile;

    /**
     * Last row written by saveDao, kept so a failed move can delete exactly that row.
     */
    private User user;

    private String fileName;

    /**
     * Path of the file that gets moved; its suffix is also taken from here.
     */
    public String mSourcesfilePath;

    private String suffix;

    private String duration;

    private String filePath;

    /**
     * Target folder, "<storage root>/media/audio/voice-txt", set by combineMusic.
     */
    private String tempPath;

    private DaoSession daoSession;

    /**
     * Null until a save message has been handled.
     */
    public String getFileName() {
        return fileName;
    }
    public String getFilePath() {
        return filePath;
    }


    /**
     * Message codes: SAVE_ACTION ends in savedWithName, SAVE_ACTION_COMPANY in savedWithNamePrue.
     */
    private static final int SAVE_ACTION = 1;
    private static final int SAVE_ACTION_COMPANY = 2;

    private MaterialDialog mProgressDialog;

    /**
     * Date uses the pattern yyyy.MM.dd of mFile's last-modified time; size is formatted by
     * fileSizeByteToM, e.g. 1536 bytes gives "1.5KB".
     */
    private void saveDao(String name, String path, String duration) {
        //存储路径到greenDao
        user = new User();
        user.setMusicName(name);
        user.setMusicPath(path);
        user.setDuration(duration);
        user.setMusicDate(new SimpleDateFormat("yyyy.MM.dd").format(new Date(mFile.lastModified())));
        user.setMusicSize(fileSizeByteToM(mFile.length()));
        // The row is written before the file is moved, and a failed move deletes it again. The id
        // is kept only when it is positive.
        long rowId = daoSession.insertOrReplace(user);
        if (rowId > 0) {
            // The long row id is stored as a float under the key "islast".
            SPUtil.putFloat("islast",rowId);
        }
    }



    /**
     * Handler bound to the looper of the thread that builds the instance; both branches are
     * identical except for the final move method.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == SAVE_ACTION) {
                // Non-cancelable so the user cannot leave while the move runs; the savedWith
                // methods dismiss it.
                mProgressDialog = new MaterialDialog.Builder(mActivity).title("正在保存...").progress(true, 0).cancelable(false).canceledOnTouchOutside(false).show();

                String inputString = (String) msg.obj;
                // E.g. tempPath "/s/media/audio/voice-txt", input "memo", suffix ".mp3" gives
                // "/s/media/audio/voice-txt/memo.mp3".
                filePath = tempPath + "/" + inputString + suffix;
                fileName = inputString + suffix;
                // The row is written first so the move methods can delete it on failure.
                saveDao(fileName, filePath, duration);
                savedWithName(filePath);
            } else if (msg.what == SAVE_ACTION_COMPANY) {
                mProgressDialog = new MaterialDialog.Builder(mActivity).title("正在保存...").progress(true, 0).cancelable(false).canceledOnTouchOutside(false).show();

                String inputString = (String) msg.obj;
                filePath = tempPath + "/" + inputString + suffix;
                fileName = inputString + suffix;
                saveDao(fileName, filePath, duration);
                savedWithNamePrue(filePath);
            }
            return false;
        }
    });

    /**
     * The passed typeLabel is always replaced by the label for type. Fields assigned before
     * the null checks keep their new values even when the method returns early.
     */
    public void combineMusic(Activity activity, Music music, String typeLabel,
                             String duration, File file, FileType type) {
        // The session is fetched on each call and kept for saveDao and the rollback deletes.
        daoSession = DaoManager.getInstance().getDaoSession();
        this.duration=duration;
        this.mFile=file;
        this.mType = type;
        mActivity = activity;
        // Fields set above keep their values after this early return.
        if (music == null) {
            Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }

        mSourcesfilePath = music.getFilePath();

        if (mSourcesfilePath == null) {
            Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }

        suffix = FileUtil.getSuffixDot(mSourcesfilePath);

        // Strips only the last extension: "a.b.mp3" becomes "a.b", a name without a dot stays as
        // is, null stays null.
        String directoryName = music.getFileName();
        switch (this.mType) {
            case RECORD:
                typeLabel = "录音";
                break;
            case VOICETOWORD:
                typeLabel = "录音转文字";
                break;
            case WORDTOVOICE:
                typeLabel = "文字转语音";
                break;
            default:
                typeLabel = "";
                break;
        }

        try {
            if (directoryName == null) {
                directoryName = null;
            } else if (directoryName.indexOf('.') == -1) {
                directoryName = directoryName;
            } else {
                directoryName = directoryName.substring(0, directoryName.lastIndexOf('.'));
            }
        } catch (Exception e) {
            directoryName = null;
        }


        // External storage root, or the app's files directory if that call throws.
        String path = null;
        try {
            path = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            path = mActivity.getFilesDir().getPath();
        }

        tempPath = path + "/media/audio/voice-txt";
        // Creates the target folder on first use so the existence check in onEdit and the move
        // have a directory.
        if (!FileUtil.fileIsExists(tempPath)) {
            FileUtil.createFileCatalogue(tempPath);
        }

        // Suggested name: FileUtils.getFileNameNoEx of the music's file name, then "@" and the
        // type label, e.g. "...@录音" for RECORD.
        String name = FileUtils.getFileNameNoEx(music.getFileName()) + "@" + typeLabel;

        new InputFileNameDialog(activity, R.style.edit_dialog, tempPath, name, suffix, new InputFileNameDialog.DialogListener() {
            @Override
            public void onEdit(InputFileNameDialog dialog, String result) {
                if (TextUtils.isEmpty(result)) {
                    dialog.setContent("名称不能为空");
                } else {

                    if (FileUtils.isFileExists(tempPath + "/" + result + suffix )) {
                        dialog.setContent("该名称已经存在");
                    } else {
                        dialog.setContent(null);
                    }

                }
            }

            @Override
            public void onSave(String fileName) {
                if (fileName != null) {
                    Message message = Message.obtain();
                    message.what = SAVE_ACTION;
                    message.obj = fileName;
                    handler.sendMessage(message);
                }
            }
        }).show();
    }

    /**
     * Asks the media scanner to index the new file; the completion callback only logs the path and
     * uri.
     */
    private void updateGallery(String fileName) {
        MediaScannerConnection.scanFile(mActivity,
                new String[]{fileName}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    /**
                     *  Callback on Scanning Completed
                     */
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }

    /**
     * The progress dialog is dismissed either way. On success the activity is also finished.
     */
    private void savedWithName(String fileName) {
        if (FileUtils.moveFile(mSourcesfilePath, fileName)) {
            mProgressDialog.dismiss();
            Intent intent = new Intent(mActivity, SelectAllActivity.class);
            mActivity.startActivity(intent);
            mActivity.finish();
        } else {
            daoSession.delete(user);
            mProgressDialog.dismiss();
            Toast.makeText(mActivity, "保存失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Like savedWithName, but on success it also scans the file and calls
     * onDownloadFinishCallBack; the dialog is dismissed in both branches.
     */
    private void savedWithNamePrue(String fileName) {
        if (FileUtils.moveFile(mSourcesfilePath, fileName)) {

            Intent intent = new Intent(mActivity, SelectAllActivity.class);
            mActivity.startActivity(intent);
            mActivity.finish();
            updateGallery(fileName);
            onDownloadFinishCallBack.finish();
        } else {
            daoSession.delete(user);
        }
        mProgressDialog.dismiss();
    }


    /**
     * @param size byte类型的文件大小
     */
    private String fileSizeByteToM(Long size) {
        String result;
        BigDecimal fileSize = new BigDecimal(size);
        BigDecimal base = new BigDecimal(1024);
        int kb = 1;
        for (int i = 0; fileSize.compareTo(base) == 1 && i < 5; i++) {
            // Dividing by 1024 always terminates in binary-based decimals, so BigDecimal.divide
            // without a scale gives an exact result.
            fileSize = fileSize.divide(base);
            kb *= 2;
        }
        // At most two decimals, e.g. 1.00390625 formats as "1".
        DecimalFormat df = new DecimalFormat("#.##");
        result = "" + df.format(fileSize);
        switch (kb) {
            case 1:
                result += "B";
                break;
            case 2:
                result += "KB";
                break;
            case 4:
                result += "MB";
                break;
            case 8:
                result += "GB";
                break;
            case 16:
                result += "TB";
                break;
            case 32:
                result += "PB";
                break;
        }
        return result;
    }


    public boolean IS_SET_DEFAULT_RINGTONR_CLICK = false;

    /**
     * Invoked after a successful SAVE_ACTION_COMPANY save, once the activity has been finished.
     */
    public interface OnDownloadFinishCallBack {
        void finish();
    }


}
