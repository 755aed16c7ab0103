/*
 * Shows MainActivity.history as a plain list: one "key   value" row per entry, with three spaces
 * between, in the map's iteration order.
 */
package com.ralmetra.routerinfo.slidingtabsbasic;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the hourly data-usage history that ManageHistory keeps, one row per hour.
 */
public class HistoryActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> rows = new ArrayList<String>();
        // Before any history is loaded the static map is null, and the list stays empty.
        if (MainActivity.history != null) {
            for (Map.Entry<String, String> entry : MainActivity.history.entrySet()) {
                rows.add(entry.getKey() + "   " + entry.getValue());
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
