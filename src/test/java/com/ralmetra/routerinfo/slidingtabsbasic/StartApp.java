/*
 * Points the app at a given router, runs MainActivity long enough for real network work to finish,
 * then dumps what a user would see. This covers any dialog still open, the header fields, and the
 * text of each tab page in turn. The preference must be written before the activity is built, and
 * each tab is clicked before its page is read.
 */
package com.ralmetra.routerinfo.slidingtabsbasic;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmetra.routerinfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The start (README): runs MainActivity in Robolectric, its host here, against the router at
 * -Drouter=HOST:PORT for about 7 seconds of real time, then prints the header and each tab.
 * Not run by the plain test command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("router_settings", Context.MODE_PRIVATE).edit()
                .putString("router_ip", System.getProperty("router", "127.0.0.1:8080")).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 140 rounds of 50 ms is about 7 s. The real sleep gives time to work outside the main
        // looper, and idleFor runs queued main-looper tasks while moving its clock by the same 50
        // ms.
        for (int i = 0; i < 140; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog is null when no dialog was ever shown. A dismissed one is not
        // printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage()
                    + " [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                    + "] [" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
        }
        System.out.println("Usage: " + text(activity, R.id.belowDownload) + " | Users: " + text(activity, R.id.belowUsers)
                + " | Up: " + text(activity, R.id.belowConnection) + " | Downlink: " + text(activity, R.id.belowDownlink));
        // The first child of sliding_tabs holds one TextView per tab, in page order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        // Each id marks one page, in tab order. Index i requires at most three tabs.
        int[] pageViews = {R.id.downloadedText, R.id.batteryText, R.id.deviceCountText};
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            // Idling lets the tab switch finish before the page's views are read.
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder page = new StringBuilder();
            View key = activity.findViewById(pageViews[i]);
            // The marker's parent is treated as the whole page. A missing marker leaves only the
            // tab title on the line.
            collect(key == null ? null : (View) key.getParent(), page);
            System.out.println("[" + ((TextView) tabs.getChildAt(i)).getText() + "]" + page);
        }
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Walks the tree depth-first in child order and appends each TextView's text, so subclasses
     * such as buttons count too. Other leaf views add nothing.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(" | ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
