/*
 * Routes analytics calls to up to three back ends, each switched by a static flag: Google (on),
 * the custom AnalyticsTracker (off) and a third-party Singleton (off). Session, screen and event
 * methods test each flag in turn. trackAll sends one category and action down all three paths, and
 * the ad helpers wrap trackAll with fixed AdMob labels. The user's choice is stored in the default
 * SharedPreferences under enable_analytics: setupPreferences ties that checkbox to opt-out
 * handling, while setAnalyticsEnabled and isAnalyticsEnabled write and read it directly.
 */
package com.mivorio.dev355241.app334141;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public final class Analytics {
    /**
     * Set at load; with these values only the Google branches run and isAnyEnabled returns true.
     */
    private static boolean googleAnalyticsEnabled = true;
    private static boolean customAnalyticsEnabled = false;
    private static boolean thirdPartyAnalyticsEnabled = false;

    static boolean isAnyEnabled() {
        return googleAnalyticsEnabled || customAnalyticsEnabled
                || thirdPartyAnalyticsEnabled;
    }

    /**
     * Each enabled path is started with the given context; with the current flags only the Google
     * call runs.
     */
    static void startSession(final Context context) {
        if (googleAnalyticsEnabled) {
            com.google.analytics.tracking.android.j.a().a(context);
        }
        if (customAnalyticsEnabled) {
            AnalyticsTracker.getInstance().start(context);
        }
        if (thirdPartyAnalyticsEnabled) {
            final Singleton instance = Singleton.SingletonHolder.INSTANCE;
        }
    }

    /**
     * Google receives the activity and the custom tracker receives screenName as a page, so
     * screenName reaches only the custom path.
     */
    static void trackScreen(final Activity activity, final String screenName) {
        if (googleAnalyticsEnabled) {
            com.google.analytics.tracking.android.j.a().a(activity);
        }
        if (customAnalyticsEnabled) {
            AnalyticsTracker.getInstance().trackPage(screenName);
        }
        if (thirdPartyAnalyticsEnabled) {
            final Singleton instance = Singleton.SingletonHolder.INSTANCE;
        }
    }

    /**
     * The custom path ends the session by sending an event with empty category, action and label
     * through trackEmptyEvent.
     */
    static void stopSession(final Activity activity) {
        if (googleAnalyticsEnabled) {
            com.google.analytics.tracking.android.j.a().b(activity);
        }
        if (customAnalyticsEnabled) {
            AnalyticsTracker.getInstance().trackEmptyEvent();
        }
        if (thirdPartyAnalyticsEnabled) {
            final Singleton instance = Singleton.SingletonHolder.INSTANCE;
        }
    }

    /**
     * Like trackEvent below, this checks only the Google flag, so the custom and third-party paths
     * never see it.
     */
    static void trackPage(final String page) {
        if (googleAnalyticsEnabled) {
            com.google.analytics.tracking.android.j.a();
            com.google.analytics.tracking.android.j.b()
                    .c(page);
        }
    }

    static void trackEvent(final String category, final String action) {
        if (googleAnalyticsEnabled) {
            com.google.analytics.tracking.android.j.a();
            com.google.analytics.tracking.android.j.b()
                    .a(category, action, null, null);
        }
    }

    static void trackCustomEvent(final String category, final String action) {
        if (customAnalyticsEnabled) {
            AnalyticsTracker.getInstance().trackEventWithCategory(category, action, null, null);
        }
    }

    static void logThirdParty() {
        if (thirdPartyAnalyticsEnabled) {
            final Singleton instance = Singleton.SingletonHolder.INSTANCE;
        }
    }

    /**
     * Each callee tests its own flag, so with the current flags only trackEvent reaches a back
     * end: trackAdClick sends category AdMob and action Clicked to Google alone.
     */
    static void trackAll(final String category, final String action) {
        trackEvent(category, action);
        trackCustomEvent(category, action);
        logThirdParty();
    }

    static void trackAdClick() {
        trackAll("AdMob", "Clicked");
    }

    static void trackAdReceived() {
        trackAll("AdMob", "Received");
    }

    static void trackAdFailed() {
        trackAll("AdMob", "Failed (Nothing Received)");
    }

    /**
     * Runs only when some back end is on and both the enable_analytics checkbox and the default
     * preferences exist. A change listener is attached by the custom branch or, failing that, by
     * the third-party branch. With the current flags neither branch runs, and the checkbox keeps
     * its default preference behaviour.
     */
    static void setupPreferences(final SherlockPreferenceActivity sherlockPreferenceActivity) {
        if (isAnyEnabled()) {
            sherlockPreferenceActivity.addPreferencesFromResource(R.xml.analytics_prefs);

            final CheckBoxPreference checkBoxPreference = (CheckBoxPreference) sherlockPreferenceActivity.findPreference("enable_analytics");
            if (checkBoxPreference != null) {
                final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(sherlockPreferenceActivity);
                if (defaultSharedPreferences != null) {
                    // Keeps the stored value and the checkbox in step with an opt-out report:
                    // optOut true writes false under enable_analytics and unchecks the box. Only
                    // the custom branch registers it.
                    final com.google.analytics.tracking.android.s.a optOutListener = new com.google.analytics.tracking.android.s.a() {
                        @Override
                        public final void a(final boolean optOut) {
                            final boolean enabled = !optOut;
                            final SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                            edit.putBoolean("enable_analytics", enabled);
                            edit.commit();
                            checkBoxPreference.setChecked(enabled);
                        }
                    };
                    if (customAnalyticsEnabled) {
                        AnalyticsTracker.getInstance().addOptOutListener(optOutListener);
                        checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override
                            public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
                                // The checkbox value means enabled; optOut is true when the user
                                // turns analytics off.
                                final boolean optOut = !(Boolean) newValue;
                                // The Disabled event is sent before setOptOut and the Enabled
                                // event after it, so each one goes out while opt-out is still
                                // false.
                                if (optOut) {
                                    Analytics.trackAll("Analytics", "Disabled in Prefs");
                                    com.google.analytics.tracking.android.o.a().c();
                                }
                                AnalyticsTracker.getInstance().setOptOut(optOut);
                                if (!optOut) {
                                    Analytics.trackAll("Analytics", "Enabled in Prefs");
                                }
                                // Returning true lets the preference store the new checked value.
                                return true;
                            }
                        });
                    } else if (thirdPartyAnalyticsEnabled) {
                        final Singleton instance = Singleton.SingletonHolder.INSTANCE;
                        checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override
                            public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
                                final boolean optOut = !(Boolean) newValue;
                                if (optOut) {
                                    Analytics.trackAll("Analytics", "Disabled in Prefs");
                                    com.google.analytics.tracking.android.o.a().c();
                                }
                                final Singleton instance = Singleton.SingletonHolder.INSTANCE;
                                if (!optOut) {
                                    Analytics.trackAll("Analytics", "Enabled in Prefs");
                                }
                                return true;
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * A null context does nothing; commit writes synchronously, so a following isAnalyticsEnabled
     * call sees the new value.
     */
    static void setAnalyticsEnabled(final Context context, final boolean enabled) {
        if (context != null) {
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (defaultSharedPreferences != null) {
                final SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                edit.putBoolean("enable_analytics", enabled);
                edit.commit();
            }
        }
    }

    static boolean isAnalyticsEnabled(final Context context) {
        boolean enabled = false;
        if (context != null) {
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (defaultSharedPreferences != null) {
                // A key never written counts as enabled and gives true; a null context gives
                // false.
                enabled = defaultSharedPreferences.getBoolean("enable_analytics", true);
            }
        }
        return enabled;
    }
}
