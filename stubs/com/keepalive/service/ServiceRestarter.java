/*
 * Stand-in for the keep-alive library (com.keepalive.service), which no registry serves: only the
 * member the app calls. An AlarmManager alarm starts the service again every N seconds.
 */
package com.keepalive.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class ServiceRestarter {

    public static void schedule(Context context, Class<?> service, int seconds) {
        long interval = seconds * 1000L;
        PendingIntent restart = PendingIntent.getService(context, 0, new Intent(context, service), 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + interval, interval, restart);
    }
}
