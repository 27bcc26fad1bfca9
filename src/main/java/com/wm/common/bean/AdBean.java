package com.wm.common.bean;

/**
 * One entry of the remote config's allAdConfig: ad type, platform, the platform's app and ad ids,
 * and the weights for the first (adProbability) and second (adProbabilityBank) pick.
 */
public class AdBean {
    private String type;
    private String platform;
    private String appId;
    private String adId;
    private int first;
    private int second;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    @Override
    public String toString() {
        return "AdBean{type=" + type + ", platform=" + platform + ", appId=" + appId
                + ", adId=" + adId + ", first=" + first + ", second=" + second + "}";
    }
}
