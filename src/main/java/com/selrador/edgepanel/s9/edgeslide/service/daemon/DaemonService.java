/*
 * Helper service paired with a parent service. startDaemon puts the parent in the foreground with
 * notification id 65535 and starts this service. This service posts a foreground notification
 * under the same id, stops itself at once, and removes its notification in onDestroy.
 */
package com.selrador.edgepanel.s9.edgeslide.service.daemon;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DaemonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(65535, new Notification());
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    public static void startDaemon(final Service parent) {
        parent.startForeground(65535, new Notification());
        parent.startService(new Intent(parent, DaemonService.class));
    }
}
