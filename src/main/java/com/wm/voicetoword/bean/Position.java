/*
 * Holds the editing state of one audio clip: pixel positions of the selection (startX, endX and
 * the drag positions), the trimmed start and end times, fade settings and flags, volume and speed.
 * Only startX and endX survive parcelling; every other field is rebuilt from its declared default
 * on the receiving side. clone() makes a field-by-field copy, so a copy shares the same
 * FadeConfigure object with its source.
 */
package com.wm.voicetoword.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Position implements Parcelable, Cloneable {
    /**
     * These defaults apply to the no-arg constructor and to parcel-created objects; the
     * two-argument constructor overwrites both.
     */
    private float startX = 60;
    private float endX = 300;
    /**
     * Only the no-arg constructor sets width, to 300; an object built with Position(startX, endX)
     * keeps width at 0 until setWidth is called.
     */
    private int width;
    //左侧拖拽更改位置
    private float startTimeX;
    //右侧拖拽更改位置
    private float endTimeX;
    //已经截取好的音频长度 （拖拽截取后），开始时间点
    private float startTime_f = 0;
    //已经截取好的音频 ，结束时间点
    private float endTime_f = 0;
    private String startTime;
    private String endTime;
    //右侧拖拽更改位置
    private float rightSlideStartX;

    /**
     * Each new Position gets its own FadeConfigure, but clone() copies this reference, so changes
     * made through one copy's getmFadeConfigure() are seen by the other until setmFadeConfigure
     * replaces it.
     */
    private FadeConfigure mFadeConfigure = new FadeConfigure();

    boolean isFadeIn = false;
    boolean isFadeOut = false;
    private boolean layoutGone = true;
    private boolean audition = false;
    private boolean isSeek = false;
    private boolean setPlayTime = false;
    /**
     * Volume starts at 100 and speed at 1; nothing here limits the values that the setters accept.
     */
    private int voice = 100;
    private float speed = 1;

    /**
     * Leaves width at 0 and every other field at its declared default.
     */
    public Position(float startX, float endX) {
        this.startX = startX;
        this.endX = endX;
    }

    public Position() {
        width = 300;
    }

    public float getStartX() {
        return startX;
    }

    public float getEndX() {
        return endX;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public void setEndX(float endX) {
        this.endX = endX;
    }

    /**
     * Rebuilds through the no-arg constructor, so a received object has width 300, voice 100,
     * speed 1 and layoutGone true, whatever the sender held.
     */
    public static final Creator<Position> CREATOR = new Creator<Position>() {

        @Override
        public Position createFromParcel(Parcel source) {

            Position p = new Position();
            // Reads must follow the write order in writeToParcel: startX first, then endX.
            p.setStartX(source.readFloat());
            p.setEndX(source.readFloat());

            return p;
        }

        @Override
        public Position[] newArray(int size) {

            return new Position[size];
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these two floats go into the parcel; a new field must be written here and read in
        // createFromParcel at the same position, or later values are read out of place.
        dest.writeFloat(startX);
        dest.writeFloat(endX);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public Object clone() {
        Position o = null;
        try {
            o = (Position) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    public float getRightSlideStartX() {
        return rightSlideStartX;
    }

    public void setRightSlideStartX(float rightSlideStartX) {
        this.rightSlideStartX = rightSlideStartX;
    }

    public float getStartTimeX() {
        return startTimeX;
    }

    public void setStartTimeX(float startTimeX) {
        this.startTimeX = startTimeX;
    }

    public float getEndTimeX() {
        return endTimeX;
    }

    public void setEndTimeX(float endTimeX) {
        this.endTimeX = endTimeX;
    }

    public float getStartTime_f() {
        return startTime_f;
    }

    public float getEndTime_f() {
        return endTime_f;
    }

    public void setStartTime_f(float startTime_f) {
        this.startTime_f = startTime_f;
    }

    public void setEndTime_f(float endTime_f) {
        this.endTime_f = endTime_f;
    }

    public FadeConfigure getmFadeConfigure() {
        return mFadeConfigure;
    }

    public void setmFadeConfigure(FadeConfigure mFadeConfigure) {
        this.mFadeConfigure = mFadeConfigure;
    }

    public boolean isAudition() {
        return audition;
    }

    public void setAudition(boolean audition) {
        this.audition = audition;
    }

    public boolean isSetPlayTime() {
        return setPlayTime;
    }

    public void setSetPlayTime(boolean setPlayTime) {
        this.setPlayTime = setPlayTime;
    }

    public int getVoice() {
        return voice;
    }

    public float getSpeed() {
        return speed;
    }

    public void setVoice(int voice) {
        this.voice = voice;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public boolean isSeek() {
        return isSeek;
    }

    public void setSeek(boolean seek) {
        isSeek = seek;
    }

    public boolean isLayoutGone() {
        return layoutGone;
    }

    public void setLayoutGone(boolean layoutGone) {
        this.layoutGone = layoutGone;
    }

    public boolean isFadeIn() {
        return isFadeIn;
    }

    public boolean isFadeOut() {
        return isFadeOut;
    }

    public void setFadeIn(boolean fadeIn) {
        isFadeIn = fadeIn;
    }

    public void setFadeOut(boolean fadeOut) {
        isFadeOut = fadeOut;
    }
}
