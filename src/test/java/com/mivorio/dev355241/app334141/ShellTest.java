/*
 * Robolectric tests of the app shell: the launcher list and its lazily loaded icons, the
 * action-bar spinner and Home button of a section, the About dialog, and the analytics preference.
 * Each test drives real activity lifecycles and reads back the started intents, the shown dialog,
 * or the lines logged under the "Analytics" tag. Every test starts opted in with an empty log, so
 * the analytics test can count hits from zero.
 */
package com.mivorio.dev355241.app334141;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The launcher, section navigation, About and the analytics preference. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    @Before
    public void optIn() {
        // Clears the shared service's opt-out flag so trackers write hits. Without this, a test
        // that opts out would silence analytics for later tests.
        com.google.analytics.tracking.android.s.a(RuntimeEnvironment.getApplication()).b(false);
        // Drops log lines from earlier tests so index 0 of the "Analytics" log is this test's
        // first hit.
        ShadowLog.clear();
    }

    /**
     * Pops the next started intent and clears the queue, so a later call sees only newer starts;
     * returns the short class name, e.g. ".Custompage158396", or null when nothing started.
     */
    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).clearNextStartedActivities();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    @Test
    public void launcherListsTheSectionsAndATapStartsOne() throws InterruptedException {
        MivorioDashboardActivity launcher = Robolectric.setupActivity(MivorioDashboardActivity.class);
        ListView list = (ListView) launcher.findViewById(R.id.dashboard_list);
        // Eight sections; row 4 is the fifth, "Events".
        assertEquals(8, list.getAdapter().getCount());
        View row = list.getChildAt(4);
        assertEquals("Events", ((TextView) row.findViewById(R.id.dashboard_title)).getText().toString());
        assertEquals("What is on", ((TextView) row.findViewById(R.id.dashboard_subtitle)).getText().toString());
        // The loader thread reads the icon and sets it through the main looper.
        ImageView icon = (ImageView) row.findViewById(R.id.dashboard_thumbnail);
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each time so
        // the icon posted by the loader thread gets applied.
        for (int i = 0; i < 500 && ((BitmapDrawable) icon.getDrawable()).getBitmap() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks that the resource the bitmap came from is the Events icon, not a placeholder.
        assertEquals(R.drawable.section_icon_events, shadowOf(icon.getDrawable()).getCreatedFromResId());

        list.performItemClick(row, 4, 4);
        assertEquals(".Custompage158396", started(launcher));
    }

    @Test
    public void spinnerStartsOtherSectionsAndHomeTheLauncher() {
        Custompage156380 section = Robolectric.setupActivity(Custompage156380.class);
        ActionBar bar = section.getSupportActionBar();
        // Index 1 is this section's own spinner entry.
        assertEquals(1, bar.getSelectedNavigationIndex());
        bar.setSelectedNavigationItem(7);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(section).getNextStartedActivity();
        assertEquals(Flickr4084.class.getName(), intent.getComponent().getClassName());
        // The start must carry exactly FLAG_ACTIVITY_CLEAR_TOP and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
        shadowOf(section).clearNextStartedActivities();

        // Re-selecting the current section must start nothing.
        bar.setSelectedNavigationItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started(section));

        shadowOf(section).clickMenuItem(android.R.id.home);
        assertEquals(".MivorioDashboardActivity", started(section));
    }

    @Test
    public void aboutShowsTheNameAndVersion() {
        shadowOf(Robolectric.setupActivity(MivorioDashboardActivity.class)).clickMenuItem(R.id.about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals("Mivorio Guide", shadowOf(about).getTitle().toString());
        assertEquals("Version 1.0", shadowOf(about).getMessage().toString());
    }

    /** Launcher -> Preferences -> tap "Enable analytics" -> Back; the log is cleared before Back. */
    private static boolean toggleAnalytics(ActivityController<MivorioDashboardActivity> launcher) {
        // Stopping the launcher first matches what the system does when Preferences opens over it.
        launcher.pause().stop();
        ActivityController<MivorioPreferencesActivity> preferences = Robolectric.buildActivity(MivorioPreferencesActivity.class).setup();
        CheckBoxPreference box = (CheckBoxPreference) preferences.get().findPreference("enable_analytics");
        ListView list = preferences.get().getListView();
        // Row 0 is assumed to be the "Enable analytics" box; the click flips its checked state.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowLog.clear();
        preferences.pause();
        launcher.restart().resume();
        // Preferences is torn down only after the launcher resumes, the order a Back press gives.
        preferences.stop().destroy();
        return box.isChecked();
    }

    @Test
    public void analyticsChoiceTakesEffectOnOpenScreensAndTheNextOne() {
        ActivityController<MivorioDashboardActivity> launcher = Robolectric.buildActivity(MivorioDashboardActivity.class).setup();
        String launcherView = "screen view: " + MivorioDashboardActivity.class.getName();
        assertEquals(launcherView, ShadowLog.getLogsForTag("Analytics").get(0).msg);

        // The box starts checked because setup opted in, so the first tap unchecks it and a newly
        // opened section must log nothing.
        assertFalse(toggleAnalytics(launcher));
        Robolectric.setupActivity(Html18601.class);
        assertEquals(0, ShadowLog.getLogsForTag("Analytics").size());

        // The second tap re-enables analytics, and the resumed launcher is expected to log its
        // screen view at once.
        assertTrue(toggleAnalytics(launcher));
        assertEquals(launcherView, ShadowLog.getLogsForTag("Analytics").get(0).msg);
    }
}
