package com.wm.voicetoword.utils;

/**
 * What ffmpeg can do for a given input format.
 */
public class FFmpegHelper {

    /**
     * Whether a clip of a file with this suffix (no dot) can be cut by stream copy ("-c copy")
     * instead of being re-encoded: true for the frame-based compressed formats mp3, aac and m4a.
     */
    public static boolean canCopyWhenClip(String suffix) {
        if (suffix == null) {
            return false;
        }
        switch (suffix.toLowerCase()) {
            case "mp3":
            case "aac":
            case "m4a":
                return true;
            default:
                return false;
        }
    }
}
