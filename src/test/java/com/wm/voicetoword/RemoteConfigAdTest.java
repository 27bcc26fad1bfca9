package com.wm.voicetoword;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wm.common.CommonConfig;
import com.wm.common.ad.AdManager;
import com.wm.common.ad.banner.Banner;
import com.wm.common.ad.banner.BannerAdapter;
import com.wm.common.ad.interstitial.Interstitial;
import com.wm.common.ad.interstitial.InterstitialAdapter;
import com.wm.common.ad.rewardvideo.RewardVideo;
import com.wm.common.ad.rewardvideo.RewardVideoAdapter;
import com.wm.common.bean.AdBean;
import com.wm.common.user.UserManager;
import com.wm.common.util.RemoteConfigUtil;
import com.wm.common.util.SPUtil;
import com.wm.standin.CloudStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The remote config that App loads at start, and the ad module's public calls that use it. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigAdTest {
    /** Banner slot 1 on gdt has no ad id (the network refuses it); slot 2 on ks serves. */
    private static final String CONFIG = "{\"code\":200,\"data\":{\"allAdConfig\":["
            + "{\"platMarketFlag\":\"official\",\"platFlag\":\"gdt\",\"adTypeFlag\":\"banner\",\"appId\":\"app\",\"adId\":\"\",\"adProbability\":100,\"adProbabilityBank\":0},"
            + "{\"platMarketFlag\":\"official\",\"platFlag\":\"ks\",\"adTypeFlag\":\"banner\",\"appId\":\"app\",\"adId\":\"ks_banner\",\"adProbability\":0,\"adProbabilityBank\":100}],"
            + "\"vipPrice\":{\"oneMonthPrice\":19.99,\"oneYearPrice\":39.99}}}";
    /** Interstitial and reward video: slot 1 on gdt has no ad id; slot 2 on ks serves. */
    private static final String FALLBACK = "{\"code\":200,\"data\":{\"allAdConfig\":["
            + entry("gdt", "interstitial", "", 100, 0) + "," + entry("ks", "interstitial", "ks_interstitial", 0, 100) + ","
            + entry("gdt", "rewardvideo", "", 100, 0) + "," + entry("ks", "rewardvideo", "ks_reward", 0, 100) + "]}}";
    /** Every ad type has only slot 1, on gdt without an ad id. */
    private static final String NO_SLOT_2 = "{\"code\":200,\"data\":{\"allAdConfig\":["
            + entry("gdt", "banner", "", 100, 0) + "," + entry("gdt", "interstitial", "", 100, 0) + ","
            + entry("gdt", "rewardvideo", "", 100, 0) + "]}}";

    /**
     * Builds one allAdConfig element. first and second fill adProbability and adProbabilityBank,
     * which the configs above set to 100/0 for slot 1 and 0/100 for slot 2; for example
     * entry("ks", "banner", "ks_banner", 0, 100) gives adProbability 0 and adProbabilityBank 100.
     */
    private static String entry(String platform, String type, String adId, int first, int second) {
        return "{\"platMarketFlag\":\"official\",\"platFlag\":\"" + platform + "\",\"adTypeFlag\":\"" + type
                + "\",\"appId\":\"app\",\"adId\":\"" + adId + "\",\"adProbability\":" + first + ",\"adProbabilityBank\":" + second + "}";
    }

    /** Idles the main looper until the config request has answered n times since App started. */
    private static void awaitAnswers(int n) throws InterruptedException {
        // Polls at most 200 times with 50 ms sleeps, about ten seconds, before failing. The count
        // covers every such broadcast since the application started, so n is cumulative: 1 is
        // App's own request, 2 is the first request a test makes, and 3 the next.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            long sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .filter(intent -> "com.wm.ad.splash.adlogic".equals(intent.getAction())).count();
            if (sent >= n) {
                return;
            }
            // The answer arrives off the main thread in real time, and idle runs only main-looper
            // work, so the loop has to wait between checks.
            Thread.sleep(50);
        }
        throw new AssertionError("no config answer " + n);
    }

    /** After the start's own request, asks a server that answers the given config for the remote config. */
    private static void loadTestConfig(String config) throws Exception {
        // Waiting for App's own answer first means the count of 2 below can only come from the
        // request made here.
        awaitAnswers(1);
        File file = File.createTempFile("config", ".json");
        Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
        CloudStandInServer server = new CloudStandInServer(file).start();
        String url = CommonConfig.getInstance().getRemoteConfigUrl();
        try {
            // Only the scheme, host and port change: the old URL's path is kept, so the same
            // endpoint is asked for on the new server.
            CommonConfig.getInstance().setRemoteConfigUrl(server.getBaseUrl() + Uri.parse(url).getPath());
            RemoteConfigUtil.getRemoteConfig();
            awaitAnswers(2);
        } finally {
            // The URL is restored and the server stopped even when the wait throws, so later
            // requests in the same test go back to Host.CLOUD.
            CommonConfig.getInstance().setRemoteConfigUrl(url);
            server.stop();
        }
    }

    @Test
    public void theAnswerFillsCommonConfig() throws Exception {
        loadTestConfig(CONFIG);
        // The stored raw JSON holds the slot 2 ad id, the prices come from vipPrice, both ad
        // entries are kept in order, and there is an ad manager for each platform named.
        assertTrue(SPUtil.getString(RemoteConfigUtil.REMOTE_CONFIG).contains("ks_banner"));
        assertEquals(39.99, CommonConfig.getInstance().getOneYearPrice(), 0);
        assertEquals(19.99, CommonConfig.getInstance().getOneMonthPrice(), 0);
        assertEquals(2, CommonConfig.getInstance().getAdBeans().size());
        AdBean second = CommonConfig.getInstance().getAdBeans().get(1);
        assertEquals("banner ks ks_banner", second.getType() + " " + second.getPlatform() + " " + second.getAdId());
        assertTrue(AdManager.adManagers.containsKey("gdt") && AdManager.adManagers.containsKey("ks"));
    }

    @Test
    public void anAnswerOtherThan200KeepsTheStoredConfig() throws Exception {
        loadTestConfig(CONFIG);
        String stored = SPUtil.getString(RemoteConfigUtil.REMOTE_CONFIG);
        // Host.CLOUD answers with code 500 until the finally block. That answer still counts as
        // answer 3, so the wait does not time out.
        Host.CLOUD.setRemoteConfigCode(500);
        try {
            RemoteConfigUtil.getRemoteConfig();
            awaitAnswers(3);
        } finally {
            Host.CLOUD.setRemoteConfigCode(200);
        }
        // After the refused answer, the stored JSON and the values already parsed from it stay as
        // they were.
        assertEquals(stored, SPUtil.getString(RemoteConfigUtil.REMOTE_CONFIG));
        assertEquals(39.99, CommonConfig.getInstance().getOneYearPrice(), 0);
        assertEquals(2, CommonConfig.getInstance().getAdBeans().size());
    }

    @Test
    public void aRefusedBannerFallsBackToSlot2EachTimeButNotForVip() throws Exception {
        loadTestConfig(CONFIG);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs twice, so the fallback has to happen on every show and not only the first time. The
        // caller sees only load and show; slot 1's refusal never reaches it.
        for (int i = 0; i < 2; i++) {
            RelativeLayout container = new RelativeLayout(activity);
            Events events = new Events();
            Banner.getInstance().showBanner(activity, "main_banner", container, events, "test");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("loaded show ", events.log.toString());
            assertEquals(1, container.getChildCount());
            // The ad view's first child is a label ending in the platform and ad id, which proves
            // slot 2 on ks served the ad.
            TextView label = (TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
            assertTrue(label.getText().toString().endsWith("ks ks_banner"));
        }
        Host.setVipTimeExpire("2099-01-01");
        try {
            RelativeLayout container = new RelativeLayout(activity);
            Banner.getInstance().showBanner(activity, "main_banner", container, new Events(), "test");
            // For a VIP the container is still empty even without idling, and no event is needed;
            // the finally block clears VIP with null.
            assertEquals(0, container.getChildCount());
        } finally {
            Host.setVipTimeExpire(null);
        }
    }

    @Test
    public void interstitialAndRewardVideoShowThroughTheConfig() throws Exception {
        // No test config is loaded: this uses the config Host.CLOUD gave at start.
        awaitAnswers(1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Events interstitial = new Events();
        Interstitial.getInstance().showInterstitial(activity, "main_interstitial", interstitial, "test");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The interstitial appears as an AlertDialog; its negative button closes it, which
        // completes the log with close.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("loaded show close ", interstitial.log.toString());

        Events reward = new Events();
        RewardVideo.getInstance().preloadRewardVideo(activity, "main_reward", reward, "test");
        RewardVideo.getInstance().showRewardVideo(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the reward-video dialog gives reward and then close, and the checks that
        // follow show that the reward does not make the user VIP.
        assertEquals("loaded show reward close ", reward.log.toString());
        assertFalse(UserManager.getInstance().isVip());
    }

    @Test
    public void aRefusedInterstitialOrRewardVideoFallsBackToSlot2EachTime() throws Exception {
        loadTestConfig(FALLBACK);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int i = 0; i < 2; i++) {
            Events interstitial = new Events();
            Interstitial.getInstance().showInterstitial(activity, "main_interstitial", interstitial, "test");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog's message names the platform and ad id that served, so the slot 2
            // fallback can be seen directly.
            assertEquals("ks ks_interstitial", shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("loaded show close ", interstitial.log.toString());

            Events reward = new Events();
            RewardVideo.getInstance().preloadRewardVideo(activity, "main_reward", reward, "test");
            // After preloading, only loaded is logged; showing then opens a dialog for the ks
            // reward slot.
            assertEquals("loaded ", reward.log.toString());
            RewardVideo.getInstance().showRewardVideo(activity);
            assertEquals("ks ks_reward", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    @Test
    public void withoutASlot2TheFirstErrorReachesTheCaller() throws Exception {
        loadTestConfig(NO_SLOT_2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Events banner = new Events();
        Events interstitial = new Events();
        Events reward = new Events();
        Banner.getInstance().showBanner(activity, "main_banner", new RelativeLayout(activity), banner, "test");
        Interstitial.getInstance().showInterstitial(activity, "main_interstitial", interstitial, "test");
        RewardVideo.getInstance().preloadRewardVideo(activity, "main_reward", reward, "test");
        shadowOf(Looper.getMainLooper()).idle();
        // With no slot 2, each of the three callers gets exactly one error and no other event.
        assertEquals("error error error ", banner.log + "" + interstitial.log + reward.log);
    }

    /** Records the events an ad caller is told. */
    private static class Events implements BannerAdapter.BannerListener,
            InterstitialAdapter.InterstitialListener, RewardVideoAdapter.RewardVideoListener {
        /**
         * Each callback appends its word and a space, so a log such as "loaded show close " is
         * checked in one comparison.
         */
        final StringBuilder log = new StringBuilder();

        public void onLoaded() {
            log.append("loaded ");
        }

        public void onShow() {
            log.append("show ");
        }

        public void onReward() {
            log.append("reward ");
        }

        /**
         * The platform and message are ignored; the tests check only that an error arrived.
         */
        public void onError(String platform, String msg) {
            log.append("error ");
        }

        public void onClick() {
            log.append("click ");
        }

        public void onClose() {
            log.append("close ");
        }
    }
}
