/*
 * Builds the action dialogs for one recording, described by a User. showMoreDialog offers share,
 * rename and delete, and each choice calls the matching static method with the same context and
 * User. Rename moves the audio file into a fixed folder, then saves the new name and path through
 * DaoManager. Delete asks for confirmation and then removes the file. The static methods report
 * results through the ShowDialogCallback passed to them. showShareDiglog casts the context to
 * Activity, so callers must pass an Activity.
 */
package com.wm.voicetoword.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.wm.voicetoword.R;
import com.wm.voicetoword.activitys.MainActivity;
import com.wm.voicetoword.bean.User;
import com.wm.voicetoword.database.DaoManager;
import com.wm.voicetoword.dialog.InputFileNameDialog;
import com.wm.voicetoword.dialog.MoreDialog;
import com.wm.voicetoword.dialog.ShareDialog;

import java.io.File;

public class ShowDialogs {
    /**
     * Holds the last MoreDialog shown; each showMoreDialog call replaces it.
     */
    private static  MoreDialog moreDialog;

    public ShowDialogs(MainActivity activity, User user, int itemPosition) {
    }

    /**
     * The listener captures context, user and showDialogCallback, so the chosen action applies to
     * the item the dialog was opened for; cancel does nothing.
     */
    public static void showMoreDialog(Context context, User user, int itemPosition,ShowDialogCallback showDialogCallback){
        moreDialog = new MoreDialog(context, R.style.TimeDialog,
                new MoreDialog.MoreListener() {
                    @Override
                    public void share() {
                    ShowDialogs.showShareDiglog(context,user);
                    }

                    @Override
                    public void rename() {
                    ShowDialogs.showRenameDialog(context, user,showDialogCallback);
                    }

                    @Override
                    public void delete() {
                    ShowDialogs.deleteSelectItem(context, user,showDialogCallback);
                    }

                    @Override
                    public void cancel() {

                    }
                });
        moreDialog.show();
    }
private static ShowDialogCallback showDialogCallback;
    public void setShowDialogCallback(ShowDialogCallback showDialogCallback) {
        this.showDialogCallback = showDialogCallback;
    }

    /**
     * deleteCallback fires after the delete is confirmed, whether or not a file was removed;
     * renameCallback receives the result of renameTo.
     */
    public interface ShowDialogCallback{
      void deleteCallback();
      void renameCallback(boolean isSuccess);
    }

    /**
     * 重命名
     * @param user
     */
    public static void showRenameDialog(Context context,User user,ShowDialogCallback showDialogCallback) {
        // Returns without showing anything when there is no user or no stored path.
        if (user == null) {
            return;
        }
        String filePath = user.getMusicPath();
        String fileName = user.getMusicName();

        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        String parentPath = null;
        // The external storage root is tried first; if reading it throws, the app's internal files
        // directory becomes the base instead.
        try {
            parentPath = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            parentPath = context.getFilesDir().getPath();
        }
        // Renamed files go into this folder, created if missing; e.g. base /storage/emulated/0
        // gives /storage/emulated/0/media/audio/voice-txt.
        final String tempPath = parentPath + "/media/audio/voice-txt";
        if (!FileUtil.fileIsExists(tempPath)) {
            FileUtil.createFileCatalogue(tempPath);
        }

        // The extension comes from the stored path and is added back on save, so the user edits
        // only the base name.
        String extName = FileUtil.getSuffix(filePath);
        // The suggested name drops the stored name's extension, e.g. "memo.mp3" becomes "memo".
        InputFileNameDialog dialog = new InputFileNameDialog(
                context, R.style.TimeDialog,
                "重命名", tempPath, FileUtil.getFileNameNoEx(fileName),extName,
                new InputFileNameDialog.DialogListener() {

                    @Override
                    public void onSave(String fileName) {
                        // E.g. input "meeting" with extension "mp3" gives <folder>/meeting.mp3;
                        // the file moves into this folder even if it was stored elsewhere.
                        String name = tempPath + "/" + fileName + "." +extName;
                        File oldFile = new File(filePath);
                        // If the original file is missing or is a directory, nothing happens, and
                        // the callback is not called either.
                        if (oldFile != null && oldFile.exists()
                                && oldFile.isFile() && name != null) {
                            // On success the User's name and path are updated and written with
                            // insertOrReplace, so the stored record matches the moved file; on
                            // failure the record is left as it was.
                            boolean isOK = oldFile.renameTo(new File(name));
                            if (isOK) {
                                user.setMusicName(fileName+"."+extName);
                                user.setMusicPath(name);
                                DaoManager.getInstance().getDaoSession().insertOrReplace(user);
                                Toast.makeText(context, R.string.modify_success, Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(context, R.string.modify_fail, Toast.LENGTH_SHORT).show();
                            }

                            if (showDialogCallback!=null){
                                showDialogCallback.renameCallback(isOK);
                            }
                        }
                    }

                    @Override
                    public void onEdit(InputFileNameDialog dialog, String content) {
                        if (TextUtils.isEmpty(content)) {
                            dialog.setContent("名称不能为空");
                        } else {
                            if (com.blankj.utilcode.util.FileUtils.isFileExists(tempPath + "/" + content + "." +extName)) {
                                dialog.setContent("该名称已经存在");
                            } else {
                                dialog.setContent(null);
                            }
                        }
                    }
                });
        dialog.show();
    }

    /**
     * 分享
     * @param user
     */
    public  static void showShareDiglog(Context context,User user) {
        if (user == null) {
            return;
        }
        // The cast needs an Activity; any other Context type throws ClassCastException here.
        ShareDialog shareDialog = new ShareDialog(context, (Activity) context,
                R.style.TimeDialog, user.getMusicPath());
        // Before show(), the window is anchored to the bottom, given the bottom animation,
        // stripped of decor padding and stretched to full width.
        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Animation_Bottom);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        shareDialog.show();
    }

    /**删除
     *
     * @param user
     */
    public  static void deleteSelectItem(Context context,User user,ShowDialogCallback showDialogCallback) {
        if (user!=null){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The negative button only dismisses the dialog.
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Tracker.onClick(dialog, which);
                            // The file is deleted only if it exists, and a toast reports the
                            // outcome; this method does not touch the database record.
                            if (com.blankj.utilcode.util.FileUtils.isFileExists(user.getMusicPath())) {
                                File file = new File(user.getMusicPath());
                                Toast.makeText(context, file.delete() ? "删除成功" : "删除失败",
                                        Toast.LENGTH_LONG).show();
                            }

                         // Called even when no file existed at the stored path.
                         showDialogCallback.deleteCallback();
                        }
                    });
            builder.setMessage("确定删除？");
            builder.show();
        }
    }


}
