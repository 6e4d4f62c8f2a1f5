/*
 * Lazily created single instance that wraps the analytics library for the custom back end. start
 * builds the library objects from the application context when trackingEnabled allows. On its
 * first successful run it also registers an opt-out listener that mirrors into preferences and
 * replaces the default uncaught-exception handler. The other methods do nothing while their
 * library object is null, and the page and event calls also need trackingEnabled.
 */
package com.mivorio.dev355241.app334141;

import android.content.Context;

public final class AnalyticsTracker {
    private static boolean trackingEnabled;

    static {
        AnalyticsTracker.trackingEnabled = false;
    }

    private Context appContext;
    private com.google.analytics.tracking.android.s analytics;
    private com.google.analytics.tracking.android.ag googleTracker;

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public final void start(final Context context) {
        // Read before appContext is assigned; since appContext and googleTracker are set together,
        // the listener and handler are installed at most once, on the call that first sets them.
        boolean firstStart = this.appContext == null;
        // trackingEnabled is set false at load, so this block never runs and analytics
        // stays null.
        if (context != null && AnalyticsTracker.trackingEnabled) {
            this.appContext = context.getApplicationContext();
            this.analytics = com.google.analytics.tracking.android.s.a(context);
            this.googleTracker = this.analytics.a("UA-00000000-0");
            this.googleTracker.a(true);
            this.googleTracker.b("4.0.9");
        }
        if (firstStart && this.googleTracker != null) {
            this.addOptOutListener(new com.google.analytics.tracking.android.s.a() {
                @Override
                public final void a(final boolean optOut) {
                    Analytics.setAnalyticsEnabled(AnalyticsTracker.this.appContext, !optOut);
                }
            });
            com.google.analytics.tracking.android.o.a().a(300);
            // The previous default handler is handed to the replacement along with the tracker and
            // the application context.
            Thread.setDefaultUncaughtExceptionHandler(new com.google.analytics.tracking.android.l(this.googleTracker,
                    com.google.analytics.tracking.android.o.a(),
                    Thread.getDefaultUncaughtExceptionHandler(),
                    this.appContext));
        }
    }

    public final void setOptOut(final boolean optOut) {
        if (this.analytics != null) {
            this.analytics.b(optOut);
        }
    }

    public final void addOptOutListener(final com.google.analytics.tracking.android.s.a listener) {
        if (this.analytics != null) {
            this.analytics.a(listener);
        }
    }

    public final void trackPage(final String page) {
        if (this.googleTracker != null && AnalyticsTracker.trackingEnabled) {
            this.googleTracker.c(page);
        }
    }

    public final void trackEmptyEvent() {
        this.trackEventWithCategory("", "", "", 0L);
    }

    public final void trackEventWithCategory(final String category, final String action, String label, final Long value) {
        if (this.googleTracker != null && AnalyticsTracker.trackingEnabled) {
            // A null label becomes the package name; trackEmptyEvent passes an empty string, not
            // null, so its label stays empty.
            if (label == null) {
                label = "com.mivorio.dev355241.app334141";
            }
            this.googleTracker.a(category, action, label, value);
        }
    }

    /**
     * INSTANCE is built when this holder class is first initialized, which happens on the first
     * getInstance call.
     */
    private static final class InstanceHolder {
        public static final AnalyticsTracker INSTANCE;

        static {
            INSTANCE = new AnalyticsTracker();
        }
    }
}
