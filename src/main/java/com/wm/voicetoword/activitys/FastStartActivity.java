/*
 * Gates app start on privacy consent, using the "isAgreePrivacy" preference flag. When the flag is
 * set, it initializes the chat and analytics SDKs and opens MainActivity. Otherwise it shows the
 * policy dialog, with this activity as the dialog's callback. Agreeing (onSure) runs the same
 * initialization, stores the flag and opens the home screen. Declining (onCancel) opens a second
 * confirmation dialog, which either closes the app screen or reopens the policy dialog.
 */
package com.wm.voicetoword.activitys;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.SPUtils;
import com.wm.common.analysis.AnalysisManager;
import com.wm.common.privacy.PrivacyManager;
import com.wm.common.util.SPUtil;
import com.wm.voicetoword.utils.ApplyPermissionDialog;

import jiguang.chat.ChatManager;

public class FastStartActivity extends AppCompatActivity implements PrivacyManager.Callback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        policyCheck();
    }
    /**
     * Passing zero to overridePendingTransition removes the switch animation. finish() takes this
     * screen off the back stack, so Back from MainActivity does not return here.
     */
    private void toHomeActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    //若同意app协议进入主页，否则显示隐私协议
    private void policyCheck() {
        if (SPUtils.getInstance().getBoolean("isAgreePrivacy", false)) {
            //初始化极光初始化
            ChatManager.getInstance().init(this,"wm_customer_songcutter");
            AnalysisManager.getInstance().init();
            toHomeActivity();
        } else {
            //尚未同意协议，设置标志位false，显示隐私协议框
            SPUtil.putBoolean("isExitWhenDisagreePrivacyPolicy", false);
            PrivacyManager.getInstance().showPolicyDescriptionDialog(this, this);
        }
    }
    @Override
    public void onSure() {
        //初始化极光初始化
        ChatManager.getInstance().init(this,"wm_customer_songcutter");
        AnalysisManager.getInstance().init();
        // The flag is stored only after both SDKs have been initialized. Every later launch then
        // takes the direct branch in policyCheck and skips the dialog.
        SPUtils.getInstance().put("isAgreePrivacy", true);
        toHomeActivity();
    }
    @Override
    public void onCancel() {
        showDoubleConfirm();
    }
    /**
     * 二次确认弹窗
     */
    private void showDoubleConfirm() {
        ApplyPermissionDialog.Builder builder = new ApplyPermissionDialog.Builder(this);
        // Because the dialog cannot be cancelled, its two buttons are the only way out. The cancel
        // button finishes this activity. The OK button reopens the policy dialog, whose callbacks
        // lead back to onSure or onCancel.
        builder.setCancelable(false)
                .setBottomLayout(false).setShouldShowTip(false)
                .setTitle("您需要同意本隐私政策才能继续使用")
                .setMessage("若您不同意本隐私政策，很遗憾我们将无法为您提供服务。")
                .setOnCancelButtonClickListener("不同意，并退出", new ApplyPermissionDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(ApplyPermissionDialog dialog, String tip) {
                        finish();
                    }
                }).setOnOkButtonClickListener("查看协议", new ApplyPermissionDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(ApplyPermissionDialog dialog, String tip) {
                PrivacyManager.getInstance().showPolicyDescriptionDialog(FastStartActivity.this, FastStartActivity.this);
            }
        }).show();
    }
}
