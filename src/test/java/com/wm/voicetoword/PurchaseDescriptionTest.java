package com.wm.voicetoword;

import android.widget.TextView;

import com.wm.voicetoword.activitys.PurchaseDescriptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDescriptionTest {
    @Test
    public void showsThePurchaseNotes() {
        PurchaseDescriptionActivity activity = Robolectric.setupActivity(PurchaseDescriptionActivity.class);
        assertEquals("(1) 付费增值服务将通过支付宝支付购买;",
                ((TextView) activity.findViewById(R.id.pay_mode)).getText().toString());
    }
}
