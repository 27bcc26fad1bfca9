/*
 * Process-wide holder of three Music lists: downloaded, recorded and currently selected. It also
 * holds public folder suffixes for recorder and music-app download locations. The setters append
 * to the held lists rather than replacing them. The getters return the live lists, and curReset
 * empties only the current selection.
 */
package com.wm.voicetoword.utils;

import com.wm.voicetoword.bean.Music;

import java.util.ArrayList;
import java.util.List;

public class SelectMusicManager {
     /**
      * Eagerly created singleton, reachable only through getInstance.
      */
     private static final SelectMusicManager SELECT_MUSIC_MANAGER = new SelectMusicManager();

    public String recordPath_1 = "/Recordings";
    public String recordPath_2 = "/Sounds";
    public String recordPath_3 = "/MIUI/sound_recorder";
    public String recordPath_4 = "/录音";

    public String downloadPath_1 = "/xiami/audios";
    public String downloadPath_2 = "/netease/cloudmusic/Music/";
    public String downloadPath_3 = "/qqmusic/song/";
    public String downloadPath_4 = "/kgmusic/download/";
    public String downloadPath_5 = "/12530/download/";
    public String downloadPath_6 = "/KuwoMusic/music/";
    public String downloadPath_7 = "/Baidu_music/download/";

    private List<Music> downList = new ArrayList<>();
    private List<Music> recordList = new ArrayList<>();
    private List<Music> curList = new ArrayList<>();

    private SelectMusicManager() {
    }

    public static SelectMusicManager getInstance() {
        return SELECT_MUSIC_MANAGER;
    }


    /**
     * Appends each element, so calling twice adds duplicates; a null argument throws
     * NullPointerException.
     */
    public void setDownList(List<Music> downMusics) {
        for (int i = 0; i < downMusics.size(); i++) {
            downList.add(downMusics.get(i));
        }
    }

    public void setRecordList(List<Music> recordList1) {
        for (int i = 0; i < recordList1.size(); i++) {
            recordList.add(recordList1.get(i));
        }
    }

    public void setCurList(List<Music> curList1) {
        for (int i = 0; i < curList1.size(); i++) {
            curList.add(curList1.get(i));
        }
    }

    /**
     * Returns the held list itself; changes by callers alter this shared state.
     */
    public List<Music> getDownList() {
        return downList;
    }

    public List<Music> getRecordList() {
        return recordList;
    }

    public List<Music> getCurList() {
        return curList;
    }

    /**
     * Only the current list is cleared; the download and record lists only grow.
     */
    public void curReset() {
        curList.clear();
    }


}
