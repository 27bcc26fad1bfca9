/*
 * Shows a VIP purchase screen where the user picks a yearly ("12") or monthly ("1") plan, may take
 * a one-time coupon worth 10 off, chooses a payment channel through a radio group, and buys. The
 * selected plan in vipType and the channel in isWxPayType are read by getPrice and pay. pay hands
 * the price, the source from the launching intent and mPayCallBack to WxManager or AliManager.
 * Coupon state lives in VipHelper, so the shown and charged price depends on hasTakeCoupon and
 * hasCouponUsed at the moment of each call. After login or payment, toLoginSuccess refreshes the
 * login text; for the WxManager channel, onResume re-fetches user info while isWxPaying is set.
 */
package com.wm.voicetoword.activitys;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bytedance.applog.tracker.Tracker;
import com.wm.alipay.AliManager;
import com.wm.common.CommonConfig;
import com.wm.common.user.UserManager;
import com.wm.common.util.LoadingUtil;
import com.wm.voicetoword.R;
import com.wm.voicetoword.utils.MtaUtils;
import com.wm.voicetoword.utils.VipHelper;
import com.wm.weixin.WxManager;

import jiguang.chat.ChatManager;

public class VipActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set by pay only when the WxManager channel is chosen and cleared by each of the onResume
     * refresh callbacks, so onResume refreshes user info only after a WxManager payment was
     * started.
     */
    private boolean isWxPaying = false;
    private TextView tv_service;
    private ImageView iv_vip_close;
    private Button btnVipTicket;
    private View ticketContainer;
    private ConstraintLayout clOneYearContainer;
    private ConstraintLayout clOneMonthContainer;
    private TextView purchaseTextView;
    private TextView tvPurchaseInfo;
    private TextView tvLogin;
    private TextView tvLoginTitle;
    /**
     * Subtracted once from the plan price by getPrice while a coupon is taken but not yet used;
     * for example 49.99 becomes 39.99.
     */
    private static final Double COUPON_VALUE = 10.0D;
    private TextView oneYearOriPrice;
    private TextView oneMonthOriPrice;
    /**
     * True makes pay use WxManager, false makes it use AliManager; initData defaults it to true
     * and the radio group listener updates it.
     */
    private boolean isWxPayType;
    /**
     * Plan code: "12" is the yearly plan and "1" the monthly plan; getPrice maps any other value
     * to Double.MAX_VALUE.
     */
    private String vipType;
    /**
     * Both price strings are assigned in initPrice, so the plan click listeners rely on initPrice
     * having already run from initData before any click.
     */
    String strOneYearPrice;
    String strOneMonthOriPrice;
    /**
     * Passed unchanged to the payment managers; it is "direct_purchase" unless the launching
     * intent carries a "source" extra.
     */
    String vipSource;
    /**
     * Shared by both payment channels. On success the coupon is marked used only if one was taken,
     * so the next initPrice shows the full price; on error or cancel it is marked unused, which
     * keeps a taken coupon available for another try.
     */
    private UserManager.Callback mPayCallBack = new UserManager.Callback() {
        public void onSuccess() {
            if (VipHelper.hasTakeCoupon()) {
                VipHelper.setCouponUsed(true);
            } else {
                VipHelper.setCouponUsed(false);
            }

            VipActivity.this.initPrice();
            // For the AliManager channel the user info is refreshed here; for the WxManager
            // channel that refresh happens in onResume instead.
            if (!VipActivity.this.isWxPayType) {
                LoadingUtil.showLoading(VipActivity.this, "正在查询订单信息，请稍后");
                UserManager.getInstance().updateUserInfoWithCallback(new UserManager.Callback() {
                    public void onSuccess() {
                        LoadingUtil.dismissLoading();
                        ToastUtils.showLong("购买成功");
                        VipActivity.this.toLoginSuccess();
                    }

                    public void onError() {
                        LoadingUtil.dismissLoading();
                        // The error text tells the user the payment already succeeded, so a failed
                        // refresh does not lead to a second purchase.
                        ToastUtils.showLong("查询订单信息失败，请稍后重试，付款已成功，请勿重复购买！");
                    }

                    public void onCancel() {
                        LoadingUtil.dismissLoading();
                    }
                });
            }

        }

        public void onError() {
            VipHelper.setCouponUsed(false);
            VipActivity.this.initPrice();
        }

        public void onCancel() {
            VipHelper.setCouponUsed(false);
            VipActivity.this.initPrice();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_vip);
        this.initView();
        this.initData();
        this.initListener();
        // vipSource is only read when pay runs, so setting it after the listeners are attached is
        // early enough.
        this.vipSource = "direct_purchase";
        Intent intent = this.getIntent();
        if (intent != null) {
            String source = intent.getStringExtra("source");
            if (source != null) {
                this.vipSource = source;
            }
        }

    }

    /**
     * Both plan rows include the same item layout, so each row's container and original-price view
     * are looked up inside its own include rather than on the activity; the yearly row starts
     * highlighted to match the default vipType.
     */
    private void initView() {
        this.iv_vip_close = (ImageView)this.findViewById(R.id.iv_vip_close);
        this.tv_service = (TextView)this.findViewById(R.id.tv_service);
        this.ticketContainer = this.findViewById(R.id.include_vip_ticket);
        this.btnVipTicket = (Button)this.ticketContainer.findViewById(R.id.btn_vip_ticket_take);
        View oneYearView = this.findViewById(R.id.include_vip_permanent_container);
        this.clOneYearContainer = (ConstraintLayout)oneYearView.findViewById(R.id.cl_item_vip_pay_container);
        this.clOneYearContainer.setBackgroundResource(R.drawable.bg_price_red_pressed);
        this.oneYearOriPrice = (TextView)oneYearView.findViewById(R.id.tv_item_vip_pay_type_ori_price);
        View oneMonthView = this.findViewById(R.id.include_vip_month_container);
        this.clOneMonthContainer = (ConstraintLayout)oneMonthView.findViewById(R.id.cl_item_vip_pay_container);
        this.clOneMonthContainer.setBackgroundResource(R.drawable.bg_price_gray_default);
        this.oneMonthOriPrice = (TextView)oneMonthView.findViewById(R.id.tv_item_vip_pay_type_ori_price);
        this.purchaseTextView = (TextView)this.findViewById(R.id.bt_purchase);
        this.tvLogin = (TextView)this.findViewById(R.id.tv_login_info);
        this.tvLoginTitle = (TextView)this.findViewById(R.id.tv_login_title);
        this.tvPurchaseInfo = (TextView)this.findViewById(R.id.tv_purchase_info);
    }

    protected void onResume() {
        super.onResume();
        // Both flags must be true: ordinary resumes and AliManager payments leave isWxPaying false
        // and skip this refresh.
        if (isWxPayType && isWxPaying) {
            UserManager.getInstance().updateUserInfoWithCallback(new UserManager.Callback() {
                public void onSuccess() {
                    LoadingUtil.dismissLoading();
                    VipActivity.this.toLoginSuccess();
                    isWxPaying = false;
                }

                public void onError() {
                    isWxPaying = false ;
                    LoadingUtil.dismissLoading();
                }

                public void onCancel() {
                    LoadingUtil.dismissLoading();
                    isWxPaying = false ;
                }
            });
        }
    }

    /**
     * Sets the defaults (yearly plan, WxManager channel) and puts the login area into one of three
     * states: VIP shows the expiry, logged-in non-VIP hides both login texts, and logged-out shows
     * an underlined login link.
     */
    private void initData() {
        this.vipType = "12";//默认年度会员
        this.isWxPayType = true;//默认微信支付
        if (UserManager.getInstance().isVip()) {
            this.handleLogin();
        } else if (UserManager.getInstance().isLogin()) {
            this.tvLoginTitle.setVisibility(View.GONE);
            this.tvLogin.setVisibility(View.GONE);
        } else {
            this.tvLogin.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            this.tvLogin.setText("去登录");
        }

        // A coupon taken on an earlier visit is shown in its disabled, already-taken state.
        if (VipHelper.hasTakeCoupon()) {
            this.onCouponToken();
        }
        this.tvPurchaseInfo.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
        this.tvPurchaseInfo.setText("购买说明");
        this.initPrice();
        this.iv_vip_close.setOnClickListener(this);
        this.tv_service.setOnClickListener(this);
    }

    /**
     * Only the yearly plan's button label is refreshed here; when vipType is "1" the label keeps
     * whatever the monthly click listener last set. With a taken, unused coupon the yearly label
     * reads 39.99 (49.99 minus 10), otherwise 49.99.
     */
    private void initPrice() {
        this.strOneYearPrice = "49.99";
        this.strOneMonthOriPrice = "29.99";
        if ("12".equals(this.vipType)) {
            this.purchaseTextView.setText("确认购买 ￥" + this.strOneYearPrice);
            double price0 = this.getPrice();
            if (!VipHelper.hasCouponUsed() && VipHelper.hasTakeCoupon()) {
                this.purchaseTextView.setText("确认购买 ￥" + String.format("%.2f", price0));
            }
        }

        this.setOriPrice(this.oneYearOriPrice, "原价99.99元");
        this.setOriPrice(this.oneMonthOriPrice, "原价59.99元");
    }

    private void setOriPrice(TextView tv, String price) {
        // The original price appears crossed out.
        tv.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tv.setText(price);
    }

    /**
     * Example: the monthly plan with a taken, unused coupon gives 29.99 - 10.0 = 19.99, and the
     * %.2f formatting at the call sites hides any binary floating-point remainder. A used coupon
     * or no coupon leaves the list price.
     */
    private double getPrice() {
        double price;
        switch(this.vipType) {
            case "1":
                price = Double.parseDouble("29.99");
                break;
            case "12":
                price = Double.parseDouble("49.99");
                break;
            default:
                // Unknown plan codes get Double.MAX_VALUE; subtracting 10 from it leaves the value
                // unchanged in double arithmetic.
                price = Double.MAX_VALUE;
                break;
        }

        if (!VipHelper.hasCouponUsed() && VipHelper.hasTakeCoupon()) {
            price -= COUPON_VALUE;
        }

        return price;
    }

    private void initListener() {
        // The take listener is attached only when no coupon has been taken; otherwise the button
        // is just made unclickable, since initData already styled it as taken.
        if (!VipHelper.hasTakeCoupon()) {
            this.btnVipTicket.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Tracker.onClick(v);
                    VipActivity.this.onCouponToken();
                    // The flag is set before getPrice so the computed price already includes the
                    // discount for whichever plan is currently selected.
                    VipHelper.setTakeCoupon(true);
                    double price = VipActivity.this.getPrice();
                    if (!VipHelper.hasCouponUsed() && VipHelper.hasTakeCoupon()) {
                        VipActivity.this.purchaseTextView.setText("确认购买 ￥" + String.format("%.2f", price));
                    }

                }
            });
        } else {
            this.btnVipTicket.setClickable(false);
        }

        this.clOneYearContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                VipActivity.this.clOneYearContainer.setBackgroundResource(R.drawable.bg_price_red_pressed);
                VipActivity.this.clOneMonthContainer.setBackgroundResource(R.drawable.bg_price_gray_default);
                VipActivity.this.vipType = "12";
                // The full price is written first and then replaced by the discounted one when the
                // coupon applies.
                VipActivity.this.purchaseTextView.setText("确认购买 ￥" + strOneYearPrice);
                double price = VipActivity.this.getPrice();
                if (!VipHelper.hasCouponUsed() && VipHelper.hasTakeCoupon() && VipActivity.this.vipType == "12") {
                    VipActivity.this.purchaseTextView.setText("确认购买 ￥" + String.format("%.2f", price));
                }

            }
        });
        this.clOneMonthContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                VipActivity.this.clOneMonthContainer.setBackgroundResource(R.drawable.bg_price_red_pressed);
                VipActivity.this.clOneYearContainer.setBackgroundResource(R.drawable.bg_price_gray_default);
                VipActivity.this.vipType = "1";
                VipActivity.this.purchaseTextView.setText("确认购买 ￥" + strOneMonthOriPrice);
                double price = VipActivity.this.getPrice();
                if (!VipHelper.hasCouponUsed() && VipHelper.hasTakeCoupon() && VipActivity.this.vipType == "1") {
                    VipActivity.this.purchaseTextView.setText("确认购买 ￥" + String.format("%.2f", price));
                }

            }
        });
        ((RadioGroup)this.findViewById(R.id.rg_vip_pay_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Tracker.onCheckedChanged(group, checkedId);
                // Any checked id other than the WxManager radio button switches the channel to
                // AliManager.
                VipActivity.this.isWxPayType = checkedId == R.id.rb_pay_type_wx;
            }
        });
        this.purchaseTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                // Permanent VIPs are stopped here. A logged-in user goes straight to pay. A
                // logged-out user is sent to login, which continues to payment afterwards except
                // in one build flavor.
                if (UserManager.getInstance().isPermanentVip()) {
                    ToastUtils.showShort("您已经是永久会员，无须再购买。");
                } else {
                    if (UserManager.getInstance().isLogin()) {
                        MtaUtils.toTrackData(VipActivity.this, "vf_purchase", "vf_purchase", null, null);
                        VipActivity.this.pay();
                    } else {
                        if("vivo".equalsIgnoreCase(CommonConfig.getInstance().getFlavor())){
                            VipActivity.this.login(false);
                        }else{
                            VipActivity.this.login(true);
                        }
                    }
                }

            }
        });
        this.tvLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                MtaUtils.toTrackData(VipActivity.this, "vf_login_info", "vf_login_info", null, null);
                VipActivity.this.login(false);
            }
        });
        this.tvPurchaseInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.onClick(v);
                VipActivity.this.startActivity(new Intent(VipActivity.this, PurchaseDescriptionActivity.class));
            }
        });
    }

    private void onCouponToken() {
        this.btnVipTicket.setText("已领取");
        this.btnVipTicket.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_ccbfbf));
        this.btnVipTicket.setClickable(false);
    }

    /**
     * Handles only the close icon and the service text, the two views initData registers this
     * activity for; any other id returns without action.
     */
    public void onClick(View v) {
        Tracker.onClick(v);
        switch(v.getId()) {
            case R.id.iv_vip_close:
                this.finish();
                return;
            case R.id.tv_service:
                ChatManager.getInstance().contactCustomerService(this,true);
                break;
            default:
                return;
        }

    }

    private void pay() {
        // The price is recomputed at purchase time from the current plan and coupon state, not
        // read back from the button label.
        double price = this.getPrice();
        if (this.isWxPayType) {
            this.isWxPaying = true;
            WxManager.getInstance().pay(this, this.vipType, price, this.mPayCallBack, vipSource);
        } else {
            this.isWxPaying = false;
            AliManager.getInstance().pay(this, this.vipType, price, this.mPayCallBack, vipSource);
        }

    }

    /**
     * isPay is true when login was triggered by the purchase button; a successful login then
     * refreshes the login area and the price label and continues straight into pay, while error or
     * cancel do nothing.
     */
    private void login(boolean isPay) {
        if (UserManager.getInstance().isLogin()) {
            ToastUtils.showShort("您已登录！");
        } else {
            LogUtils.d("mActivity:" + this);
            UserManager.getInstance().getLoginDialog(this, new UserManager.Callback() {
                public void onSuccess() {
                    VipActivity.this.toLoginSuccess();
                    ToastUtils.showShort("登录成功！");
                    VipActivity.this.initPrice();
                    if (isPay) {
                        VipActivity.this.pay();
                    }

                }

                public void onError() {
                }

                public void onCancel() {
                }
            }).show();
        }

    }

    /**
     * Does nothing while logged out; a VIP gets the expiry text through handleLogin, and a non-VIP
     * has both login texts hidden.
     */
    private void toLoginSuccess() {
        if (UserManager.getInstance().isLogin()) {
            if (UserManager.getInstance().isVip()) {
                this.handleLogin();
            } else {
                this.tvLogin.setVisibility(View.GONE);
                this.tvLoginTitle.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Reuses tvLogin to show the VIP expiry, with the word for permanent in place of a date for
     * permanent VIPs, and blanks tvLoginTitle instead of hiding it.
     */
    private void handleLogin() {
        String vipTimeExpire = UserManager.getInstance().getVipTimeExpire();
        if (UserManager.getInstance().isPermanentVip()) {
            this.tvLogin.setText("VIP有效期至：永久");
        } else {
            this.tvLogin.setText("VIP有效期至：" + vipTimeExpire);
        }

        this.tvLoginTitle.setText("");
    }
}
