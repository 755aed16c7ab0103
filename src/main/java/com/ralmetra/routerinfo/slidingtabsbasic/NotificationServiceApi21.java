package com.ralmetra.routerinfo.slidingtabsbasic;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * The periodic job that MainActivity schedules from Lollipop on: checks the router off the main
 * thread, as NotificationService does.
 */
public class NotificationServiceApi21 extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        new Thread() {
            @Override
            public void run() {
                NotificationService.checkRouter(getApplicationContext());
                jobFinished(params, false);
            }
        }.start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
