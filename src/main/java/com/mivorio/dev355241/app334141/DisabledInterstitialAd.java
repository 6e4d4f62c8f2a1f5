/*
 * Controller whose hasAdLoaded always returns false, so tryShow returns false at its first check.
 */
package com.mivorio.dev355241.app334141;

import android.app.Activity;

public final class DisabledInterstitialAd extends InterstitialAdController {
  protected final boolean loadAd(Activity activity) {
    return false;
  }

  protected final boolean hasAdLoaded() {
    return false;
  }

  protected final void onDismissed() {
  }
}
