/*
 * Turns the app's JSON configuration (a remote response or the bundled asset, both with a
 * top-level "data" object) into state on the CommonConfig singleton and SharedPreferences.
 * parseConfig is the entry point: it applies local VIP prices first, then parses privacy, update,
 * ad, init, price and share-link sections in order, and finally fills any price still unset with
 * defaults. Each section parser catches its own JSON errors, so a broken section leaves the later
 * ones unaffected. Price and data failures are reported as analytics events under PAY_Q_POINTER.
 */
package com.wm.common.util;

import android.text.TextUtils;

import com.wm.common.CommonConfig;
import com.wm.common.ad.AdConstant;
import com.wm.common.analysis.AnalysisManager;
import com.wm.common.bean.AdBean;
import com.wm.common.bean.VersionBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {
    public static final String TAG = JsonUtil.class.getSimpleName();
    /**
     * Event name used for every analytics event sent from this class, with the specific failure
     * carried in the "msg" parameter.
     */
    public static final String PAY_Q_POINTER = "pay_q_pointer";
    /**
     * Raw text of the bundled asset config, set by RemoteConfigUtil.initConfig only when a stored
     * remote config exists. It is read by parseVipPriceConfigFromLocalJsonConfig and decides
     * whether parseConfig tags a parse failure as local or remote.
     */
    public static String localConfigJsonString;


    public static String getLocalConfigJsonString() {
        return localConfigJsonString;
    }

    public static void setLocalConfigJsonString(String localConfigJsonString) {
        JsonUtil.localConfigJsonString = localConfigJsonString;
    }

    /**
     * Picks which platMarketFlag group of ad entries applies: the app's own flavor if any entry
     * carries it, otherwise "other". For example, flags {"huawei","other"} with flavor "xiaomi"
     * give "other". Returns null if "allAdConfig" is missing or not an array.
     */
    public static String getTargetFlavor(JSONObject targetJson) {
        String targetFlavor = null;

        try {
            HashSet<String> flavorSet = new HashSet<>();
            JSONArray targetJsonArray = targetJson.getJSONArray("allAdConfig");
            int jsonLength = targetJsonArray.length();

            for (int i = 0; i < jsonLength; i++) {
                // A bad element is logged and skipped so the remaining entries still count toward
                // the flavor set.
                try {
                    Object childJsonObj = targetJsonArray.get(i);
                    if (childJsonObj instanceof JSONObject) {
                        flavorSet.add(((JSONObject) childJsonObj).getString("platMarketFlag"));
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, "json字符串异常");
                    e.printStackTrace();
                }
            }

            if (flavorSet.contains(CommonConfig.getInstance().getFlavor())) {
                targetFlavor = CommonConfig.getInstance().getFlavor();
            } else {
                targetFlavor = "other";
            }

        } catch (JSONException e) {
            LogUtil.e(TAG, "json字符串异常");
            e.printStackTrace();
        }

        return targetFlavor;
    }

    /**
     * Rebuilds the ad list from "allAdConfig", keeping only entries whose platMarketFlag equals
     * targetFlavor and whose platform matches the build's region. A null targetFlavor never equals
     * the non-null flag string, so in that case nothing is added.
     */
    public static void parseAdConfig(JSONObject jsonObject, String targetFlavor) {
        // Cleared before parsing so repeated calls do not pile up beans; if "allAdConfig" is
        // missing the list is simply left empty.
        CommonConfig.getInstance().clearAdBeans();

        try {
            JSONArray targetJsonArray = jsonObject.getJSONArray("allAdConfig");
            int jsonLength = targetJsonArray.length();

            for (int i = 0; i < jsonLength; i++) {
                Object childJsonObj = targetJsonArray.get(i);
                if (childJsonObj instanceof JSONObject) {
                    JSONObject childObj = (JSONObject) childJsonObj;
                    String platMarketFlag = childObj.getString("platMarketFlag");
                    // TextUtils.equals tolerates a null targetFlavor, returning false instead of
                    // throwing.
                    if (!TextUtils.equals(targetFlavor, platMarketFlag)) {
                        continue;
                    }
                    String currentPlat = childObj.getString("platFlag");

                    /**
                     * 是国内版且平台是国内广告平台，是 true
                     * 不是国内版 且 平台不是国内广告平台，是 true
                     */
                    boolean isAdaptPlat = ((CommonConfig.getInstance().isCN() &&
                            AdConstant.isCNAdPlatform(currentPlat)) ||
                            (!CommonConfig.getInstance().isCN() &&
                                    !AdConstant.isCNAdPlatform(currentPlat)));
                    // For example, a CN build skips a non-CN platform entry, and a non-CN build
                    // skips a CN platform entry.
                    if (!isAdaptPlat) {
                        continue;
                    }

                    AdBean adBean = new AdBean();
                    // All six fields must parse before the bean is added; a missing key or a
                    // non-integer probability drops just this entry, and its partly filled bean
                    // only appears in the log.
                    try {
                        adBean.setType(childObj.getString("adTypeFlag"));
                        adBean.setPlatform(currentPlat);
                        adBean.setAppId(childObj.getString("appId"));
                        adBean.setAdId(childObj.getString("adId"));
                        adBean.setFirst(childObj.getInt("adProbability"));
                        adBean.setSecond(childObj.getInt("adProbabilityBank"));

                        CommonConfig.getInstance().addAdBean(adBean);
                    } catch (JSONException e) {
                        LogUtil.e(TAG, "ad bean 解析异常(存在不匹配类型)---" + adBean.toString());
                    }
                }
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "ad模块json异常");
            e.printStackTrace();
        }
    }

    /**
     * Reads "refreshTime" from "appInitSet"; on any failure, including a missing section, the
     * refresh frequency keeps its previous value.
     */
    public static void parseAppInitSet(JSONObject jsonObject) {
        try {
            JSONObject initSetObj = jsonObject.getJSONObject("appInitSet");

            CommonConfig.getInstance().setRefreshFrequency(initSetObj.getInt("refreshTime"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Local prices are applied before the remote sections because parseVipPriceConfig only
     * overwrites a price with a positive value. With local oneMonthPrice 12 and remote 0, the
     * month price stays 12. Nothing here resets prices, so values from an earlier call also carry
     * over until replaced.
     */
    public static void parseConfig(String configStr) {
        // 先根据本地json配置设置价格
        parseVipPriceConfigFromLocalJsonConfig();
        // 解析配置数据
        if (TextUtils.isEmpty(configStr)) {
            LogUtil.e(TAG, "无json字符串");
        } else {
            try {
                // Each section parser catches its own JSONException, so the handler below runs
                // only when the string is not a JSON object or has no "data" object.
                JSONObject originalJson = new JSONObject(configStr);
                JSONObject targetJson = originalJson.getJSONObject("data");

                // 隐私协议配置
                parsePrivacyConfig(targetJson);
                // 更新配置
                parseUpdateConfig(targetJson);
                // 广告配置，获取目标 flavor
                String targetFlavor = getTargetFlavor(targetJson);
                // Must follow getTargetFlavor, which scans the same array to choose the flavor
                // group.
                parseAdConfig(targetJson, targetFlavor);
                // 初始配置
                parseAppInitSet(targetJson);
                // Vip价格数据
                parseVipPriceConfig(targetJson);
                // 获取分享信息
                parseSharedAppLinksConfig(targetJson);

            } catch (JSONException e) {
                // An empty localConfigJsonString means the string being parsed came straight from
                // the asset, so the failure is reported as local; otherwise it was the stored
                // remote response.
                LogUtil.e(TAG, "json字符串异常");
                try {
                    JSONObject eventParams = new JSONObject();
                    if (TextUtils.isEmpty(localConfigJsonString)) {
                        eventParams.put("msg", "local_data_error");
                    } else {
                        eventParams.put("msg", "remote_data_error");
                    }
                    AnalysisManager.getInstance().onDatarangersAnalysisEvent(PAY_Q_POINTER, eventParams);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                // Overwriting the stored response with null means hasRemoteConfig can stop
                // treating it as usable, so a later initConfig falls back to the asset.
                SPUtil.putString(RemoteConfigUtil.REMOTE_CONFIG, null);
                e.printStackTrace();
            }
        }
        // 价格仍未设置时使用默认价格
        setDefaultVipPrice();
    }

    /**
     * Both values are read before either is stored, so if "isExitWhenDisagreePrivacyPolicy" is
     * missing or not a boolean, neither preference is written.
     */
    public static void parsePrivacyConfig(JSONObject targetJson) {
        JSONObject childJson = null;
        try {
            childJson = targetJson.getJSONObject("privacyPolicyConfig");

            int policyCode = childJson.getInt("policyCode");
            boolean isExitWhenDisagreePrivacyPolicy =
                    childJson.getBoolean("isExitWhenDisagreePrivacyPolicy");

            SPUtil.putInt("policyCode", policyCode);
            SPUtil.putBoolean("isExitWhenDisagreePrivacyPolicy", isExitWhenDisagreePrivacyPolicy);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers each flavor/link pair with CommonConfig. The first element lacking "flavor" or
     * "link" ends the loop, and pairs added before it are kept.
     */
    public static void parseSharedAppLinksConfig(JSONObject targetJson) {
        try {
            JSONArray childArray = targetJson.getJSONArray("sharedAppLinks");
            int size = childArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject childObj = childArray.getJSONObject(i);
                String flavor = childObj.getString("flavor");
                String link = childObj.getString("link");
                CommonConfig.getInstance().addSharedAppLink(flavor, link);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The fields are copied into the bean only after every read succeeds. On any error, a fresh,
     * unfilled VersionBean is stored instead, so an earlier version bean never survives a failed
     * parse.
     */
    public static void parseUpdateConfig(JSONObject targetJson) {
        VersionBean version = new VersionBean();
        try {
            JSONObject childObj = targetJson.getJSONObject("appUpdate");

            int versionCode = childObj.getInt("versionCode");
            int updatePolicy = childObj.getInt("updatePolicy");
            JSONArray logsJsonArray = childObj.getJSONArray("updateLogs");
            List<String> logsList = new ArrayList<>(logsJsonArray.length());
            for (int i = 0; i < logsJsonArray.length(); ++i) {
                logsList.add(logsJsonArray.getString(i));
            }

            version.setVersionCode(versionCode);
            version.setUpdatePolicy(updatePolicy);
            version.setUpdateLogs(logsList);

            CommonConfig.getInstance().setVersionBean(version);
        } catch (JSONException e) {
            e.printStackTrace();
            CommonConfig.getInstance().setVersionBean(version);
        }

    }

    /**
     * Each of the four prices sits in its own try block, so a missing or non-numeric field reports
     * its own event and leaves the other prices unaffected. Zero or negative values are ignored,
     * leaving the current price for setDefaultVipPrice to handle.
     */
    public static void parseVipPriceConfig(JSONObject jsonObject) {
        JSONObject vipPriceObj = null;
        try {
            vipPriceObj = jsonObject.getJSONObject("vipPrice");
        } catch (JSONException e) {
            try {
                JSONObject eventParams = new JSONObject();
                eventParams.put("msg", "remote_vipPrice_error");
                AnalysisManager.getInstance().onDatarangersAnalysisEvent(PAY_Q_POINTER, eventParams);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            LogUtil.e(TAG, "remote-vip模块异常");
            e.printStackTrace();
        }

        // vipPriceObj is null only when "vipPrice" was missing or not an object, an error already
        // reported above, so all four price reads are skipped.
        if (vipPriceObj != null) {
            try {
                double oneMonthPrice = vipPriceObj.getDouble("oneMonthPrice");
                if (oneMonthPrice > 0) {
                    CommonConfig.getInstance().setOneMonthPrice(oneMonthPrice);
                }
            } catch (JSONException e) {
                try {
                    JSONObject eventParams = new JSONObject();
                    eventParams.put("msg", "remote_oneMonthPrice_error");
                    AnalysisManager.getInstance().onDatarangersAnalysisEvent(PAY_Q_POINTER, eventParams);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                LogUtil.e(TAG, "remote-一个月vip异常");
                e.printStackTrace();
            }
        }

        if (vipPriceObj != null) {
            try {
                double threeMonthsPrice = vipPriceObj.getDouble("threeMonthsPrice");
                if (threeMonthsPrice > 0) {
                    CommonConfig.getInstance().setThreeMonthsPrice(threeMonthsPrice);
                }
            } catch (JSONException e) {
                try {
                    JSONObject eventParams = new JSONObject();
                    eventParams.put("msg", "remote_threeMonthsPrice_error");
                    AnalysisManager.getInstance().onDatarangersAnalysisEvent(PAY_Q_POINTER, eventParams);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                LogUtil.e(TAG, "remote-三个月vip异常");
                e.printStackTrace();
            }
        }
        if (vipPriceObj != null) {
            try {
                double oneYearPrice = vipPriceObj.getDouble("oneYearPrice");
                if (oneYearPrice > 0) {
                    CommonConfig.getInstance().setOneYearPrice(oneYearPrice);
                }
            } catch (JSONException e) {
                try {
                    JSONObject eventParams = new JSONObject();
                    eventParams.put("msg", "remote_oneYearPrice_error");
                    AnalysisManager.getInstance().onDatarangersAnalysisEvent(PAY_Q_POINTER, eventParams);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                LogUtil.e(TAG, "remote-一年vip异常");
                e.printStackTrace();
            }
        }
        if (vipPriceObj != null) {
            try {
                double permanentPrice = vipPriceObj.getDouble("permanentPrice");
                if (permanentPrice > 0) {
                    CommonConfig.getInstance().setPermanentPrice(permanentPrice);
                }
            } catch (JSONException e) {
                try {
                    JSONObject eventParams = new JSONObject();
                    eventParams.put("msg", "remote_permanentPrice_error");
                    AnalysisManager.getInstance().onDatarangersAnalysisEvent(PAY_Q_POINTER, eventParams);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                LogUtil.e(TAG, "remote-永久vip异常");
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors parseVipPriceConfig for the bundled asset, using "local_" event messages. It returns
     * immediately when no asset text has been stored, which happens when initConfig parses the
     * asset directly through parseConfig.
     */
    public static void parseVipPriceConfigFromLocalJsonConfig() {
        if (TextUtils.isEmpty(localConfigJsonString)) {
            return;
        }
        try {
            JSONObject originalJson = new JSONObject(localConfigJsonString);
            JSONObject targetJson = originalJson.getJSONObject("data");
            JSONObject vipPriceObj = null;
            try {
                vipPriceObj = targetJson.getJSONObject("vipPrice");
            } catch (JSONException e) {
                try {
                    JSONObject eventParams = new JSONObject();
                    eventParams.put("msg", "local_vipPrice_error");
                    AnalysisManager.getInstance().onDatarangersAnalysisEvent(PAY_Q_POINTER, eventParams);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                LogUtil.e(TAG, "local-vip模块异常");
                e.printStackTrace();
            }

            if (vipPriceObj != null) {
                try {
                    double oneMonthPrice = vipPriceObj.getDouble("oneMonthPrice");
                    if (oneMonthPrice > 0) {
                        CommonConfig.getInstance().setOneMonthPrice(oneMonthPrice);
                    }
                } catch (JSONException e) {
                    try {
                        JSONObject eventParams = new JSONObject();
                        eventParams.put("msg", "local_oneMonthPrice_error");
                        AnalysisManager.getInstance().onDatarangersAnalysisEvent(PAY_Q_POINTER, eventParams);
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                    LogUtil.e(TAG, "local-一个月vip异常");
                    e.printStackTrace();
                }
            }

            if (vipPriceObj != null) {
                try {
                    double threeMonthsPrice = vipPriceObj.getDouble("threeMonthsPrice");
                    if (threeMonthsPrice > 0) {
                        CommonConfig.getInstance().setThreeMonthsPrice(threeMonthsPrice);
                    }
                } catch (JSONException e) {
                    try {
                        JSONObject eventParams = new JSONObject();
                        eventParams.put("msg", "local_threeMonthsPrice_error");
                        AnalysisManager.getInstance().onDatarangersAnalysisEvent(PAY_Q_POINTER, eventParams);
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                    LogUtil.e(TAG, "local-三个月vip异常");
                    e.printStackTrace();
                }
            }
            if (vipPriceObj != null) {
                try {
                    double oneYearPrice = vipPriceObj.getDouble("oneYearPrice");
                    if (oneYearPrice > 0) {
                        CommonConfig.getInstance().setOneYearPrice(oneYearPrice);
                    }
                } catch (JSONException e) {
                    try {
                        JSONObject eventParams = new JSONObject();
                        eventParams.put("msg", "local_oneYearPrice_error");
                        AnalysisManager.getInstance().onDatarangersAnalysisEvent(PAY_Q_POINTER, eventParams);
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                    LogUtil.e(TAG, "local-一年vip异常");
                    e.printStackTrace();
                }
            }
            if (vipPriceObj != null) {
                try {
                    double permanentPrice = vipPriceObj.getDouble("permanentPrice");
                    if (permanentPrice > 0) {
                        CommonConfig.getInstance().setPermanentPrice(permanentPrice);
                    }
                } catch (JSONException e) {
                    try {
                        JSONObject eventParams = new JSONObject();
                        eventParams.put("msg", "local_permanentPrice_error");
                        AnalysisManager.getInstance().onDatarangersAnalysisEvent(PAY_Q_POINTER, eventParams);
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                    LogUtil.e(TAG, "local-永久vip异常");
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "json字符串异常");
            try {
                JSONObject eventParams = new JSONObject();
                eventParams.put("msg", "local_data_error");
                AnalysisManager.getInstance().onDatarangersAnalysisEvent(PAY_Q_POINTER, eventParams);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * True only when the top-level "code" is 200. Any string that cannot be parsed, or that has no
     * integer "code", gives false.
     */
    public static boolean remoteConfigResponseOk(String jsonStr) {
        boolean result = false;
        final String CODE = "code";
        try {
            JSONObject originalJson = new JSONObject(jsonStr);
            int code = originalJson.getInt(CODE);
            if (code == 200) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Runs last in parseConfig, so only prices that neither the local nor the remote config set to
     * a positive value get the defaults. For example, a one-year price still at 0 becomes
     * getDefaultOneYearPrice().
     */
    public static void setDefaultVipPrice() {
        if (CommonConfig.getInstance().getOneMonthPrice() <= 0) {
            CommonConfig.getInstance().setOneMonthPrice(CommonConfig.getInstance().getDefaultOneMonthPrice());
        }
        if (CommonConfig.getInstance().getThreeMonthsPrice() <= 0) {
            CommonConfig.getInstance().setThreeMonthsPrice(CommonConfig.getInstance().getDefaultThreeMonthsPrice());
        }
        if (CommonConfig.getInstance().getOneYearPrice() <= 0) {
            CommonConfig.getInstance().setOneYearPrice(CommonConfig.getInstance().getDefaultOneYearPrice());
        }
        if (CommonConfig.getInstance().getPermanentPrice() <= 0) {
            CommonConfig.getInstance().setPermanentPrice(CommonConfig.getInstance().getDefaultPermanentPrice());
        }
    }
}
