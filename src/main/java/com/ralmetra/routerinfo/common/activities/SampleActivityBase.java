package com.ralmetra.routerinfo.common.activities;

import android.support.v4.app.FragmentActivity;

/**
 * Base activity of the app: a support FragmentActivity that sets up logging when it starts.
 */
public class SampleActivityBase extends FragmentActivity {

    @Override
    protected void onStart() {
        super.onStart();
        initializeLogging();
    }

    /**
     * Called on every start; subclasses set up their logging here.
     */
    public void initializeLogging() {
    }
}
