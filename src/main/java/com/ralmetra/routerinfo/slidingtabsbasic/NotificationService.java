package com.ralmetra.routerinfo.slidingtabsbasic;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Calendar;

/**
 * Receives the exact alarm that MainActivity sets below Lollipop: checks the router and sets the
 * next alarm 40 minutes ahead. {@link #checkRouter} is the check that NotificationServiceApi21
 * runs too.
 */
public class NotificationService extends BroadcastReceiver {

    static final int batteryNotifId = 1;
    static final int dataNotifId = 2;

    @Override
    public void onReceive(final Context context, Intent intent) {
        final PendingResult result = goAsync();
        new Thread() {
            @Override
            public void run() {
                checkRouter(context);
                result.finish();
            }
        }.start();
        // The alarm fires once, so the next one is set here as MainActivity.enableNotifications does.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentNotification = new Intent(context.getApplicationContext(), NotificationService.class);
        PendingIntent piNotification = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intentNotification, 0);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + 40 * 60 * 1000, piNotification);
    }

    /**
     * Reads the router's status page and posts the battery-low and data-used notifications that
     * the settings ask for. Posts nothing when the router does not answer. Runs off the main
     * thread.
     */
    static void checkRouter(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("router_settings", Context.MODE_PRIVATE);
        // MainActivity may not have run in this process, so the credentials are set here too.
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(preferences.getString("user", "admin"),
                        preferences.getString("pwd", "admin").toCharArray());
            }
        });
        String respStatus = HttpCall.get(HttpCall.routerUrl(context, "/userRpm/StatusRpm.htm"));
        if (respStatus.trim().equals("")) {
            return;
        }
        if (preferences.getBoolean("battery_notif", true)) {
            try {
                int battery = Integer.parseInt(HttpCall.getValueVarName(respStatus, "statusPara").split(",")[6]);
                if (battery <= 20) {
                    notify(context, batteryNotifId, "Router battery low: " + battery + "%");
                }
            } catch (Exception e) {
            }
        }
        if (preferences.getBoolean("data_notif", true)) {
            String statistList = HttpCall.getValueVarName(respStatus, "statistList");
            notify(context, dataNotifId, "Data used: " + MainActivity.formatUsage(statistList, statistList, false));
        }
    }

    private static void notify(Context context, int id, String text) {
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle("Router Info")
                .setContentText(text)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }
}
