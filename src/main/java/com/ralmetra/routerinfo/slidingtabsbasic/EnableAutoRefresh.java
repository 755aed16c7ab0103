package com.ralmetra.routerinfo.slidingtabsbasic;

import android.os.AsyncTask;

/**
 * Starts itself from the constructor: when the router answers at url, the activity's auto refresh
 * is turned on.
 */
public class EnableAutoRefresh extends AsyncTask<Object, Void, String> {
    String url;
    MainActivity activity;

    public EnableAutoRefresh(String url, MainActivity activity) {
        this.url = url;
        this.activity = activity;
        this.execute();
    }

    @Override
    protected String doInBackground(Object... params) {
        return HttpCall.get(url);
    }

    @Override
    protected void onPostExecute(String response) {
        if (!response.equals("")) {
            activity.enableAutoRefresh();
        }
    }
}
