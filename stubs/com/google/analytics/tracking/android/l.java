// Stand-in for the analytics SDK (com.google.analytics.tracking.android): the crash reporter
// installed as the default uncaught-exception handler. It records the crash through its tracker
// and then hands the exception to the handler that was installed before it.
package com.google.analytics.tracking.android;

import android.content.Context;

public class l implements Thread.UncaughtExceptionHandler {
    private final ag tracker;
    private final o serviceManager;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public l(final ag tracker, final o serviceManager,
            final Thread.UncaughtExceptionHandler previousHandler, final Context context) {
        this.tracker = tracker;
        this.serviceManager = serviceManager;
        this.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        this.tracker.sendException(throwable.getClass().getName() + " in thread " + thread.getName()
                + ": " + throwable.getMessage(), true);
        this.serviceManager.c();
        if (this.previousHandler != null) {
            this.previousHandler.uncaughtException(thread, throwable);
        }
    }
}
