/*
 * Drives the settings and VIP screens under Robolectric by clicking their views and checking
 * labels, toasts, dialogs and the intents each click starts. Sign-in always goes through the
 * latest AlertDialog, so signIn must follow the click that opened the login dialog. Login state is
 * read from the UserManager singleton and coupon state from VipHelper. The coupon test relies on
 * that state carrying over into a second VipActivity built afterwards.
 */
package com.wm.voicetoword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wm.common.user.UserManager;
import com.wm.voicetoword.activitys.MainActivity;
import com.wm.voicetoword.activitys.PurchaseDescriptionActivity;
import com.wm.voicetoword.activitys.SettingActivity;
import com.wm.voicetoword.activitys.VipActivity;
import com.wm.voicetoword.utils.VipHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (account, support, share, policies, permissions), the VIP screen and its purchase notes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsVipTest {
    /**
     * Reads the view's current text as a String; the cast fails if the id does not belong to a
     * TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types a name into the login dialog on screen and signs in. */
    private static void signIn(String name) {
        // The login dialog must be the latest AlertDialog, and its custom view is the EditText
        // that takes the name.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted, so the screen shows the
        // signed-in state before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the view and returns the next intent the activity started, consuming it so a later
     * call sees only later starts; the result is null when the click started nothing.
     */
    private static Intent clickAndGetStarted(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * On the home screen the view with id selectMusicSearchImage opens settings, and the settings
     * activity is then built from that very intent.
     */
    private static SettingActivity openSettingsFromHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent settings = clickAndGetStarted(home, R.id.selectMusicSearchImage);
        return Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
    }

    @Test
    public void logInShowsTheUserThenLogOut() {
        SettingActivity settings = openSettingsFromHome();
        // Logged out, the login row shows the sign-up label; after sign-in it shows the typed name
        // and the logout row becomes visible.
        assertEquals("登录/注册", text(settings, R.id.loginText));
        settings.findViewById(R.id.loginView).performClick();
        signIn("alice");
        assertEquals("alice", text(settings, R.id.loginText));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.logoutText).getVisibility());

        settings.findViewById(R.id.logoutText).performClick();
        // Logging out must clear UserManager's login state as well as restore the label and hide
        // the logout row.
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals("登录/注册", text(settings, R.id.loginText));
        assertEquals(View.GONE, settings.findViewById(R.id.logoutText).getVisibility());
    }

    @Test
    public void eachRowOpensItsPage() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The share row starts a chooser, so the ACTION_SEND intent it wraps is read from its
        // EXTRA_INTENT.
        Intent share = clickAndGetStarted(settings, R.id.itemShare).getParcelableExtra(Intent.EXTRA_INTENT);
        // Action and MIME type are joined into one string so a single assertion checks both.
        assertEquals(Intent.ACTION_SEND + " text/plain", share.getAction() + " " + share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http"));
        assertEquals(Uri.parse(settings.getString(R.string.user_protocol_url)),
                clickAndGetStarted(settings, R.id.itemSgreement).getData());
        assertEquals(Uri.parse(settings.getString(R.string.privacy_policy_url)),
                clickAndGetStarted(settings, R.id.itemPrivacy).getData());
        Intent permissions = clickAndGetStarted(settings, R.id.itemsysPrivacy);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, permissions.getAction());
        // The permissions row opens the system's app-details page for this package, given as a
        // package: URI.
        assertEquals("package:" + settings.getPackageName(), permissions.getDataString());
        // The VIP row tags the start with source setting_vip, the same value the unpaid-payment
        // test passes by hand.
        assertEquals("setting_vip", clickAndGetStarted(settings, R.id.vipText).getStringExtra("source"));
        settings.findViewById(R.id.itemCustomerService).performClick();
        // Customer service opens a dialog rather than an activity, so its title is what gets
        // checked.
        assertEquals("联系客服", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void unregisterDeletesTheAccount() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.loginView).performClick();
        signIn("carol");
        settings.findViewById(R.id.itemUnregister).performClick();
        // Unregistering asks for confirmation; pressing the positive button and idling lets the
        // deletion finish before the login state and the toast are checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals("账号已注销", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaymentAnsweredUnpaidLeavesTheUserNonVip() {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class,
                new Intent().putExtra("source", "setting_vip")).setup().get();
        // Opened logged out, the VIP screen offers to log in; tapping purchase opens the login
        // dialog, and after sign-in the purchase continues with the default pay type, which here
        // answers unpaid.
        assertEquals("去登录", text(vip, R.id.tv_login_info));
        vip.findViewById(R.id.bt_purchase).performClick();
        signIn("bob");
        assertEquals("微信支付不可用，未支付", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, vip.findViewById(R.id.tv_login_info).getVisibility());

        // Switching to the Alipay radio button and buying again gives the unpaid answer for that
        // pay type; neither attempt makes the user VIP or changes the shown price of 49.99.
        vip.findViewById(R.id.rb_pay_type_ali).performClick();
        vip.findViewById(R.id.bt_purchase).performClick();
        assertEquals("支付宝支付不可用，未支付", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().isVip());
        assertEquals("确认购买 ￥49.99", text(vip, R.id.bt_purchase));
    }

    @Test
    public void takingTheCouponTakesTenOffAndStaysTaken() {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        vip.findViewById(R.id.btn_vip_ticket_take).performClick();
        // Taking the coupon takes ten off the selected plan, so 49.99 becomes 39.99, and the take
        // button changes to its taken label.
        assertEquals("确认购买 ￥39.99", text(vip, R.id.bt_purchase));
        assertEquals("已领取", text(vip, R.id.btn_vip_ticket_take));
        // Selecting the month plan reprices it with the coupon still applied, giving 19.99.
        vip.findViewById(R.id.include_vip_month_container).findViewById(R.id.cl_item_vip_pay_container).performClick();
        assertEquals("确认购买 ￥19.99", text(vip, R.id.bt_purchase));

        // A fresh VipActivity reads the coupon as taken but unused from VipHelper, so it opens at
        // the discounted 39.99 and its take button is no longer clickable.
        VipActivity again = Robolectric.buildActivity(VipActivity.class).setup().get();
        assertEquals("确认购买 ￥39.99", text(again, R.id.bt_purchase));
        assertFalse(again.findViewById(R.id.btn_vip_ticket_take).isClickable());
        assertTrue(VipHelper.hasTakeCoupon() && !VipHelper.hasCouponUsed());
    }

    @Test
    public void purchaseNotesOpenFromTheVipScreen() {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        // The purchase-info link starts the notes screen; built from that intent, its first
        // payment line names the payment channel.
        Intent notes = clickAndGetStarted(vip, R.id.tv_purchase_info);
        PurchaseDescriptionActivity activity = Robolectric.buildActivity(PurchaseDescriptionActivity.class, notes).setup().get();
        assertEquals("(1) 付费增值服务将通过支付宝支付购买;", text(activity, R.id.pay_mode));
    }
}
