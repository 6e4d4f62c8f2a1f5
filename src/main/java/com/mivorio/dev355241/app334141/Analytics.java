package com.mivorio.dev355241.app334141;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public final class Analytics {
    private static boolean googleAnalyticsEnabled = true;
    private static boolean customAnalyticsEnabled = false;
    private static boolean thirdPartyAnalyticsEnabled = false;

    /**
     * These flags are fixed at class load, so only the Google branch runs in each method below.
     */
    static boolean isAnyEnabled() {
        return googleAnalyticsEnabled || customAnalyticsEnabled
                || thirdPartyAnalyticsEnabled;
    }

    static void startSession(final Context context) {
        if (googleAnalyticsEnabled) {
            com.google.analytics.tracking.android.j.a().a(context);
        }
        if (customAnalyticsEnabled) {
            AnalyticsTracker.getInstance().start(context);
        }
        if (thirdPartyAnalyticsEnabled) {
            // Touching the holder only forces the singleton to load; no call is made on it.
            final Singleton instance = Singleton.SingletonHolder.INSTANCE;
        }
    }

    static void trackScreen(final Activity activity, final String s) {
        if (googleAnalyticsEnabled) {
            com.google.analytics.tracking.android.j.a().a(activity);
        }
        if (customAnalyticsEnabled) {
            AnalyticsTracker.getInstance().trackPage(s);
        }
        if (thirdPartyAnalyticsEnabled) {
            final Singleton instance = Singleton.SingletonHolder.INSTANCE;
        }
    }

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

    static void trackPage(final String s) {
        if (googleAnalyticsEnabled) {
            com.google.analytics.tracking.android.j.a();
            // The first call's result is discarded; the page view goes through the object from the
            // second call.
            com.google.analytics.tracking.android.j.b()
                    .c(s);
        }
    }

    static void trackEvent(final String s, final String s2) {
        if (googleAnalyticsEnabled) {
            com.google.analytics.tracking.android.j.a();
            com.google.analytics.tracking.android.j.b()
                    .a(s, s2, null, null);
        }
    }

    static void trackCustomEvent(final String s, final String s2) {
        if (customAnalyticsEnabled) {
            AnalyticsTracker.getInstance().trackEventWithCategory(s, s2, null, null);
        }
    }

    static void logThirdParty() {
        if (thirdPartyAnalyticsEnabled) {
            final Singleton instance = Singleton.SingletonHolder.INSTANCE;
        }
    }

    /**
     * Sends the same category and action to each enabled backend; disabled ones are skipped inside
     * each call.
     */
    static void trackAll(final String s, final String s2) {
        trackEvent(s, s2);
        trackCustomEvent(s, s2);
        logThirdParty();
    }

    /**
     * Ad events are all filed under the "AdMob" category.
     */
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
     * Adds the analytics preference screen only when some backend is enabled, then wires the
     * checkbox to opt-out changes in both directions.
     */
    static void setupPreferences(final SherlockPreferenceActivity sherlockPreferenceActivity) {
        if (isAnyEnabled()) {
            sherlockPreferenceActivity.addPreferencesFromResource(R.xml.analytics_prefs);

            final CheckBoxPreference checkBoxPreference = (CheckBoxPreference) sherlockPreferenceActivity.findPreference("enable_analytics");
            if (checkBoxPreference != null) {
                final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(sherlockPreferenceActivity);
                if (defaultSharedPreferences != null) {
                    final com.google.analytics.tracking.android.s.a a = new com.google.analytics.tracking.android.s.a() {
                        @Override
                        public final void a(final boolean b) {
                            // The listener reports an opt-out flag, so the stored
                            // "enable_analytics" value is its inverse.
                            final boolean b2 = !b;
                            final SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                            edit.putBoolean("enable_analytics", b2);
                            edit.commit();
                            checkBoxPreference.setChecked(b2);
                        }
                    };
                    // With customAnalyticsEnabled false, this branch does not run unless the flag
                    // is changed.
                    if (customAnalyticsEnabled) {
                        AnalyticsTracker.getInstance().addOptOutListener(a);
                        checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override
                            public final boolean onPreferenceChange(final Preference preference, final Object o) {
                                // The checkbox value means enabled; b is true when the user turns
                                // analytics off.
                                final boolean b = !(Boolean) o;
                                if (b) {
                                    // The "Disabled" event is logged before opting out so it is
                                    // still sent.
                                    Analytics.trackAll("Analytics", "Disabled in Prefs");
                                    com.google.analytics.tracking.android.o.a().c();
                                }
                                // Opting out before the "Enabled" event is logged would suppress
                                // it; this order sends it after opt-in.
                                AnalyticsTracker.getInstance().setOptOut(b);
                                if (!b) {
                                    Analytics.trackAll("Analytics", "Enabled in Prefs");
                                }
                                // Returning true lets the checkbox store the new value.
                                return true;
                            }
                        });
                    } else if (thirdPartyAnalyticsEnabled) {
                        final Singleton instance = Singleton.SingletonHolder.INSTANCE;
                        checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override
                            public final boolean onPreferenceChange(final Preference preference, final Object o) {
                                final boolean b = !(Boolean) o;
                                if (b) {
                                    Analytics.trackAll("Analytics", "Disabled in Prefs");
                                    com.google.analytics.tracking.android.o.a().c();
                                }
                                final Singleton instance = Singleton.SingletonHolder.INSTANCE;
                                if (!b) {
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

    static void setAnalyticsEnabled(final Context context, final boolean b) {
        if (context != null) {
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (defaultSharedPreferences != null) {
                final SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                edit.putBoolean("enable_analytics", b);
                edit.commit();
            }
        }
    }

    /**
     * Defaults to enabled when the key has never been written; returns false for a null context.
     */
    static boolean isAnalyticsEnabled(final Context context) {
        boolean b = false;
        if (context != null) {
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (defaultSharedPreferences != null) {
                b = defaultSharedPreferences.getBoolean("enable_analytics", true);
            }
        }
        return b;
    }
}
