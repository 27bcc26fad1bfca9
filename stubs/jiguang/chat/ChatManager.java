package jiguang.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the customer-service chat module (an IM service that is not rebuilt):
 * init keeps the service account; contactCustomerService says that no agent is available here.
 */
public class ChatManager {
    private static ChatManager instance;

    public static synchronized ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    public void init(Context context, String account) {
        Log.i("ChatManager", "customer service account " + account);
    }

    public void contactCustomerService(Activity activity, boolean showHistory) {
        new AlertDialog.Builder(activity).setTitle("联系客服")
                .setMessage("暂无客服在线，请稍后再试。")
                .setNegativeButton("关闭", null)
                .show();
    }
}
