package com.wm.voicetoword;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.wm.common.CommonConfig;
import com.wm.common.util.RemoteConfigUtil;
import com.wm.common.util.SPUtil;
import com.wm.voicetoword.database.DaoManager;
import com.wm.voicetoword.qiniu.OssHelper;
import com.wm.voicetoword.voicetoword.AuthApi;
import com.wm.voicetoword.voicetoword.AuthService;

/**
 * The application: holds the app context, seeds the common module's settings, points the cloud
 * addresses at their hosts, opens the database and loads the remote config.
 */
public class App extends Application {
    /**
     * Preference (in the common module's file) that, when set to a base such as
     * "http://127.0.0.1:5678", replaces scheme and host of every cloud address.
     */
    public static final String CLOUD_BASE_URL = "cloud_base_url";

    /** AuthApi's own addresses, kept so that each start replaces from them. */
    private static final String CREATE_URL = AuthApi.CREAREVOICE;
    private static final String QUERY_URL = AuthApi.QUERYVOICE;

    private static App context;

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        CommonConfig.getInstance().init(this);

        String base = SPUtil.getString(CLOUD_BASE_URL);
        AuthApi.CREAREVOICE = cloud(base, CREATE_URL);
        AuthApi.QUERYVOICE = cloud(base, QUERY_URL);
        AuthService.TOKEN_URL = cloud(base, getString(R.string.speech_auth_url));
        OssHelper.UPLOAD_HOST = cloud(base, getString(R.string.qiniu_upload_host));
        OssHelper.RS_HOST = cloud(base, getString(R.string.qiniu_rs_host));
        CommonConfig.getInstance().setRemoteConfigUrl(cloud(base, CommonConfig.getInstance().getRemoteConfigUrl()));

        DaoManager.getInstance().init(this);

        RemoteConfigUtil.initConfig(this);
        RemoteConfigUtil.getRemoteConfig();
    }

    /**
     * url with its scheme and host replaced by base, or url itself when base is empty.
     */
    private static String cloud(String base, String url) {
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return base + (path < 0 ? "" : url.substring(path));
    }
}
