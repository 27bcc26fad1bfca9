/*
 * Serializable record for one audio item: a numeric id plus name, text, type, size, date,
 * duration, path and extra text. Every field except id is a String, so size, date and duration are
 * kept as text, and any ordering on them is textual.
 */
package com.wm.voicetoword.bean;

import java.io.Serializable;

public class User implements Serializable {
   /**
    * Java serialization only reads back a stream whose serialVersionUID matches this value, so
    * changing it makes earlier serialized User objects unreadable.
    */
   static final long serialVersionUID = 42L;
    /**
     * Boxed Long, so unlike a primitive it can be null, as it is after the no-arg constructor.
     */
    private Long id;
    private String musicId;
    private String musicName;
    private String musicText;
    private String musicTypes;
    /**
     * Size, date and duration are stored as given, with no parsing or format check.
     */
    private String musicSize;
    private String musicDate;
    private String duration;
    private String musicPath;
    private String text;

    /**
     * Stores all ten values as passed; nine parameters are Strings, so the compiler cannot catch
     * two arguments swapped in a call.
     */
    public User(Long id, String musicId, String musicName,String musicText,String musicTypes,String musicSize,String musicDate,String duration,String musicPath,String text) {
        this.id = id;
        this.musicId = musicId;
        this.musicName = musicName;
        this.musicText = musicText;
        this.musicTypes =musicTypes;
        this.musicSize =musicSize;
        this.musicDate =musicDate;
        this.duration =duration;
        this.musicPath =musicPath;
        this.text =text;
    }

    /**
     * Leaves every field null; the comparators in UserComparator treat a null field as the lowest
     * value when ascending.
     */
    public User() {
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
