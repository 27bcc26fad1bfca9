package com.wm.common.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.wm.common.util.SPUtil;
import com.wm.common.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the maker's sign-in and VIP backend: the login dialog signs in locally under the
 * name typed, and the state (name, VIP expiry date) is kept in SPUtil. No purchase reaches it, so
 * no user is VIP unless a test sets an expiry date.
 */
public final class UserManager {
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_VIP_EXPIRE = "vip_time_expire";
    /** The expiry date that marks a permanent VIP. */
    private static final String PERMANENT_EXPIRE = "2099-01-01";

    private static final UserManager INSTANCE = new UserManager();

    private UserManager() {
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(SPUtil.getString(KEY_USER_NAME));
    }

    /** VIP while an expiry date is set and not yet past. */
    public boolean isVip() {
        return !TextUtils.isEmpty(getVipTimeExpire()) && !isVipOverdue();
    }

    public boolean isPermanentVip() {
        return isVip() && PERMANENT_EXPIRE.equals(getVipTimeExpire());
    }

    /** True when the expiry date (yyyy-MM-dd, the day itself still valid) is past. */
    public boolean isVipOverdue() {
        String expire = getVipTimeExpire();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        return !TextUtils.isEmpty(expire) && expire.compareTo(today) < 0;
    }

    /** The VIP expiry date, yyyy-MM-dd, or "" when the user has never been VIP. */
    public String getVipTimeExpire() {
        return SPUtil.getString(KEY_VIP_EXPIRE);
    }

    public String getUserInfo(Context context) {
        return SPUtil.getString(KEY_USER_NAME);
    }

    /** The state is local, so there is nothing to fetch. */
    public void updateUserInfo() {
    }

    public void updateUserInfoWithCallback(Callback callback) {
        if (isLogin()) {
            callback.onSuccess();
        } else {
            callback.onError();
        }
    }

    /** Signing in with a non-empty name calls onSuccess, an empty name onError, cancel onCancel. */
    public Dialog getLoginDialog(Activity activity, final Callback callback) {
        final EditText nameInput = new EditText(activity);
        nameInput.setHint("用户名");
        nameInput.setSingleLine();
        return new AlertDialog.Builder(activity)
                .setTitle("登录")
                .setView(nameInput)
                .setPositiveButton("登录", (dialog, which) -> {
                    String name = nameInput.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        ToastUtil.show("请输入用户名");
                        callback.onError();
                    } else {
                        SPUtil.putString(KEY_USER_NAME, name);
                        callback.onSuccess();
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> callback.onCancel())
                .setOnCancelListener(dialog -> callback.onCancel())
                .create();
    }

    public void logout() {
        SPUtil.putString(KEY_USER_NAME, null);
        SPUtil.putString(KEY_VIP_EXPIRE, null);
    }

    /**
     * Deletes the account after the user confirms, then redraws the screen. type is the maker's
     * account kind; the stand-in has one kind.
     */
    public void unregister(final Activity activity, int type) {
        new AlertDialog.Builder(activity)
                .setTitle("注销账号")
                .setMessage("注销后账号信息将被清除，确定注销吗？")
                .setPositiveButton("注销", (dialog, which) -> {
                    logout();
                    ToastUtil.show("账号已注销");
                    activity.recreate();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** Also the payment result of AliManager and WxManager. */
    public interface Callback {
        void onSuccess();

        void onError();

        void onCancel();
    }
}
