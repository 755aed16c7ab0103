/*
 * Drives MainActivity against the router process that RouterTestBase starts. It checks the header
 * and the three pages, tab switching, empty and failing answers, manual and five-second refresh,
 * the hourly history file and the usage file. Each test changes the router's state with state()
 * and waits for fetches with drain() before it reads views.
 */
package com.ralmetra.routerinfo.slidingtabsbasic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmetra.routerinfo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

public class MainActivityTest extends RouterTestBase {

    @Test
    public void showsRouterDataInHeaderAndFirstTab() throws Exception {
        MainActivity activity = startMain().get();
        assertTrue(text(activity, R.id.belowDownload).matches("\\d+\\.?\\d* MB"));
        assertEquals("2", text(activity, R.id.belowUsers));
        assertTrue(text(activity, R.id.belowConnection).matches("\\d+ (S|M\\.)"));
        // Only one fetch has run, so the test expects no speed yet and a downlink of 0.0. The
        // refresh test below checks for a non-zero speed after a second fetch.
        assertEquals("0.0", text(activity, R.id.belowDownlink));
        assertEquals("100.64.0.2", text(activity, R.id.ipText));
        assertEquals("100.64.0.1", text(activity, R.id.dnsText));
        assertEquals("connected", text(activity, R.id.connectedText));
        assertTrue(text(activity, R.id.dataSinceText).matches("0 Days 0H \\d+M \\d+S"));
        assertEquals("0.0 MBPS", text(activity, R.id.downlinkText));
        assertTrue(text(activity, R.id.downloadedText).matches("\\d+ MB"));
    }

    @Test
    public void tabsSwitchPagesAndFollowSwipes() throws Exception {
        MainActivity activity = startMain().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The tab layout's first child is its strip, whose children are the tab TextViews in page
        // order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals("Data Usage", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Device Info", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());

        tabs.getChildAt(2).performClick();
        // Runs the queued main-thread work so the pager switch and the page listener have taken
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        assertEquals("2", text(activity, R.id.deviceCountText));
        LinearLayout devices = activity.findViewById(R.id.devListLayout);
        assertEquals(2, devices.getChildCount());
        // Each device row holds the client name first and its MAC address second. Row 1 is the
        // second of the two clients.
        LinearLayout row = (LinearLayout) devices.getChildAt(1);
        assertEquals("phone", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("AA-BB-CC-00-00-02", ((TextView) row.getChildAt(1)).getText().toString());

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.getChildAt(1).isSelected());
        assertEquals("85", text(activity, R.id.batteryText));
        assertEquals("00-11-22-33-44-55", text(activity, R.id.macText));
        assertEquals("11bgn mixed", text(activity, R.id.bandsText));
        assertEquals("HomeNet", text(activity, R.id.cpuMaxText));
    }

    @Test
    public void pagesShowDisconnectedRouterWithoutClients() throws Exception {
        // State is set before start, so the first fetch already sees no WAN address, no clients
        // and mode 0, which shows as 11g only.
        state("wan_ip", "");
        state("clients", "");
        state("mode", "0");
        MainActivity activity = startMain().get();
        assertEquals("disconnected", text(activity, R.id.connectedText));
        assertEquals("", text(activity, R.id.ipText));
        assertEquals("0", text(activity, R.id.belowUsers));
        assertEquals("11g only", text(activity, R.id.bandsText));
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", text(activity, R.id.deviceCountText));
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.devListLayout)).getChildCount());
    }

    @Test
    public void statusWithoutUsageAndWithEmptyWanFieldsShowsNaAndDisconnected() throws Exception {
        MainActivity activity = startMain().get();
        Bundle bundle = new Bundle();
        // This hand-made status page has no statistList variable, for which
        // HttpCall.getValueVarName returns an empty string. Its wanPara fields after the first are
        // all empty. The test expects NA in both usage fields and a disconnected WAN.
        bundle.putString("respStatus", "var statusPara = new Array(1,1,22,0,60,0,85,0,0);\nvar wlanPara = new Array(1,\"Net\",0,3);\n"
                + "var wanPara = new Array(0,\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\");\n");
        bundle.putString("respDhcpList", "");
        activity.updateImageTextWithRouterInfo(bundle);
        drain();
        assertEquals("NA", text(activity, R.id.belowDownload));
        assertEquals("0.0", text(activity, R.id.belowDownlink));
        assertEquals("NA", text(activity, R.id.downloadedText));
        assertEquals("disconnected", text(activity, R.id.connectedText));
    }

    @Test
    public void menuRefreshShowsSpeedFromCounterGrowth() throws Exception {
        MainActivity activity = startMain().get();
        // More than a second passes between the first fetch and the refresh. The test expects a
        // positive speed, shown as the same number in the header and with MBPS on the page.
        Thread.sleep(1100);
        shadowOf(activity).clickMenuItem(R.id.btn_refresh);
        drain();
        double speed = Double.parseDouble(text(activity, R.id.belowDownlink));
        assertTrue(speed > 0);
        assertEquals(speed + " MBPS", text(activity, R.id.downlinkText));
    }

    @Test
    public void autoRefreshRunsEveryFiveSeconds() throws Exception {
        MainActivity activity = startMain().get();
        state("battery", "40");
        // Advancing the paused main looper by five seconds fires the auto refresh, and drain then
        // waits for its fetch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        drain();
        assertEquals("40", text(activity, R.id.batteryText));
    }

    @Test
    public void failedRefreshShowsErrorDialogOnlyWhenManualAndRetryRecovers() throws Exception {
        MainActivity activity = startMain().get();
        // A changed password makes the router refuse, so HttpCall.get returns an empty body.
        // GetRouterInfoAsync drops that result in auto mode, so no dialog appears here.
        state("password", "changed");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        drain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A manual refresh with the same failure must show the Error dialog with Settings and
        // Re-try buttons.
        shadowOf(activity).clickMenuItem(R.id.btn_refresh);
        drain();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertEquals("Settings", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // The password is restored and the battery changed before Re-try, so the new value proves
        // that a fresh fetch ran.
        state("password", "admin");
        state("battery", "50");
        assertEquals("Re-try", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();
        assertEquals("50", text(activity, R.id.batteryText));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void refreshWritesHourlyHistory() throws Exception {
        MainActivity activity = startMain().get();
        // Reads the history back as a serialized map from the file "map" in the app's data
        // directory, keyed by the current hour in sdf format.
        File file = new File(activity.getDir("data", 0), "map");
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            Map<String, String> saved = (Map<String, String>) in.readObject();
            assertEquals(text(activity, R.id.belowDownload), saved.get(MainActivity.sdf.format(Calendar.getInstance().getTime())));
        }
    }

    @Test
    public void interstitialShownOnceAfterMoreThanSevenRefreshes() throws Exception {
        MainActivity activity = startMain().get();
        // Seven refreshes must log nothing under InterstitialAd; after sixteen in all, exactly one
        // entry must appear.
        for (int i = 0; i < 7; i++) {
            shadowOf(activity).clickMenuItem(R.id.btn_refresh);
        }
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        for (int i = 0; i < 9; i++) {
            shadowOf(activity).clickMenuItem(R.id.btn_refresh);
        }
        drain();
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void usageLinesAreAppendedAndReadBack() throws Exception {
        MainActivity activity = startMain().get();
        // Before any write the usage file reads as an empty string, and each write appends its
        // text and a newline.
        assertEquals("", activity.readFileDataUse());
        activity.writeUsageToFile("412.35 MB");
        activity.writeUsageToFile("1.75 GB");
        assertEquals("412.35 MB\n1.75 GB\n", activity.readFileDataUse());
    }
}
