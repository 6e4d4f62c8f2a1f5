// Stand-in for the analytics SDK (com.google.analytics.tracking.android): the dispatcher that
// sends stored hits. The trackers of this stand-in write each hit to the log as it is recorded,
// so nothing is ever left waiting for a dispatch.
package com.google.analytics.tracking.android;

public class o {
    private static o instance;

    private int dispatchPeriod = 1800;

    private o() {
    }

    public static synchronized o a() {
        if (instance == null) {
            instance = new o();
        }
        return instance;
    }

    /**
     * Seconds between automatic dispatches.
     */
    public void a(final int dispatchPeriod) {
        this.dispatchPeriod = dispatchPeriod;
    }

    /**
     * Dispatches now; hits are already in the log, so there is nothing to send.
     */
    public void c() {
    }
}
