// Stands in for the recorder library's base class com.BaseRecorder (not served): the shared wave data list and the ffmpeg launcher.
package com;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseRecorder {
    protected ArrayList<Short> dataList;
    protected int maxSize;
    /** Milliseconds of audio per point of the wave list. */
    protected int waveSpeed = 100;

    public void setDataList(ArrayList<Short> dataList, int maxSize) {
        this.dataList = dataList;
        this.maxSize = maxSize;
    }

    public void setWaveSpeed(int waveSpeed) {
        this.waveSpeed = waveSpeed;
    }

    /** Peak amplitude (0..32767) of the latest audio. */
    public abstract int getRealVolume();

    /** Appends one level to the wave list, dropping the oldest beyond maxSize. */
    protected void addWave(short level) {
        if (dataList == null) return;
        synchronized (dataList) {
            dataList.add(level);
            while (maxSize > 0 && dataList.size() > maxSize) dataList.remove(0);
        }
    }

    /** Starts Debian's ffmpeg with args; its errors go to this process's stderr. */
    protected static Process ffmpeg(String... args) throws IOException {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    }
}
