// Stands in for FFmpegAndroid's exception (Android-only binaries): Debian's ffmpeg is not on this machine.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
