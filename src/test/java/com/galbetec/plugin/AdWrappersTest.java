/*
 * Runs every ad wrapper through load, show, price, win/loss and destroy calls, and checks one
 * recorded log against a fixed expectation. Each listener is a recorder from AdTestSupport.rec
 * that appends its calls to the shared log, and play itself appends the price lines. The AdService
 * lines for win and loss notices are added last. The same play and the same expectation are used
 * twice: once on the local path, and once after a plugin is loaded, where nine wrapper creations
 * and no VADLog output are also required.
 */
package com.galbetec.plugin;

import static com.galbetec.AdTestSupport.rec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galbetec.AdTestSupport;
import com.galbetec.PluginManager;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAdListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAdListener;
import com.vivo.mobilead.unified.splash.pro.ProVivoSplashAdListener;
import com.vivo.mobilead.unified.vnative.ProVivoNativeAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdWrappersTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Called before each test, so both tests start from AdTestSupport's reset state whatever
        // ran before.
        AdTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Every wrapper through its whole life; returns the listener calls, prices and what the ad service was told. */
    private List<String> play() {
        List<String> log = new ArrayList<>();
        // Floor price 350 is what each loaded wrapper later reports as its price ("splash 350
        // L3"), while the splash reports -1 before it is loaded.
        AdParams params = new AdParams.Builder("pos-1").setFloorPrice(350).build();
        MediaListener media = rec(MediaListener.class, log);

        // The second loadAd after destroy adds nothing: EXPECTED holds a single banner
        // onAdReady(View) before the first splash price line.
        BannerAdProxy banner = new BannerAdProxy(activity, params, rec(UnifiedVivoBannerAdListener.class, log));
        banner.loadAd();
        banner.destroy();
        banner.loadAd();
        SplashAdWrapper splash = new SplashAdWrapper(activity, rec(UnifiedVivoSplashAdListener.class, log), params);
        log.add("splash " + splash.getPrice());
        splash.loadAd();
        log.add("splash " + splash.getPrice() + " " + splash.getPriceLevel());
        splash.sendWinNotification(360);
        splash.sendLossNotification(300, 2, 7, "t1");
        splash.destroy();
        ProSplashAdProxy proSplash = new ProSplashAdProxy();
        proSplash.createPlugin(activity, rec(ProVivoSplashAdListener.class, log), params);
        proSplash.loadAd();
        proSplash.destroy();
        InterstitialAdWrapper inter = new InterstitialAdWrapper(activity, params, rec(UnifiedVivoInterstitialAdListener.class, log));
        // The media listener writes to the same log, so the interstitial's load and two show calls
        // together log onAdReady(), onVideoCached(), onAdShow() twice and onVideoStart().
        inter.setMediaListener(media);
        inter.loadVideoAd();
        inter.showAd();
        inter.showVideoAd(activity);
        log.add("inter " + inter.getPrice() + " " + inter.getPriceLevel());
        inter.sendWinNotification(370);
        inter.sendLossNotification(300, 1, 2, "t2");
        RewardVideoAdWrapper reward = new RewardVideoAdWrapper(activity, params, rec(UnifiedVivoRewardVideoAdListener.class, log));
        reward.setMediaListener(media);
        reward.loadAd();
        reward.showAd(activity);
        log.add("reward " + reward.getPrice() + " " + reward.getPriceLevel());
        reward.sendWinNotification(380);
        reward.sendLossNotification(300, 3, 4, "t3");
        reward.destroy();
        // Ad count 2 yields two ads in one onADLoaded call, listed as pos-2#1 and pos-2#2.
        new NativeAdWrapper(activity, new NativeAdParams.Builder("pos-2").setAdCount(2).build(), rec(NativeAdListener.class, log)).loadAd();
        new NativeExpressAdWrapper(activity, params, rec(UnifiedVivoNativeExpressAdListener.class, log)).loadAd();
        // The empty position id makes this load end in onAdFailed with code 402112 and the message
        // "positionId is empty".
        new ProNativeAdProxy(activity, new AdParams.Builder("").build(), rec(ProVivoNativeAdListener.class, log)).loadAd();
        FloatIconAdProxy icon = new FloatIconAdProxy(activity, params, rec(UnifiedVivoFloatIconAdListener.class, log));
        icon.loadAd();
        icon.showAdAtPosition(activity, 10, 20);
        // After destroy, showAd logs nothing; the icon's entries are onAdReady() and onAdShow()
        // only.
        icon.destroy();
        icon.showAd(activity);
        // Only AdService lines containing " win " or " loss " are kept. The splash, interstitial
        // and reward wrappers are the only ones sent notices here, so six such lines close the log
        // in call order.
        log.addAll(ShadowLog.getLogsForTag("AdService").stream().filter(i -> i.msg.contains(" win ") || i.msg.contains(" loss "))
                .map(i -> i.msg).collect(Collectors.toList()));
        return log;
    }

    private static final String EXPECTED = "[onAdReady(View), splash -1, onAdReady(View), splash 350 L3, onAdReady(View),"
            + " onAdReady(), onVideoCached(), onAdShow(), onAdShow(), onVideoStart(),"
            + " inter 350 L3, onAdReady(), onAdShow(), onVideoStart(), reward 350 L3, onADLoaded([pos-2#1, pos-2#2]), onAdReady(View),"
            + " onAdFailed(VivoAdError{code=402112, msg='positionId is empty'}), onAdReady(), onAdShow(),"
            + " UnifiedVivoSplashAdPlugin win 360, UnifiedVivoSplashAdPlugin loss 300 reason 2 adn 7 token t1,"
            + " UnifiedVivoInterstitialAdPlugin win 370, UnifiedVivoInterstitialAdPlugin loss 300 reason 1 adn 2 token t2,"
            + " UnifiedVivoRewardVideoAdPlugin win 380, UnifiedVivoRewardVideoAdPlugin loss 300 reason 3 adn 4 token t3]";

    @Test
    public void localPath() {
        assertEquals(EXPECTED, play().toString());
    }

    @Test
    public void pluginPathDrivesTheLoadedClassesTheSameWay() throws Exception {
        // Loads a plugin through AdTestSupport before play, and PluginManager must then report it
        // enabled.
        AdTestSupport.loadPlugin(RuntimeEnvironment.getApplication(), 3);
        assertTrue(PluginManager.isPluginEnabled());
        assertEquals(EXPECTED, play().toString());
        // play builds nine wrappers, and exactly nine log lines ending in "create finish" are
        // expected across all tags.
        long created = ShadowLog.getLogs().stream().filter(i -> i.msg.endsWith("create finish")).count();
        assertEquals(9, created);
        // The VADLog tag must stay empty on the plugin path.
        assertEquals("[]", ShadowLog.getLogsForTag("VADLog").toString());
    }
}
