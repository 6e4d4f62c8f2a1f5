/*
 * Runs the launcher screen: onCreate builds the section list, the ad banner and the analytics
 * opt-out, and each lifecycle callback forwards to AdBannerHelper and Analytics. startAds in
 * onStart stores the activity that stopAds in onStop passes on, so those two calls must stay
 * paired. Menu items go through ActivityNavigator first, and dialog id 0 is the About dialog from
 * DialogFactory.
 */
package com.mivorio.dev355241.app334141;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The launcher: lists the sections of activity_titles, and a tapped row starts the activity that
 * activity_classes names at the same position.
 */
public class MivorioDashboardActivity extends SherlockActivity {
    /**
     * Created in onCreate and released in onDestroy.
     */
    private SelectableDashboardAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mivorio_dashboard);

        Analytics.startSession(this);

        ActivityNavigator.setupHomeUp(getSupportActionBar(), true);

        adapter = new SelectableDashboardAdapter(this);
        ListView list = (ListView) findViewById(R.id.dashboard_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes this array directly, so its order must match
                // activity_titles, which the adapter lists.
                String[] classes = getResources().getStringArray(R.array.activity_classes);
                Intent intent = new Intent();
                intent.setClassName(MivorioDashboardActivity.this, ActivityNavigator.resolveClassName(MivorioDashboardActivity.this, classes[position]));
                startActivity(intent);
            }
        });

        LinearLayout contentView = (LinearLayout) findViewById(R.id.contentLayout);
        // contentLayout only receives a banner while ads are enabled, but the ad networks see the
        // activity's creation either way.
        AdBannerHelper.setupBanner(this, contentView, AdController.AdCallback.NONE, false);

        // Runs after startSession, so the session is already open when the stored opt-out is
        // applied.
        AppInitializer.initialize(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdBannerHelper.startAds(this);
        Analytics.trackScreen(this, "Dashboard");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdBannerHelper.stopAds();
        Analytics.stopSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdBannerHelper.resumeBanner(this);
    }

    @Override
    protected void onPause() {
        // Ads are paused before super.onPause, the reverse of onResume, where super runs first.
        AdBannerHelper.pauseAds();
        AdBannerHelper.pauseBanner(this);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The result is ignored, so the default back handling below runs even when an interstitial
        // was shown.
        AdBannerHelper.handleBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        AdBannerHelper.destroyBanner(this);
        adapter.releaseResources();
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        // Other ids fall through to the default handling.
        case 0:
            dialog = DialogFactory.createDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case 0:
            // Runs before every showing, including the first.
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        ActivityNavigator.inflateMenus(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only items that ActivityNavigator does not handle reach the default handling.
        boolean handled = ActivityNavigator.handleOptionsItem(this, item);
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
