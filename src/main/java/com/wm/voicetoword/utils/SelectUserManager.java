/*
 * Process-wide holder of three User lists: downloaded, recorded and currently selected. It also
 * holds the same folder suffixes as SelectMusicManager. The setters append to the held lists, and
 * the getters return the live lists. curReset empties only the current selection.
 */
package com.wm.voicetoword.utils;

import com.wm.voicetoword.bean.User;

import java.util.ArrayList;
import java.util.List;

public class SelectUserManager {
    /**
     * Eagerly created singleton, reachable only through getInstance.
     */
    private static final SelectUserManager SELECT_USER_MANAGER = new SelectUserManager();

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

    private List<User> downList = new ArrayList<>();
    private List<User> recordList = new ArrayList<>();
    private List<User> curList = new ArrayList<>();

    private SelectUserManager() {
    }

    public static SelectUserManager getInstance() {
        return SELECT_USER_MANAGER;
    }


    /**
     * Appends each element, so repeated calls add duplicates; a null argument throws
     * NullPointerException.
     */
    public void setDownList(List<User> downMusics) {
        for (int i = 0; i < downMusics.size(); i++) {
            downList.add(downMusics.get(i));
        }
    }

    public void setRecordList(List<User> recordList1) {
        for (int i = 0; i < recordList1.size(); i++) {
            recordList.add(recordList1.get(i));
        }
    }

    public void setCurList(List<User> curList1) {
        for (int i = 0; i < curList1.size(); i++) {
            curList.add(curList1.get(i));
        }
    }

    /**
     * Returns the held list itself, so callers share and can modify it.
     */
    public List<User> getDownList() {
        return downList;
    }

    public List<User> getRecordList() {
        return recordList;
    }

    public List<User> getCurList() {
        return curList;
    }

    /**
     * Clears the current list only; the download and record lists are never emptied here.
     */
    public void curReset() {
        curList.clear();
    }


}
