/*
 * Single shared instance that gates first use behind an agreement dialog and opens the two policy
 * pages in whichever app handles a view intent for their addresses.
 */
package com.wm.common.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.wm.voicetoword.R;

/**
 * The first-run agreement dialog, and the user-agreement and privacy-policy pages, whose
 * addresses are settings (string resources).
 */
public final class PrivacyManager {
    private static final PrivacyManager INSTANCE = new PrivacyManager();

    private PrivacyManager() {
    }

    public static PrivacyManager getInstance() {
        return INSTANCE;
    }

    /** Agree calls onSure, disagree onCancel; the dialog cannot be dismissed otherwise. */
    public void showPolicyDescriptionDialog(final Activity activity, final Callback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("用户协议和隐私政策")
                .setMessage("请您仔细阅读《用户协议》和《隐私政策》。本应用需要录音、存储等权限，以提供录音、语音转文字和文字转语音等服务。"
                        + "协议全文可在“设置”中随时查看。点击“同意”即表示您已阅读并同意上述协议。")
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> callback.onSure())
                .setNegativeButton("不同意", (dialog, which) -> callback.onCancel())
                .show();
    }

    public void toUserProtocolWeb(Activity activity) {
        openWeb(activity, activity.getString(R.string.user_protocol_url));
    }

    public void toPrivacyPolicyWeb(Activity activity) {
        openWeb(activity, activity.getString(R.string.privacy_policy_url));
    }

    private void openWeb(Activity activity, String url) {
        // If no installed app handles the view intent, startActivity throws
        // ActivityNotFoundException to the caller. Uri.parse does not check the address.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Callers decide what agreement and refusal lead to; the dialog only reports the choice.
     */
    public interface Callback {
        void onSure();

        void onCancel();
    }
}
