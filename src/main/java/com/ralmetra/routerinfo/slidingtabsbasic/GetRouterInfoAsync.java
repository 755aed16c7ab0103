package com.ralmetra.routerinfo.slidingtabsbasic;

import android.os.AsyncTask;
import android.os.Bundle;

/**
 * Starts itself from the constructor: fetches the router's status page and DHCP client list off
 * the UI thread and hands both to the activity. An auto refresh that fails stays silent.
 */
public class GetRouterInfoAsync extends AsyncTask<Object, Void, Bundle> {
    MainActivity activity;
    boolean autoMode;

    public GetRouterInfoAsync(MainActivity activity, Object unused, boolean autoMode) {
        this.activity = activity;
        this.autoMode = autoMode;
        this.execute();
    }

    @Override
    protected Bundle doInBackground(Object... params) {
        Bundle bundle = new Bundle();
        bundle.putString("respStatus", HttpCall.get(HttpCall.routerUrl(activity, "/userRpm/StatusRpm.htm")));
        bundle.putString("respDhcpList", HttpCall.get(HttpCall.routerUrl(activity, "/userRpm/AssignedIpAddrListRpm.htm")));
        return bundle;
    }

    @Override
    protected void onPostExecute(Bundle bundle) {
        if (autoMode && bundle.getString("respStatus").trim().equals("")) {
            return;
        }
        activity.updateImageTextWithRouterInfo(bundle);
    }
}
