/*
 * Serializable bean with the same ten fields as User, a full constructor, an empty one, and a
 * getter and setter for each field. Every value is stored exactly as given, with no checks, so
 * nulls and any string content pass through. Size, date and duration are plain strings and are
 * never parsed here.
 */
package com.baidu.aip.asrwakeup3.core.bean;

import java.io.Serializable;

public class UserCore implements Serializable {
    /**
     * Boxed Long, so it stays null until a constructor or setId assigns it.
     */
    private  Long id;

    private  String musicId;

    private  String musicName;

    private  String musicText;

    private  String musicTypes;

    private  String musicSize;

    private  String musicDate;

    private  String duration;

    private  String musicPath;

    private  String text;


    /**
     * Arguments map by position to the fields in declaration order. Nine of them are Strings, so
     * swapping two at a call site still compiles and silently stores values under the wrong field.
     */
    public UserCore(Long id, String musicId, String musicName, String musicText, String musicTypes, String musicSize, String musicDate, String duration, String musicPath, String text) {
        this.id = id;
        this.musicId = musicId;
        this.musicName = musicName;
        this.musicText = musicText;
        this.musicTypes = musicTypes;
        this.musicSize = musicSize;
        this.musicDate = musicDate;
        this.duration = duration;
        this.musicPath = musicPath;
        this.text = text;
    }

    /**
     * Leaves every field null; callers fill it through the setters.
     */
    public UserCore() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicText() {
        return musicText;
    }

    public void setMusicText(String musicText) {
        this.musicText = musicText;
    }

    public String getMusicTypes() {
        return musicTypes;
    }

    public void setMusicTypes(String musicTypes) {
        this.musicTypes = musicTypes;
    }

    public String getMusicSize() {
        return musicSize;
    }

    public void setMusicSize(String musicSize) {
        this.musicSize = musicSize;
    }

    public String getMusicDate() {
        return musicDate;
    }

    public void setMusicDate(String musicDate) {
        this.musicDate = musicDate;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
