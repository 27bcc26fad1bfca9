package com.wm.common.ad;

import com.wm.common.CommonConfig;
import com.wm.common.bean.AdBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Picks the ad config for a request from CommonConfig's ad beans. The config carries no placement,
 * so every placement of one ad type draws from the same beans.
 */
public final class AdConfigManager {
    private static final Random random = new Random();

    private AdConfigManager() {
    }

    public static AdBean getBannerConfig(String placementId, int index) {
        return pick(AdConstant.TYPE_BANNER, index);
    }

    public static AdBean getInterstitialConfig(String placementId, int index) {
        return pick(AdConstant.TYPE_INTERSTITIAL, index);
    }

    public static AdBean getRewardConfig(String placementId, int index) {
        return pick(AdConstant.TYPE_REWARD_VIDEO, index);
    }

    /**
     * Slot 1 draws by the beans' first weights, slot 2 by their second weights; a bean is drawn
     * with probability weight / sum of weights. Null when no bean of the type has a weight above 0.
     */
    private static AdBean pick(String type, int index) {
        List<AdBean> candidates = new ArrayList<>();
        int total = 0;
        for (AdBean bean : CommonConfig.getInstance().getAdBeans()) {
            int weight = weight(bean, index);
            if (type.equals(bean.getType()) && weight > 0) {
                candidates.add(bean);
                total += weight;
            }
        }
        if (total == 0) {
            return null;
        }
        int draw = random.nextInt(total);
        for (AdBean bean : candidates) {
            draw -= weight(bean, index);
            if (draw < 0) {
                return bean;
            }
        }
        return null;
    }

    private static int weight(AdBean bean, int index) {
        return index == 1 ? bean.getFirst() : bean.getSecond();
    }
}
