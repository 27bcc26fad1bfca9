package jiguang.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Plain stand-in for the customer-service chat module (an IM service that is not rebuilt).
 * init keeps the service account; contactCustomerService opens a simple dialog that says no agent
 * is available here and keeps what the user sends on this device only (preferences "chat_standin").
 */
public class ChatManager {
    private static final String PREFS = "chat_standin";
    private static ChatManager instance;
    private String account = "";

    public static synchronized ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    public void init(Context context, String account) {
        this.account = account;
        Log.i("ChatManager", "customer service account " + account);
    }

    /** With showHistory the messages already kept for this account are listed above the field. */
    public void contactCustomerService(final Activity activity, boolean showHistory) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final String key = "messages_" + account;
        String kept = prefs.getString(key, "");
        TextView note = new TextView(activity);
        note.setText("暂无客服在线，留言只保存在本机。" + (showHistory && !kept.isEmpty() ? "\n\n" + kept : ""));
        final EditText field = new EditText(activity);
        field.setHint("输入留言");
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, 0);
        box.addView(note);
        box.addView(field);
        new AlertDialog.Builder(activity).setTitle("联系客服").setView(box)
                .setPositiveButton("发送", (dialog, which) -> {
                    String text = field.getText().toString().trim();
                    if (text.isEmpty()) {
                        return;
                    }
                    String line = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()) + "  " + text;
                    String old = prefs.getString(key, "");
                    prefs.edit().putString(key, old.isEmpty() ? line : old + "\n" + line).apply();
                    Toast.makeText(activity, "留言已保存，暂无客服在线", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("关闭", null)
                .show();
    }
}
