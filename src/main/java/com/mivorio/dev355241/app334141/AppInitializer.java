package com.mivorio.dev355241.app334141;

import android.app.Activity;

final class AppInitializer {
    /**
     * Applies the stored analytics choice to the opt-out. Each screen calls it when created, and the
     * preferences screen when it is left, so the screens already open follow a changed choice.
     */
    static void initialize(Activity activity) {
        boolean optOut = !Analytics.isAnalyticsEnabled(activity);
        com.google.analytics.tracking.android.s.a(activity).b(optOut);
        AnalyticsTracker.getInstance().setOptOut(optOut);
    }
}
