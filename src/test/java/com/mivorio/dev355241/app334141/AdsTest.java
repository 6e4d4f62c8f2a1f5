/*
 * Checks with Robolectric that each listed screen starts with nothing but its own content in
 * contentLayout and finishes on back. It then drives InterstitialAdController through its
 * countdown and expiry, both read back from the shared preferences the controller writes. Each
 * step of that test depends on the calls before it, so their order matters.
 */
package com.mivorio.dev355241.app334141;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Ads: no ad view while AdFlags is off; the interstitial's countdown and expiry. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void screensRunWithNoAdView() throws Exception {
        String[] screens = {"MivorioDashboardActivity", "Custompage156197", "Custompage156380", "Custompage156468",
                "Custompage156887", "Custompage158396", "Custompage160967", "Html18601", "Flickr4084"};
        for (String name : screens) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName("com.mivorio.dev355241.app334141." + name).asSubclass(Activity.class)).setup();
            Activity screen = controller.get();
            // A count of one means no ad view was added beside the screen's content.
            assertEquals(name, 1, ((ViewGroup) screen.findViewById(R.id.contentLayout)).getChildCount());
            screen.onBackPressed();
            assertTrue(name, screen.isFinishing());
            controller.pause().stop().destroy();
        }
    }

    static final class LoadedAd extends InterstitialAdController {
        int shown;
        /**
         * Counts each load and reports success, so shown tells how many times the controller went
         * on to show an ad.
         */
        protected boolean loadAd(Activity activity) { return ++shown > 0; }
        protected boolean hasAdLoaded() { return true; }
        protected void onDismissed() { }
    }

    @Test
    public void interstitialCountsDownThenWaitsTwentyMinutes() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SharedPreferences prefs = activity.getSharedPreferences("com.mivorio.dev355241.app334141.interstitial", 0);
        LoadedAd ad = new LoadedAd();
        // The first offer draws a countdown of 2 to 4 and uses up one step.
        assertFalse(ad.tryShow(activity));
        int left = prefs.getInt("interstitialAdEventCount", -1);
        // The stored count is one less than the drawn 2 to 4 because the first offer used a step;
        // a draw of 3 leaves 2, and two more offers return false.
        assertTrue(String.valueOf(left), left >= 1 && left <= 3);
        for (int i = 0; i < left; i++) assertFalse(ad.tryShow(activity));

        // Reading the clock before and after the call bounds the expiry to 1200000 ms, 20 minutes,
        // after it.
        long before = System.currentTimeMillis();
        assertTrue(ad.tryShow(activity));
        assertEquals(1, ad.shown);
        long expiry = prefs.getLong("interstitialAdExpiration", 0);
        assertTrue(expiry >= before + 1200000 && expiry <= System.currentTimeMillis() + 1200000);
        left = prefs.getInt("interstitialAdEventCount", -1);
        // Showing draws a fresh countdown and stores it whole, with no step used.
        assertTrue(String.valueOf(left), left >= 2 && left <= 4);

        // Within the 20 minutes nothing shows and the countdown stays; after them it runs again.
        prefs.edit().putInt("interstitialAdEventCount", 0).commit();
        // With the count at zero, only the unexpired time holds the ad back.
        assertFalse(ad.tryShow(activity));
        assertEquals(0, prefs.getInt("interstitialAdEventCount", -1));
        // An expiry one millisecond in the past lets the zero count show at once.
        prefs.edit().putLong("interstitialAdExpiration", System.currentTimeMillis() - 1).commit();
        assertTrue(ad.tryShow(activity));
        assertEquals(2, ad.shown);
    }
}
