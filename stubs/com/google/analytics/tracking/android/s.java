// Stand-in for the analytics SDK (com.google.analytics.tracking.android): the app-wide service
// that hands out trackers and holds the app's opt-out. No hit leaves the device.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class s {
    /**
     * Receives the app's current opt-out flag.
     */
    public interface a {
        void a(boolean optOut);
    }

    private static s instance;

    private final Map<String, ag> trackers = new HashMap<String, ag>();
    private volatile boolean appOptOut;

    private s() {
    }

    public static synchronized s a(final Context context) {
        if (instance == null) {
            instance = new s();
        }
        return instance;
    }

    /**
     * One tracker per tracking id.
     */
    public synchronized ag a(final String trackingId) {
        ag tracker = this.trackers.get(trackingId);
        if (tracker == null) {
            tracker = new ag(this);
            this.trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    /**
     * While opted out, no tracker records a hit.
     */
    public void b(final boolean optOut) {
        this.appOptOut = optOut;
    }

    public void a(final a listener) {
        listener.a(this.appOptOut);
    }

    boolean isAppOptOut() {
        return this.appOptOut;
    }
}
