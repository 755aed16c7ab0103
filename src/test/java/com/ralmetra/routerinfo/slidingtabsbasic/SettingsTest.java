/*
 * Drives SettingsActivity the way a user reaches it from MainActivity, and checks that edits reach
 * the running MainActivity and its "router_settings" preferences. The first test goes through the
 * error dialog, settings, and a pause/resume cycle of the same activity instance. The second
 * reaches settings from the menu and inspects the stored values. Router state, startup, waiting
 * and view text come from RouterTestBase helpers.
 */
package com.ralmetra.routerinfo.slidingtabsbasic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.text.InputType;

import com.ralmetra.routerinfo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class SettingsTest extends RouterTestBase {

    /**
     * Builds the settings screen from the intent MainActivity last started. Robolectric's
     * getNextStartedActivity removes that intent from its queue, so call this exactly once after
     * each action that opens settings.
     */
    private static SettingsActivity openedSettings(MainActivity activity) {
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /**
     * Takes the newest alert dialog, so a dialog must already be showing. The tests expect its
     * negative button to start SettingsActivity, which openedSettings then picks up.
     */
    private static void openSettingsFromErrorDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void passwordFixedInSettingsWorksWithoutRestartAndAutoRefreshTurnsOff() throws Exception {
        // The router now demands "secret" while the app still sends its defaults, so startup fails
        // and shows the error dialog.
        state("password", "secret");
        ActivityController<MainActivity> controller = startMain();
        MainActivity activity = controller.get();
        openSettingsFromErrorDialog();
        SettingsActivity settings = openedSettings(activity);
        EditTextPreference pwd = (EditTextPreference) settings.findPreference("pwd");
        assertEquals("admin", ((EditTextPreference) settings.findPreference("user")).getText());
        assertEquals("admin", pwd.getText());
        // The password field must mask input, checked through the password variation bit of its
        // input type.
        assertTrue((pwd.getEditText().getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0);
        assertEquals(router, ((EditTextPreference) settings.findPreference("router_ip")).getText());
        // All three switches start checked.
        for (String key : new String[] {"auto_refresh", "battery_notif", "data_notif"}) {
            assertTrue(((CheckBoxPreference) settings.findPreference(key)).isChecked());
        }
        // A still-wrong password is saved. Pause and resume on the same controller must re-read
        // settings and fail again, with no new activity.
        pwd.setText("wrong");
        controller.pause().resume();
        drain();
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        openSettingsFromErrorDialog();
        settings = openedSettings(activity);
        ((EditTextPreference) settings.findPreference("pwd")).setText("secret");
        ((CheckBoxPreference) settings.findPreference("auto_refresh")).setChecked(false);
        controller.pause().resume();
        drain();
        // "85" can only appear after the corrected password is accepted on resume.
        assertEquals("85", text(activity, R.id.batteryText));

        // The router's battery changes and ten seconds of main-looper time pass. The text stays
        // "85" because no refresh runs with auto refresh off.
        state("battery", "30");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        drain();
        assertEquals("85", text(activity, R.id.batteryText));
    }

    @Test
    public void settingsLandUnderMainActivityKeys() throws Exception {
        MainActivity activity = startMain().get();
        shadowOf(activity).clickMenuItem(R.id.btn_settings);
        SettingsActivity settings = openedSettings(activity);
        for (String key : new String[] {"router_ip", "user", "pwd"}) {
            ((EditTextPreference) settings.findPreference(key)).setText("new " + key);
        }
        for (String key : new String[] {"auto_refresh", "battery_notif", "data_notif"}) {
            ((CheckBoxPreference) settings.findPreference(key)).setChecked(false);
        }
        SharedPreferences preferences = activity.getSharedPreferences("router_settings", Context.MODE_PRIVATE);
        assertEquals("new router_ip", preferences.getString("router_ip", null));
        assertEquals("new user", preferences.getString("user", null));
        assertEquals("new pwd", preferences.getString("pwd", null));
        assertFalse(preferences.getBoolean("auto_refresh", true));
        assertFalse(preferences.getBoolean("battery_notif", true));
        assertFalse(preferences.getBoolean("data_notif", true));
    }
}
