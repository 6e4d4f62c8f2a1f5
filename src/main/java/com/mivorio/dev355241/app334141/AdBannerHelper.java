package com.mivorio.dev355241.app334141;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The screens' one entry point for ads. Lifecycle events reach the ad networks through
 * AdFallbackManager; while AdFlags.isEnabled() is false no banner is added and nothing shows.
 */
public final class AdBannerHelper {
    private static final InterstitialAdController interstitial = new DisabledInterstitialAd();

    /**
     * The activity given to startAds, kept so that stopAds can pass it on; null once stopped.
     */
    private static Activity startedActivity;

    public static void setupBanner(Activity activity, LinearLayout holder,
                                   AdController.AdCallback slide, boolean suppressAdMob) {
        AdFallbackManager.onActivityCreate(activity);
        if (AdFlags.isEnabled()) {
            new StartAppBannerPanel("", "").show(activity, holder, slide);
        }
    }

    public static void startAds(Activity activity) {
        startedActivity = activity;
        AdFallbackManager.onActivityStart(activity);
    }

    public static void stopAds() {
        AdFallbackManager.onActivityStop(startedActivity);
        startedActivity = null;
    }

    /**
     * No banner keeps a refresh timer, so there is nothing to pause; the same holds for the banner
     * calls below.
     */
    public static void pauseAds() {
    }

    public static void pauseBanner(Activity activity) {
    }

    public static void resumeBanner(Activity activity) {
    }

    public static void destroyBanner(Activity activity) {
    }

    /**
     * Offers the back press to the interstitial; true if it showed one. The screens go on with
     * their default back handling either way.
     */
    public static boolean handleBackPressed(Activity activity) {
        return interstitial.tryShow(activity);
    }
}
