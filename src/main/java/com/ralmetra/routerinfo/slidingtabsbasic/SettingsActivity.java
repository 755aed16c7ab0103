package com.ralmetra.routerinfo.slidingtabsbasic;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ralmetra.routerinfo.R;

/**
 * Edits the "router_settings" preferences that MainActivity and the notification services read.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("router_settings");
        addPreferencesFromResource(R.xml.preferences);
    }
}
