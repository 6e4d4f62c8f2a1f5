package com.mivorio.dev355241.app334141;

import android.content.Context;

public final class AnalyticsTracker {
    private static boolean trackingEnabled;

    static {
        AnalyticsTracker.trackingEnabled = false;
    }

    private Context appContext;
    private com.google.analytics.tracking.android.s tracker;
    private com.google.analytics.tracking.android.ag googleTracker;

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public final void start(final Context context) {
        // Captured before appContext is set, so the listener and crash handler are installed only
        // on the first start that gets a tracker.
        boolean b = this.appContext == null;
        // trackingEnabled is set false at load, so with the shown code this block never runs and
        // tracker stays null.
        if (context != null && AnalyticsTracker.trackingEnabled) {
            this.appContext = context.getApplicationContext();
            this.tracker = com.google.analytics.tracking.android.s.a(context);
            this.googleTracker = this.tracker.a("UA-00000000-0");
            this.googleTracker.a(true);
            this.googleTracker.b("4.0.9");
        }
        if (b && this.googleTracker != null) {
            this.addOptOutListener(new com.google.analytics.tracking.android.s.a() {
                @Override
                public final void a(final boolean b) {
                    Analytics.setAnalyticsEnabled(AnalyticsTracker.this.appContext, !b);
                }
            });
            // Runs at most once per process because appContext is non-null afterwards.
            com.google.analytics.tracking.android.o.a().a(300);
            // The previous default handler is passed along so it keeps receiving uncaught
            // exceptions.
            Thread.setDefaultUncaughtExceptionHandler(new com.google.analytics.tracking.android.l(this.googleTracker,
                    com.google.analytics.tracking.android.o.a(),
                    Thread.getDefaultUncaughtExceptionHandler(),
                    this.appContext));
        }
    }

    /**
     * Quietly does nothing until start has created a tracker.
     */
    public final void setOptOut(final boolean optOut) {
        if (this.tracker != null) {
            this.tracker.b(optOut);
        }
    }

    public final void addOptOutListener(final com.google.analytics.tracking.android.s.a a) {
        if (this.tracker != null) {
            this.tracker.a(a);
        }
    }

    public final void trackPage(final String s) {
        if (this.googleTracker != null && AnalyticsTracker.trackingEnabled) {
            this.googleTracker.c(s);
        }
    }

    public final void trackEmptyEvent() {
        this.trackEventWithCategory("", "", "", 0L);
    }

    /**
     * A null label is replaced with the package name; nothing is sent until start has set up a
     * tracker.
     */
    public final void trackEventWithCategory(final String s, final String s2, String s3, final Long n) {
        if (this.googleTracker != null && AnalyticsTracker.trackingEnabled) {
            if (s3 == null) {
                s3 = "com.mivorio.dev355241.app334141";
            }
            this.googleTracker.a(s, s2, s3, n);
        }
    }

    /**
     * The holder class is loaded on first getInstance, giving lazy, thread-safe creation.
     */
    private static final class InstanceHolder {
        public static final AnalyticsTracker INSTANCE;

        static {
            INSTANCE = new AnalyticsTracker();
        }
    }
}
