package com.mivorio.dev355241.app334141;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way its host does: the launcher activity under Robolectric, then prints what
 * its screen shows. Run by name (see README); surefire's default includes leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {
    @Test
    public void start() {
        MivorioDashboardActivity launcher = Robolectric.buildActivity(MivorioDashboardActivity.class).setup().get();
        System.out.println("Title: " + launcher.getSupportActionBar().getTitle());
        ListView list = (ListView) launcher.findViewById(R.id.dashboard_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.dashboard_title)).getText()
                    + " - " + ((TextView) row.findViewById(R.id.dashboard_subtitle)).getText());
        }
    }
}
