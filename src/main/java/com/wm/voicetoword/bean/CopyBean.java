package com.wm.voicetoword.bean;

import java.io.Serializable;

/**
 * One copy sample: a title and its text. Serializable, since it travels in a Bundle under "bean".
 */
public class CopyBean implements Serializable {
    private String mTitle;
    private String mInfo;

    public CopyBean(String mTitle, String mInfo) {
        this.mTitle = mTitle;
        this.mInfo = mInfo;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmInfo() {
        return mInfo;
    }
}
