// Stand-in for the analytics SDK (com.google.analytics.tracking.android): a tracker. Each hit is
// written as one line to the Android log under the tag "Analytics" instead of being sent, and
// nothing is written while the app is opted out (s.b).
package com.google.analytics.tracking.android;

import android.util.Log;

public class ag {
    static final String TAG = "Analytics";

    private final s service;
    private boolean anonymizeIp;
    private String appVersion;

    ag(final s service) {
        this.service = service;
    }

    public void c(final String page) {
        this.send("screen view: " + page);
    }

    public void a(final String category, final String action, final String label, final Long value) {
        this.send("event: " + category + " / " + action + " / " + label + " / " + value);
    }

    public void a(final boolean anonymizeIp) {
        this.anonymizeIp = anonymizeIp;
    }

    public void b(final String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Records an uncaught exception (used by l).
     */
    void sendException(final String description, final boolean fatal) {
        this.send("exception: " + description + (fatal ? " (fatal)" : ""));
    }

    void send(final String hit) {
        if (!this.service.isAppOptOut()) {
            Log.i(TAG, hit);
        }
    }
}
