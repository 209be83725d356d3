/*
 * Drives the ad SDK's plugin wrappers under Robolectric through two starts of the game. The first
 * start points PluginDownloader at a PluginUpdateServer, publishes a build, calls init3 and polls
 * until PluginManager's map holds a plugin. Each ad wrapper is then built with the shared AdParams
 * and taken through the calls it offers, with every listener call sent to standard output through
 * p. AdTestSupport.reset runs before a second init3 that is given a URL. The log lines under the
 * AdService and AdPlugin tags, together with PluginInterfaceImpl.REPORTS, show what each side was
 * told.
 */
package com.galbetec.plugin;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.galbetec.AdTestSupport;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.adloadsdk.manager.PluginDownloader;
import com.vivo.adloadsdk.manager.PluginManager;
import com.vivo.adloadsdk.server.PluginUpdateServer;
import com.vivo.mobilead.adinterface.PluginInterfaceImpl;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.media.CustomMediaListener;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAdListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAdListener;
import com.vivo.mobilead.unified.splash.pro.ProVivoSplashAdListener;
import com.vivo.mobilead.unified.vnative.ProVivoNativeAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Plays the game's part: init through AdInitHelper.init3 (the plugin update check runs against
 * the stand-in update server), then each of the nine ad kinds created, loaded, shown, priced,
 * told win and loss and destroyed. Every listener call is printed. Then the next start of the game:
 * init3 in plugin mode with the plugin the update check installed.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPluginExample {

    /**
     * Every listener and status line goes through here to standard output, so the run's output is
     * the record of callbacks.
     */
    private static void p(String s) {
        System.out.println(s);
    }

    /**
     * Prints only the simple class name of a delivered view, so the output names the view type
     * without an identity hash.
     */
    private static String v(View view) {
        return view.getClass().getSimpleName();
    }

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginUpdateServer server = new PluginUpdateServer();
        // The static field is set before init3, so the update check that init starts talks to this
        // server.
        PluginDownloader.updateServer = server.url();
        server.publish(7, 3, "push-7", "ad plugin build 7".getBytes(StandardCharsets.UTF_8), 3600_000L);

        VAdConfig config = new VAdConfig.Builder().setMediaId("media-42").build();
        // The empty third argument here, against a URL in the second init3, is the only argument
        // besides the callback that differs between the two starts; both callbacks only print.
        AdInitHelper.getInstance().init3(app, config, "", true, new VInitCallback() {
            public void suceess() { p("init suceess"); }
            public void failed(VivoAdError error) { p("init failed " + error); }
        });
        // Polls up to 100 times, 50 ms apart (about 5 seconds), until PluginManager's map has an
        // entry; if none arrives, the line below still prints, with an empty key set.
        for (int i = 0; i < 100 && PluginManager.getInstance().getPluginMap().isEmpty(); i++) {
            Thread.sleep(50);
        }
        p("update server checks=" + server.checks() + " downloads=" + server.downloads()
                + " installed=" + PluginManager.getInstance().getPluginMap().keySet());
        // Holds the list's monitor while its toString walks it, so another thread that adds under
        // the same lock cannot change it mid-print.
        synchronized (PluginInterfaceImpl.REPORTS) {
            p("reports " + PluginInterfaceImpl.REPORTS);
        }

        // One AdParams serves every wrapper that takes it; its floor price of 250 sits above the
        // 200 that each loss notification reports.
        AdParams params = new AdParams.Builder("pos-1001").setFloorPrice(250).build();
        // The interstitial and the reward video share this media listener, so its lines do not say
        // which ad they came from.
        CustomMediaListener media = new CustomMediaListener();
        media.setListener(new com.vivo.mobilead.unified.base.callback.MediaListener() {
            public void onVideoStart() { p("  media onVideoStart"); }
            public void onVideoPause() { p("  media onVideoPause"); }
            public void onVideoPlay() { p("  media onVideoPlay"); }
            public void onVideoCompletion() { p("  media onVideoCompletion"); }
            public void onVideoError(VivoAdError error) { p("  media onVideoError " + error); }
            public void onVideoCached() { p("  media onVideoCached"); }
        });

        p("banner:");
        BannerAdProxy banner = new BannerAdProxy(activity, params, new UnifiedVivoBannerAdListener() {
            public void onAdReady(View adView) { p("  banner onAdReady " + v(adView)); }
            public void onAdFailed(VivoAdError error) { p("  banner onAdFailed " + error); }
        });
        banner.loadAd();
        // Unlike splash, the banner gets no price or notification calls; it goes from loadAd
        // straight to destroy.
        banner.destroy();

        p("splash:");
        SplashAdWrapper splash = new SplashAdWrapper(activity, new UnifiedVivoSplashAdListener() {
            public void onAdReady(View adView) { p("  splash onAdReady " + v(adView)); }
            public void onAdFailed(VivoAdError error) { p("  splash onAdFailed " + error); }
        }, params);
        splash.loadAd();
        p("  price=" + splash.getPrice() + " level=" + splash.getPriceLevel());
        // The win notice hands back the price the ad itself just reported.
        splash.sendWinNotification(splash.getPrice());
        // The 200 is below the floor of 250; the 1, the 3 and the token are passed as they stand.
        splash.sendLossNotification(200, 1, 3, "token-s");
        splash.destroy();

        p("pro splash:");
        ProSplashAdProxy proSplash = new ProSplashAdProxy();
        // This proxy is built empty and gets its activity, listener and params through
        // createPlugin, so that call has to come before loadAd.
        proSplash.createPlugin(activity, new ProVivoSplashAdListener() {
            public void onAdReady(View adView) { p("  pro splash onAdReady " + v(adView)); }
            public void onAdFailed(VivoAdError error) { p("  pro splash onAdFailed " + error); }
        }, params);
        proSplash.loadAd();
        proSplash.destroy();

        p("interstitial:");
        InterstitialAdWrapper inter = new InterstitialAdWrapper(activity, params, new UnifiedVivoInterstitialAdListener() {
            public void onAdReady() { p("  interstitial onAdReady"); }
            public void onAdShow() { p("  interstitial onAdShow"); }
            public void onAdFailed(VivoAdError error) { p("  interstitial onAdFailed " + error); }
        });
        // Set before loadAd, so the media listener is in place for every video event of both load
        // and show.
        inter.setMediaListener(media);
        inter.loadAd();
        inter.showAd();
        // After the plain load and show, the same object also goes through the video load and
        // show.
        inter.loadVideoAd();
        inter.showVideoAd(activity);
        p("  price=" + inter.getPrice() + " level=" + inter.getPriceLevel());
        inter.sendWinNotification(inter.getPrice());
        inter.sendLossNotification(200, 1, 3, "token-i");

        p("reward video:");
        RewardVideoAdWrapper reward = new RewardVideoAdWrapper(activity, params, new UnifiedVivoRewardVideoAdListener() {
            public void onAdReady() { p("  reward onAdReady"); }
            public void onAdShow() { p("  reward onAdShow"); }
            public void onAdFailed(VivoAdError error) { p("  reward onAdFailed " + error); }
        });
        reward.setMediaListener(media);
        reward.loadAd();
        reward.showAd(activity);
        p("  price=" + reward.getPrice() + " level=" + reward.getPriceLevel());
        reward.sendWinNotification(reward.getPrice());
        reward.sendLossNotification(200, 1, 3, "token-r");
        reward.destroy();

        p("native:");
        // Native ads take their own NativeAdParams, with another position id and an ad count of 2,
        // and report titles rather than a view.
        new NativeAdWrapper(activity, new NativeAdParams.Builder("pos-2002").setAdCount(2).build(), new NativeAdListener() {
            public void onADLoaded(List<String> adTitles) { p("  native onADLoaded " + adTitles); }
            public void onNoAD(VivoAdError error) { p("  native onNoAD " + error); }
        }).loadAd();

        p("native express:");
        new NativeExpressAdWrapper(activity, params, new UnifiedVivoNativeExpressAdListener() {
            public void onAdReady(View adView) { p("  native express onAdReady " + v(adView)); }
            public void onAdFailed(VivoAdError error) { p("  native express onAdFailed " + error); }
        }).loadAd();

        p("pro native:");
        // Built with an empty position id rather than pos-1001; the output shows how the wrapper
        // answers that.
        new ProNativeAdProxy(activity, new AdParams.Builder("").build(), new ProVivoNativeAdListener() {
            public void onAdReady(View adView) { p("  pro native onAdReady " + v(adView)); }
            public void onAdFailed(VivoAdError error) { p("  pro native onAdFailed " + error); }
        }).loadAd();

        p("float icon:");
        FloatIconAdProxy icon = new FloatIconAdProxy(activity, params, new UnifiedVivoFloatIconAdListener() {
            public void onAdReady() { p("  float icon onAdReady"); }
            public void onAdShow() { p("  float icon onAdShow"); }
            public void onAdFailed(VivoAdError error) { p("  float icon onAdFailed " + error); }
        });
        // showAd runs before any loadAd, so it meets an icon with nothing loaded; showAdAtPosition
        // then follows the load with 40 and 300.
        icon.showAd(activity);
        icon.loadAd();
        icon.showAdAtPosition(activity, 40, 300);
        icon.destroy();
        p("what the ad service was told:");
        // ShadowLog keeps the android.util.Log lines; only those under the AdService tag are
        // printed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdService")) {
            p("  " + item.msg);
        }

        // The next start of the game: a fresh process finds the plugin installed above.
        AdTestSupport.reset();
        // The update server is set again after the reset, so the second init3 finds the same
        // server as the first.
        PluginDownloader.updateServer = server.url();
        AdInitHelper.getInstance().init3(app, config, "http://localhost/ad-test", true, new VInitCallback() {
            // isPluginEnabled is read inside the success callback, once init has finished.
            public void suceess() { p("plugin mode init suceess, plugin enabled=" + com.galbetec.PluginManager.isPluginEnabled()); }
            public void failed(VivoAdError error) { p("plugin mode init failed " + error); }
        });
        p("what the plugin was told:");
        // Prints the lines under the AdPlugin tag, kept apart from the AdService lines printed
        // above.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdPlugin")) {
            p("  " + item.msg);
        }
        // Printed again after the second start, under the same lock as before.
        synchronized (PluginInterfaceImpl.REPORTS) {
            p("reports " + PluginInterfaceImpl.REPORTS);
        }
        // The server stays up until here because the second start's update check uses it as well.
        server.stop();
    }
}
