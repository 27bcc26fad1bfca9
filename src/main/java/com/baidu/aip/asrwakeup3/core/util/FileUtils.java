package com.baidu.aip.asrwakeup3.core.util;

/**
 * The speech module's name for the app's file helpers: fileIsExists and createFileCatalogue are
 * com.wm.voicetoword.utils.FileUtil's.
 */
public class FileUtils extends com.wm.voicetoword.utils.FileUtil {
}
