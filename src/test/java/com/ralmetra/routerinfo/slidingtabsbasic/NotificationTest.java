/*
 * Checks the router notifications: the job MainActivity schedules, the alarm receiver, and
 * NotificationService.checkRouter with its battery threshold, its two switches and a refused
 * password. The receiver and the job do their work on their own threads, so the tests poll for
 * results.
 */
package com.ralmetra.routerinfo.slidingtabsbasic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class NotificationTest extends RouterTestBase {

    /**
     * Collects the texts of every notification the shadow NotificationManager holds. Posting again
     * under the same id replaces the earlier notification, so there is one text per id.
     */
    private static List<String> posted() {
        List<String> texts = new ArrayList<String>();
        for (Notification n : shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        return texts;
    }

    private static void waitForNotifications(int count) throws Exception {
        // Polls at most 200 times at 25 ms, about five seconds in all, running main-thread work
        // between tries.
        for (int i = 0; i < 200 && posted().size() < count; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void scheduledJobPostsDataUsedNotification() throws Exception {
        startMain().recreate();
        // Recreating the activity still leaves a single pending job.
        assertEquals(1, ((JobScheduler) context().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size());
        JobInfo job = ((JobScheduler) context().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(NotificationServiceApi21.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic() && job.isPersisted());
        assertEquals(40 * 60 * 1000, job.getIntervalMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());

        NotificationServiceApi21 service = Robolectric.setupService(NotificationServiceApi21.class);
        // onStartJob returns true because the check goes on in its own thread and ends with
        // jobFinished.
        assertTrue(service.onStartJob(null));
        for (int i = 0; i < 200 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(25);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        assertEquals(1, posted().size());
        // The router's battery reads 85 unless a test changes it, which is above the threshold of
        // 20, so only the data notification is posted.
        assertTrue(posted().get(0).matches("Data used: [\\d.]+ MB"));
    }

    @Test
    public void receiverPostsBothAndSetsNextAlarm() throws Exception {
        state("battery", "15");
        long now = System.currentTimeMillis();
        context().sendBroadcast(new Intent(context(), NotificationService.class));
        // Battery 15 is at most 20, so both notifications are expected. The receiver also sets the
        // next alarm about forty minutes ahead, which is checked to within ten seconds.
        waitForNotifications(2);
        assertEquals(2, posted().size());
        assertTrue(posted().contains("Router battery low: 15%"));
        long next = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getTriggerAtMs();
        assertTrue(Math.abs(next - now - 40 * 60 * 1000) < 10000);
    }

    @Test
    public void checkFollowsThresholdSwitchesAndPassword() throws Exception {
        // 20 is the highest level that still counts as low, and with data_notif off only the
        // battery text is posted.
        state("battery", "20");
        context().getSharedPreferences("router_settings", Context.MODE_PRIVATE).edit().putBoolean("data_notif", false).commit();
        NotificationService.checkRouter(context());
        assertEquals("[Router battery low: 20%]", posted().toString());

        state("battery", "21");
        context().getSharedPreferences("router_settings", Context.MODE_PRIVATE).edit().putBoolean("data_notif", true).commit();
        // At 21 no battery notification is posted, so the earlier one under id 1 still reads 20%,
        // next to the new data one.
        NotificationService.checkRouter(context());
        assertEquals(2, posted().size());
        assertTrue(posted().contains("Router battery low: 20%"));

        ((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // With both switches off nothing is posted. With them on but the password refused, the
        // empty status page makes checkRouter return before any notification.
        state("battery", "5");
        context().getSharedPreferences("router_settings", Context.MODE_PRIVATE).edit().putBoolean("data_notif", false).putBoolean("battery_notif", false).commit();
        NotificationService.checkRouter(context());
        context().getSharedPreferences("router_settings", Context.MODE_PRIVATE).edit().putBoolean("data_notif", true).putBoolean("battery_notif", true).commit();
        state("password", "changed");
        NotificationService.checkRouter(context());
        assertEquals(0, posted().size());
    }
}
