// Stand-in for the analytics SDK (com.google.analytics.tracking.android): the easy tracker that
// records a screen view when an activity starts and ends the session when the last one stops.
// Hits go through the shared tracker (ag) to the Android log under the tag "Analytics", and none
// is written while the app is opted out (s.b).
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class j {
    // The SDK reads the id from the app's resources; the app ships none, so the stand-in uses a
    // placeholder id.
    private static final String TRACKING_ID = "UA-00000000-0";

    private static j instance;

    private Context context;
    private ag tracker;
    private int activeActivities;

    private j() {
    }

    public static synchronized j a() {
        if (instance == null) {
            instance = new j();
        }
        return instance;
    }

    public static synchronized ag b() {
        final j easyTracker = a();
        if (easyTracker.tracker == null) {
            easyTracker.tracker = s.a(easyTracker.context).a(TRACKING_ID);
        }
        return easyTracker.tracker;
    }

    public void a(final Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    public void a(final Activity activity) {
        this.a((Context) activity);
        synchronized (j.class) {
            this.activeActivities++;
        }
        b().c(activity.getClass().getName());
    }

    public void b(final Activity activity) {
        synchronized (j.class) {
            if (this.activeActivities == 0) {
                return;
            }
            this.activeActivities--;
            if (this.activeActivities > 0) {
                return;
            }
        }
        b().send("session end: " + activity.getClass().getName());
    }
}
