package com.wm.common;

import android.app.Application;

import com.wm.common.bean.AdBean;
import com.wm.common.bean.VersionBean;
import com.wm.voicetoword.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The common module's process-wide settings: the app's identity (context, market flavor, CN build,
 * OAID, remote-config address and app flag) and what JsonUtil parses from the remote config.
 * App.onCreate calls init first.
 */
public final class CommonConfig {
    private static final CommonConfig INSTANCE = new CommonConfig();

    private Application context;
    private String flavor;
    private String remoteConfigUrl;
    private String remoteConfigAppFlag;
    private final List<AdBean> adBeans = new ArrayList<>();
    private int refreshFrequency;
    private final Map<String, String> sharedAppLinks = new HashMap<>();
    private VersionBean versionBean;
    private double oneMonthPrice;
    private double threeMonthsPrice;
    private double oneYearPrice;
    private double permanentPrice;

    private CommonConfig() {
    }

    public static CommonConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the flavor, the remote-config address and the app flag from the app's settings
     * (string resources).
     */
    public void init(Application context) {
        this.context = context;
        flavor = context.getString(R.string.app_flavor);
        remoteConfigUrl = context.getString(R.string.remote_config_url);
        remoteConfigAppFlag = context.getString(R.string.remote_config_app_flag);
    }

    public Application getContext() {
        return context;
    }

    public String getFlavor() {
        return flavor;
    }

    /** The app is built for the Chinese market, so only CN ad platforms are taken. */
    public boolean isCN() {
        return true;
    }

    /** No device-id service is linked, so the OAID is empty. */
    public String getOaid() {
        return "";
    }

    public String getRemoteConfigUrl() {
        return remoteConfigUrl;
    }

    public void setRemoteConfigUrl(String remoteConfigUrl) {
        this.remoteConfigUrl = remoteConfigUrl;
    }

    public String getRemoteConfigAppFlag() {
        return remoteConfigAppFlag;
    }

    public void clearAdBeans() {
        adBeans.clear();
    }

    public void addAdBean(AdBean adBean) {
        adBeans.add(adBean);
    }

    public List<AdBean> getAdBeans() {
        return adBeans;
    }

    public void setRefreshFrequency(int refreshFrequency) {
        this.refreshFrequency = refreshFrequency;
    }

    public void addSharedAppLink(String flavor, String link) {
        sharedAppLinks.put(flavor, link);
    }

    public void setVersionBean(VersionBean versionBean) {
        this.versionBean = versionBean;
    }

    public double getOneMonthPrice() {
        return oneMonthPrice;
    }

    public void setOneMonthPrice(double oneMonthPrice) {
        this.oneMonthPrice = oneMonthPrice;
    }

    public double getThreeMonthsPrice() {
        return threeMonthsPrice;
    }

    public void setThreeMonthsPrice(double threeMonthsPrice) {
        this.threeMonthsPrice = threeMonthsPrice;
    }

    public double getOneYearPrice() {
        return oneYearPrice;
    }

    public void setOneYearPrice(double oneYearPrice) {
        this.oneYearPrice = oneYearPrice;
    }

    public double getPermanentPrice() {
        return permanentPrice;
    }

    public void setPermanentPrice(double permanentPrice) {
        this.permanentPrice = permanentPrice;
    }

    /** The defaults are the prices VipActivity lists; it sells no three-month or permanent plan. */
    public double getDefaultOneMonthPrice() {
        return 29.99;
    }

    public double getDefaultThreeMonthsPrice() {
        return 0;
    }

    public double getDefaultOneYearPrice() {
        return 49.99;
    }

    public double getDefaultPermanentPrice() {
        return 0;
    }
}
