/*
 * Checks the hourly history two ways: through HistoryActivity opened from the main menu, and
 * directly through ManageHistory. It also checks what is still there after the static map is
 * cleared.
 */
package com.ralmetra.routerinfo.slidingtabsbasic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;

import com.ralmetra.routerinfo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

public class HistoryTest extends RouterTestBase {

    /**
     * Clicks the History menu item, then builds the activity from the intent MainActivity started
     * and returns its list adapter.
     */
    private static ListAdapter openHistory(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.btn_history);
        return Robolectric.buildActivity(HistoryActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get().getListAdapter();
    }

    @Test
    public void historyListsHoursWithUsageAndSurvivesRestart() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(0, openHistory(activity).getCount());

        activity = startMain().get();
        String hour = MainActivity.sdf.format(Calendar.getInstance().getTime());
        ListAdapter rows = openHistory(activity);
        assertEquals(1, rows.getCount());
        assertEquals(hour + "   " + text(activity, R.id.belowDownload), rows.getItem(0));

        new ManageHistory("01/01/2026 9 AM", "1.0 MB", activity);
        drain();
        // With the static map cleared, the two rows below can only come from what was saved.
        MainActivity.history = null; // the process starts again
        activity = startMain().get();
        rows = openHistory(activity);
        assertEquals(2, rows.getCount());
        assertEquals("01/01/2026 9 AM   1.0 MB", rows.getItem(0));
    }

    @Test
    public void manageHistoryKeepsOneEntryPerHourAndAtMostSeventy() throws Exception {
        // Seventy distinct hours fill the history. Rewriting hour 0 must keep it, and adding hour
        // 70 must drop hour 1, so the count stays at seventy.
        for (int i = 0; i < 70; i++) {
            new ManageHistory("hour " + i, i + " MB", context());
        }
        new ManageHistory("hour 0", "latest", context());
        new ManageHistory("hour 70", "70 MB", context());
        drain();
        MainActivity.history = null;
        // Building the history again after the map is cleared checks the saved state, with hour 70
        // written once more.
        new ManageHistory("hour 70", "70 MB", context());
        drain();
        assertEquals(70, MainActivity.history.size());
        assertEquals("latest", MainActivity.history.get("hour 0"));
        assertFalse(MainActivity.history.containsKey("hour 1"));
    }
}
