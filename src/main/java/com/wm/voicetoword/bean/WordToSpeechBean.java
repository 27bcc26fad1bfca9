/*
 * Carries the settings for one text-to-speech request: the text, the output format, and voice,
 * speed, volume and style as integer codes. The only constructor needs all six values, and no
 * range or format check is made, so callers must pass values that whatever consumes the bean
 * accepts.
 */
package com.wm.voicetoword.bean;

import java.io.Serializable;

public class WordToSpeechBean implements Serializable {

    private String textInfo;//文字内容
    private String turnType;//语音格式
    private int soundNum;//音色
    private int speedNum;//音速
    private int powerNum;//音量
    private int styleNum;//风格

    /**
     * Stores each argument as given; there is no no-arg constructor, so every instance starts with
     * all six fields set by the caller.
     */
    public WordToSpeechBean(String textInfo, String turnType, int soundNum, int speedNum, int powerNum, int styleNum) {
        this.textInfo = textInfo;
        this.turnType = turnType;
        this.soundNum = soundNum;
        this.speedNum = speedNum;
        this.powerNum = powerNum;
        this.styleNum = styleNum;
    }

    public String getTextInfo() {
        return textInfo;
    }

    /**
     * Setters replace single values in place, so one instance can be changed and reused for a
     * later request.
     */
    public void setTextInfo(String textInfo) {
        this.textInfo = textInfo;
    }

    public String getTurnType() {
        return turnType;
    }

    public void setTurnType(String turnType) {
        this.turnType = turnType;
    }

    public int getSoundNum() {
        return soundNum;
    }

    public void setSoundNum(int soundNum) {
        this.soundNum = soundNum;
    }

    public int getSpeedNum() {
        return speedNum;
    }

    public void setSpeedNum(int speedNum) {
        this.speedNum = speedNum;
    }

    public int getPowerNum() {
        return powerNum;
    }

    public void setPowerNum(int powerNum) {
        this.powerNum = powerNum;
    }

    public int getStyleNum() {
        return styleNum;
    }

    public void setStyleNum(int styleNum) {
        this.styleNum = styleNum;
    }
}
