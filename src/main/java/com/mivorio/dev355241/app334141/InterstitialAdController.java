/*
 * Decides whether an interstitial is shown, using one private SharedPreferences file that holds an
 * expiry time and a countdown of eligible events. Subclasses supply the load, readiness and
 * dismissal hooks. tryShow returns early when there is no activity, no loaded ad, or the expiry
 * has not passed. Otherwise it counts the event down and shows the ad when the count reaches zero.
 */
package com.mivorio.dev355241.app334141;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public abstract class InterstitialAdController {

  boolean enabled = true;

  protected abstract boolean loadAd(Activity activity);

  protected abstract boolean hasAdLoaded();

  protected abstract void onDismissed();

  public final boolean tryShow(Activity activity) {
    if (activity == null || !hasAdLoaded())
      return false;

    long expiration = activity.getSharedPreferences("com.mivorio.dev355241.app334141.interstitial", Context.MODE_PRIVATE).getLong("interstitialAdExpiration", -1);
    boolean canShowAd = (System.currentTimeMillis()) > expiration;
    if (!canShowAd)
      return false;

    SharedPreferences sharedPrefs = activity.getSharedPreferences("com.mivorio.dev355241.app334141.interstitial", Context.MODE_PRIVATE);
    int eventCount = 0;
    if (sharedPrefs != null) {
      eventCount = sharedPrefs.getInt("interstitialAdEventCount", -1);
      // A missing count starts a new countdown of 2 to 4, which is then decremented on the same
      // call. Example: a reset to 3 goes to 2, 1 and 0 over three calls, and the fourth call shows
      // the ad.
      if (eventCount == -1) {
        eventCount = randomizeEventCount(activity);
      }
    }

    boolean showAd = false;
    if (eventCount > 0) {
      eventCount--;
      saveEventCount(activity, eventCount);
    }
    else {
      showAd = true;
    }

    // showAd stays true whatever loadAd returns. The cooldown is written and the countdown is
    // reset after the loadAd call.
    if (showAd) {
      loadAd(activity);
      SharedPreferences.Editor prefsEditor = activity.getSharedPreferences("com.mivorio.dev355241.app334141.interstitial", Context.MODE_PRIVATE).edit();

      // Show interstitial no more than once per 20 minutes
      long newExpiration = System.currentTimeMillis() + 1200000;
      prefsEditor.putLong("interstitialAdExpiration", newExpiration);
      prefsEditor.commit();

      // Reset event count
      randomizeEventCount(activity);
    }

    return showAd;
  }

  private static int randomizeEventCount(Activity activity) {
        Random random = new Random();
        // nextInt(3) yields 0 to 2, so new counts run from 2 to 4.
        int resetCount = 2 + random.nextInt(3);
        saveEventCount(activity, resetCount);
        return resetCount;
    }

  private static void saveEventCount(Activity activity, int eventCount) {
    SharedPreferences.Editor prefsEditor = activity.getSharedPreferences("com.mivorio.dev355241.app334141.interstitial", Context.MODE_PRIVATE).edit();
    prefsEditor.putInt("interstitialAdEventCount", eventCount);
    prefsEditor.commit();
  }
}
