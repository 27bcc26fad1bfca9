/*
 * Shows the purchase-description screen, filling its payment-mode line from the intent's "payType"
 * extra, and passes every touch event to Tracker before normal dispatch.
 */
package com.wm.voicetoword.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.wm.voicetoword.R;

/**
 * 购买说明
 */
public class PurchaseDescriptionActivity extends Activity {
    private int payType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_description);
        // When the extra is absent, payType is 0.
        payType = getIntent().getIntExtra("payType", 0);
        TextView view = (TextView) findViewById(R.id.pay_mode);
        if (payType == 0) {
            view.setText("(1) 付费增值服务将通过支付宝支付购买;");
        } else {
            view.setText("(1) 付费增值服务将通过支付宝支付购买;");
        }


    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Tracker sees the event first; the superclass result is returned, so touch handling is
        // unchanged.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

}
