package com.wm.voicetoword.utils;

import java.io.File;

/**
 * FileUtil under the name some screens use (getFileNameNoEx is FileUtil's), with the two checks
 * they add.
 */
public class FileUtils extends FileUtil {

    public static boolean isFileExists(String path) {
        return fileIsExists(path);
    }

    /**
     * Moves src to dest, replacing dest. Falls back to copy and delete when a rename is not
     * possible (another file system). Returns whether dest now holds the file.
     */
    public static boolean moveFile(String src, String dest) {
        if (src == null || dest == null || !fileIsExists(src)) {
            return false;
        }
        File srcFile = new File(src);
        File destFile = new File(dest);
        if (srcFile.getAbsolutePath().equals(destFile.getAbsolutePath())) {
            return true;
        }
        File parent = destFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (destFile.exists()) {
            destFile.delete();
        }
        if (srcFile.renameTo(destFile)) {
            return true;
        }
        copyFile(src, dest);
        return destFile.exists() && destFile.length() == srcFile.length() && srcFile.delete();
    }
}
