package com.wm.common.ad;

import android.app.Application;

import com.wm.common.CommonConfig;
import com.wm.common.bean.AdBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers one adapter for each platform named in the ad config. No ad network SDK is linked, so
 * each platform gets a StandInAdAdapter.
 */
public final class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    /** Adapters keyed by platform flag. */
    public static Map<String, AdAdapter> adManagers = new HashMap<>();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** Adapters already registered stay, with whatever they show. */
    public void initAdSdk(Application context) {
        for (AdBean bean : CommonConfig.getInstance().getAdBeans()) {
            if (!adManagers.containsKey(bean.getPlatform())) {
                adManagers.put(bean.getPlatform(), new StandInAdAdapter(bean.getPlatform()));
            }
        }
    }
}
