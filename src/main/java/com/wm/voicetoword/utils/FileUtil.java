/*
 * Static file and path helpers for the recorder. Streams are copied in fixed-size chunks with
 * FileInputStream/FileOutputStream, and paths are split using their last '/' and '.'. New file
 * names are chosen by probing numbered candidates until one cannot be opened for reading. Storage
 * roots come from Environment and the App context, with the app cache directory used as a
 * fallback. Most helpers report failure by returning null or false, or by printing the stack
 * trace, rather than by throwing.
 */
package com.wm.voicetoword.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.wm.voicetoword.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;

public class FileUtil {
    private final static String TAG = "FileUtil";
    /**
     * Byte-unit divisors used by bytes2kb and as the 1 KB copy buffer size; GB is 1073741824,
     * which still fits in an int.
     */
    private final static int KB = 1024;
    private final static int MB = KB * KB;
    private final static int GB = KB * KB * KB;

    /**
     * 读取InputStream写到文件
     *
     * @param ins
     * @param file
     * @throws IOException
     */
    public static File writeToFile(InputStream ins, File file) throws IOException {
        // Opening the output truncates any existing content; only this stream is closed here, so
        // the caller still owns and must close ins.
        FileOutputStream out = new FileOutputStream(file);

        byte[] bytes = new byte[KB];
        int length;
        try {
            while ((length = ins.read(bytes)) != -1) {
                out.write(bytes, 0, length);
            }
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * @param filePath full path
     * @return
     */
    private static String getFileDir(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        // The folder part is everything before the last '/', without the trailing slash, e.g.
        // "/a/b/rec.wav" gives "/a/b".
        return filePath.substring(0, filePath.lastIndexOf("/"));
    }

    /**
     * @param filePath full path
     * @return
     */
    private static String getExtension(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        // Keeps the dot, e.g. "/a/rec.wav" gives ".wav"; makeCopyPath relies on this form.
        return filePath.substring(filePath.lastIndexOf("."));
    }

    /**
     * Get Suffix
     *
     * @param filePath
     * @return
     */
    public static String getSuffix(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        if (!filePath.contains(".")) {
            return null;
        }
        // For "song.tar.gz" only the part after the last dot, "gz", is returned; getSuffixDot
        // below returns ".gz" for the same input.
        return filePath.substring(filePath.lastIndexOf(".") + 1);
    }

    /**
     * Get Suffix With Dot
     *
     * @param filePath
     * @return
     */
    public static String getSuffixDot(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        if (!filePath.contains(".")) {
            return null;
        }
        return filePath.substring(filePath.lastIndexOf("."));
    }

    /**
     * Get lan1.wav , if with extension. otherwise return lan1
     *
     * @param fullPath
     * @return
     */
    public static String getBasename(String fullPath, boolean bExtension) {
        // Without the extension, the path must contain a '.' after its last '/', or the substring
        // end falls before its start and throws.
        if (bExtension)
            return fullPath.substring(fullPath.lastIndexOf('/') + 1);
        else
            return fullPath.substring(fullPath.lastIndexOf('/') + 1, fullPath.lastIndexOf('.'));
    }

    /**
     * make new full file path
     *
     * @param fullPath
     * @return
     */
    public static String makeCopyPath(String fullPath, String category) {
        // The new name is built in the source file's folder and with its extension, so the copy
        // sits next to the original.
        String parent = FileUtil.getFileDir(fullPath);
        if (parent != null && !parent.endsWith("/"))
            parent += "/";

        String extension = FileUtil.getExtension(fullPath);
        if (TextUtils.isEmpty(extension))
            return null;

        if (!extension.startsWith("."))
            extension = "." + extension;

        // Only letters and digits of category survive, e.g. "my note!" becomes "mynote".
        String fileString = "";
        for (int i = 0; i < category.length(); i++)
            if (Character.isLetterOrDigit(category.charAt(i)))
                fileString += category.charAt(i);

        String result = null;
        // Tries up to 100 names, base then base1 to base99. For "/a/rec.wav" with category "my
        // note", the tries are "/a/mynote.wav", then "/a/mynote1.wav", and so on. If all 100
        // exist, result ends as null.
        for (int i = 0; i < 100; i++) {
            if (i > 0)
                result = parent + fileString + i + extension;
            else
                result = parent + fileString + extension;
            try {
                // whether exist the file
                RandomAccessFile randomAccessFile = new RandomAccessFile(new File(result), "r");
                randomAccessFile.close();

                result = null; //file能够被打开，意味着文件已存在，尝试下一个编号
                continue;

            } catch (Exception e) {
                // The loop stops here with the free candidate left in result.
                break;
            }
        }
        return result;
    }

    /**
     * 生成录音文件的保存路径
     *
     * @param creator
     * @param category
     * @param extension
     * @return
     */
    public static String makeFinalFilePath(String creator, String category, String extension) {
        String parent = null;
        try {
            // Falls back to the app's internal cache folder when external storage cannot be read.
            parent = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            parent = App.getContext().getCacheDir().getPath();
        }

        if (!parent.endsWith("/"))
            parent += "/";
        // Recordings go into a fixed "media/audio/temp/" subfolder of the chosen root.
        String file_path = parent + "media/audio/temp/";
        File file = new File(file_path);
        //新建一个多层文件夹路径对象
        if (!file.mkdirs()) { //文件夹创建
            Log.d("makeFinalFilePath","文件夹创建失败");
        }
        if (file.isDirectory())
            parent = file_path;

        // The name is the creator's letters and digits followed by category as given. extension is
        // appended verbatim, so the caller must include the dot, e.g. creator "Tom-1", category
        // "rec", ".wav" gives "Tom1rec.wav", then "Tom1rec1.wav".
        String fileString = "";
        for (int i = 0; i < creator.length(); i++)
            if (Character.isLetterOrDigit(creator.charAt(i)))
                fileString += creator.charAt(i);
        fileString += category;

        String result = null;
        // Same probing as makeCopyPath: the first of 100 numbered names that cannot be opened is
        // returned, or null if all exist.
        for (int i = 0; i < 100; i++) {
            if (i > 0)
                result = parent + fileString + i + extension;
            else
                result = parent + fileString + extension;
            try {


                // whether exist the file
                RandomAccessFile randomAccessFile = new RandomAccessFile(new File(result), "r");
                randomAccessFile.close();

                result = null; //file能够被打开，意味着文件已存在，尝试下一个编号
                continue;

            } catch (Exception e) {
                break;
            }
        }
        return result;
    }


    public static String getDiskCacheDir() {
        String cachePath = null;
        //如果sdcard不可用 获取手机自带的内存
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
            if (App.getContext().getCacheDir() != null) {
                cachePath = App.getContext().getCacheDir().getAbsolutePath();
            }
        } else if (App.getContext().getExternalCacheDir() != null) {
            cachePath = App.getContext().getExternalCacheDir().getAbsolutePath();
        }

        return cachePath;
    }

    /**
     * Returns "" for null or when the path has no '/' or no '.' after its last '/'. For example,
     * "/a/lan1.wav" gives "lan1".
     */
    public static String splitVideoName(String path) {
        if (path == null)
            return "";
        int slash = path.lastIndexOf("/");
        int dot = path.lastIndexOf(".");
        // A missing dot gives -1, which is always below a found slash, so this test also covers
        // paths without any dot.
        if (slash == -1 || dot < slash)
            return "";
        String name = path.substring(slash + 1, dot);
        return name;
    }

    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            // Cuts at the last dot only, e.g. "a.b.wav" gives "a.b"; names without a dot, and null
            // or empty input, come back unchanged.
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    public static boolean fileIsExists(String strFile) {
        try {
            // A null path makes the File constructor throw, which the catch turns into false.
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 根据文件夹判断文件夹是否存在，不存在则新建文件夹
     */
    public static void createFileCatalogue(String catalogue) {
        File file = new File(catalogue);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 复制文件
     */
    public static void copyFile(String oldPath, String newPath) {
        // Errors are printed, not thrown, so the caller cannot tell a failed copy from a
        // successful one. A missing source copies nothing, and an existing target is overwritten.
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                inStream = new FileInputStream(oldPath); //读入原文件
                fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Both streams are closed in finally, so a read or write failure does not leave
                // them open.
                if (inStream != null) inStream.close();
                if (fs != null) fs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteAllFiles(File root) {
        // Children are removed depth first, so each folder is already empty when its own delete
        // runs. root itself is kept, and failed deletes are ignored.
        File files[] = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) { // 判断是否为文件夹
                    deleteAllFiles(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                } else {
                    if (f.exists()) { // 判断是否存在
                        // For a plain file, listFiles returns null, so this recursive call does
                        // nothing before the delete.
                        deleteAllFiles(f);
                        try {
                            f.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * 取得上级目录
     *
     * @param filePath fullPath）
     */
    public static String getFileParent(String filePath) {
        return new File(filePath).getParent();
    }

    public interface CopyFileListener {
        void copySuccess();

        void copyFail();
    }

    /**
     * 将字节数转换为带单位的大小
     *
     * @param size
     * @return
     */
    public static String bytes2kb(long size) {
        DecimalFormat format = new DecimalFormat("###.00");
        // Integer division picks the largest unit that is at least 1, then formats with two
        // decimals, e.g. 1536 gives "1.50KB" and 512 gives "512B".
        if (size / GB >= 1) {
            return format.format(size / (float) GB) + "GB";
        } else if (size / MB >= 1) {
            return format.format(size / (float) MB) + "MB";
        } else if (size / KB >= 1) {
            return format.format(size / (float) KB) + "KB";
        } else {
            return size + "B";
        }
    }

    /**
     * 复制默认音频到内存卡
     * @param context
     * @return
     */
    public static boolean copyFileFromAssets(Context context) {
        // The sample is written to a fixed "VoiceConversion" folder on external storage, which is
        // created if it is not there.
        String dirPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/VoiceConversion/";
        Log.i("filepath","copyFileFromAssets: "+dirPath);
        File file = new File(dirPath);
        Log.i("path","copyData: "+dirPath);
        File sampleFile=new File(file,"示例音频.mp3");
        if (file.exists()&&file.isDirectory()){

        }else{
            file.mkdirs();
        }
        // Both branches copy the bundled asset into sampleFile. An existing copy is deleted and
        // recreated first, so the sample is always rewritten from assets.
        if (sampleFile.exists()) {
            try {
                sampleFile.delete();
                sampleFile.createNewFile();
                boolean result = true;
                InputStream myInput;
                String assetName = "示例音频.mp3";
                myInput = context.getAssets().open(assetName);
                OutputStream myOutput = new FileOutputStream(sampleFile);
                byte[] buffer = new byte[1024];
                int length = myInput.read(buffer);
                while (length != -1) {
                    myOutput.write(buffer, 0, length);
                    length = myInput.read(buffer);
                }
                myOutput.flush();
                myOutput.close();
                myInput.close();
                // true means the whole asset was written; any IOException makes the method return
                // false.
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
                sampleFile.createNewFile();
                boolean result = true;
                InputStream myInput;
                String assetName = "示例音频.mp3";
                myInput = context.getAssets().open(assetName);
                OutputStream myOutput = new FileOutputStream(sampleFile);
                byte[] buffer = new byte[1024];
                int length = myInput.read(buffer);
                while (length != -1) {
                    myOutput.write(buffer, 0, length);
                    length = myInput.read(buffer);
                }
                myOutput.flush();
                myOutput.close();
                myInput.close();
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

    }

}
