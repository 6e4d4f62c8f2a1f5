/*
 * Shows the preferences, which Analytics sets up, and reapplies the stored analytics opt-out each
 * time the screen pauses.
 */
package com.mivorio.dev355241.app334141;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class MivorioPreferencesActivity extends SherlockPreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.setupPreferences(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppInitializer.initialize(this);
    }
}
