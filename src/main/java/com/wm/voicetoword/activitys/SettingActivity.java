/*
 * Shows the account and subscription state and sends each tapped row to login, logout, the VIP
 * page, customer service, sharing, the agreement or privacy pages, account removal, permission
 * settings or the store page. The activity itself is the click listener for every row, and onClick
 * dispatches on the view id. onResume calls updateLoginInfo, so the header reflects UserManager's
 * state each time the screen is shown, and again after a login or logout.
 */
package com.wm.voicetoword.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.bytedance.applog.tracker.Tracker;
import com.wm.common.privacy.PrivacyManager;
import com.wm.common.user.UserManager;
import com.wm.voicetoword.R;
import com.wm.voicetoword.utils.PermissionUtil;

import gdut.bsx.share2.Share2;

import jiguang.chat.ChatManager;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView backImage,vip_icon;
    private LinearLayout loginView;
    private TextView loginText,logoutText,vipText,loginText_sub;
    private RelativeLayout itemCustomerService,itemShare,itemScore,itemSgreement,itemPrivacy,itemsysPrivacy,itemUnregister;

    //下载apk对应的链接
    private String shareUrl = "http://shouji.baidu.com/software/26225293.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();

        initData();


    }

    private void initView() {
        backImage = findViewById(R.id.backImage);
        loginView = findViewById(R.id.loginView);
        loginText = findViewById(R.id.loginText);
        loginText_sub = findViewById(R.id.loginText_sub);
        logoutText = findViewById(R.id.logoutText);
        vipText = findViewById(R.id.vipText);
        vip_icon = findViewById(R.id.vip_icon);
        itemCustomerService = findViewById(R.id.itemCustomerService);
        itemShare= findViewById(R.id.itemShare);

        itemScore= findViewById(R.id.itemScore);
        // The rating row is hidden from the start, although initData still registers its click
        // listener.
        itemScore.setVisibility(View.GONE);
        itemSgreement= findViewById(R.id.itemSgreement);
        itemPrivacy= findViewById(R.id.itemPrivacy);
        itemsysPrivacy= findViewById(R.id.itemsysPrivacy);
        itemUnregister= findViewById(R.id.itemUnregister);

    }

    private void initData() {

        backImage.setOnClickListener(this);
        loginView.setOnClickListener(this);
        itemUnregister.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        vipText.setOnClickListener(this);
        itemCustomerService.setOnClickListener(this);
        itemShare.setOnClickListener(this);
        itemScore.setOnClickListener(this);
        itemSgreement.setOnClickListener(this);
        itemPrivacy.setOnClickListener(this);
        itemsysPrivacy.setOnClickListener(this);
    }

    /**
     * Asks UserManager to refresh its user info first, then reads the login, VIP and expiry state
     * from it to set the header texts, the icon and the visibility of the logout and
     * account-removal rows.
     */
    public void updateLoginInfo() {
        UserManager.getInstance().updateUserInfo();
        if (UserManager.getInstance().isLogin()) {
            loginText.setText(UserManager.getInstance().getUserInfo(this));
            itemUnregister.setVisibility(View.VISIBLE);
            logoutText.setVisibility(View.VISIBLE);
            loginText_sub.setVisibility(View.GONE);
            String expireTime = UserManager.getInstance().getVipTimeExpire();
            if (UserManager.getInstance().isVip()) {
                vip_icon.setImageResource(R.drawable.portrait_vip);
                // When logged in, the subscription line is filled with text but kept GONE. One
                // fixed expiry value is shown as permanent instead of a date.
                if (!TextUtils.isEmpty(expireTime)) {
                    if (expireTime.equals("2099-01-01")) {
                        loginText_sub.setText("订阅有效期：永久");
                        loginText_sub.setVisibility(View.GONE);
                    }else {
                        loginText_sub.setText("订阅有效期：" + expireTime);
                        loginText_sub.setVisibility(View.GONE);
                    }
                }
            } else {
                vip_icon.setImageResource(R.drawable.portrait_log_no);
                if (!TextUtils.isEmpty(expireTime)) {
                    // For a non-VIP user, the expired label is written only when isVipOverdue
                    // returns false.
                    if (!UserManager.getInstance().isVipOverdue()) {
                        loginText_sub.setText("订阅有效期：" + expireTime + "(已过期)");
                        loginText_sub.setVisibility(View.GONE);
                    }
                } else {
                    loginText_sub.setText("");
                }
            }
        } else {
            // A logged-out user sees the login prompt and hint line, and the logout and
            // account-removal rows are hidden.
            itemUnregister.setVisibility(View.GONE);
            logoutText.setVisibility(View.GONE);
            loginText.setText("登录/注册");
            loginText_sub.setVisibility(View.VISIBLE);
            loginText_sub.setText("登录后可查看您的VIP到期时间");
            vip_icon.setImageResource(R.drawable.portrait_log_no);
        }
    }


    @Override
    public void onClick(View v) {
        // Every click is reported to Tracker before it is dispatched by view id.
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.backImage:
                finish();
                break;
            case R.id.loginView:
                // The login dialog opens only when no user is logged in. Only a successful login
                // refreshes the header; cancel and error leave the screen unchanged.
                if (UserManager.getInstance().isLogin()) {
                    ToastUtils.showShort("您已登录！");
                } else {
                    //调用登录界面
                    UserManager.getInstance().getLoginDialog(this, new UserManager.Callback() {

                        @Override
                        public void onSuccess() {
                            updateLoginInfo();

                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError() {

                        }
                    }).show();
                }
                break;
            case R.id.logoutText:
                if (UserManager.getInstance().isLogin()) {
                    // Logs out and redraws the header at once, because onResume will not run again
                    // while this screen stays in front.
                    UserManager.getInstance().logout();
                    updateLoginInfo();
                    ToastUtils.showShort("您已退出登录！");
                } else {
                    ToastUtils.showShort("您还未登录！");
                }
                break;
            case R.id.vipText:
                //调起VIP
                Intent vipintent = new Intent(this, VipActivity.class);
                // Tags the VIP screen launch with "setting_vip" as its source.
                vipintent.putExtra("source", "setting_vip");
                startActivity(vipintent);
                break;
            case R.id.itemCustomerService:
                ChatManager.getInstance().contactCustomerService(this,true);
                break;
            case R.id.itemShare:
                //分享给朋友
                String message = "录音转文字通" + shareUrl;
                // Shares the app name and link as plain text through the system share sheet built
                // by Share2.
                Share2.Builder builder = new Share2.Builder(SettingActivity.this)
                        .setContentType("text/plain")
                        .setTextContent(message)
                        .setTitle(getString(R.string.share_pal));
                builder.build().shareBySystem();
                break;
            case R.id.itemSgreement:
                //进入用户协议
                PrivacyManager.getInstance().toUserProtocolWeb(this);
                break;
            case R.id.itemPrivacy:
                //进入隐私政策
                PrivacyManager.getInstance().toPrivacyPolicyWeb(this);
                break;
            case R.id.itemUnregister:
                //注销账号
                UserManager.getInstance().unregister(this,2);
                break;
            case R.id.itemsysPrivacy:
                //进入权限设置
                PermissionUtil.toSettingPermission(this);
                break;
            case R.id.itemScore:
                // A market: URI with this app's package name opens its store listing;
                // FLAG_ACTIVITY_NEW_TASK starts the store in its own task.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, so login changes made elsewhere show up here.
        updateLoginInfo();
    }
}
