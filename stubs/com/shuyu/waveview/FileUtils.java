// Stands in for the recorder library's FileUtils (not served).
package com.shuyu.waveview;

import java.io.File;

public class FileUtils {
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
