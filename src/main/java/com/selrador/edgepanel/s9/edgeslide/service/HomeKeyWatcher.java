/*
 * Listens for the system close-dialogs broadcast and calls its listener only when the broadcast's
 * reason extra is homekey. The receiver is registered in the constructor, so an instance is live
 * as soon as it is created. detachListener stops the callbacks while the receiver stays
 * registered, and unregister must be given a context to remove it.
 */
package com.selrador.edgepanel.s9.edgeslide.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监HOME
 */
public class HomeKeyWatcher {
    private HomeKeyListener listener;
    private BroadcastReceiver receiver;

    public HomeKeyWatcher(Context context, HomeKeyListener listener) {
        this.listener = listener;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                        if (HomeKeyWatcher.this.listener != null) {
                            String reason = intent.getStringExtra("reason");
                            // The constant comes first, so a missing reason extra (null) simply
                            // does not match.
                            if ("homekey".equals(reason)) {
                                HomeKeyWatcher.this.listener.onHomeKeyPressed();
                            }
                        }
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * The receiver still gets broadcasts after this call; it just has no one to notify.
     */
    public void detachListener() {
        this.listener = null;
    }

    public void unregister(Context context) {
        if (receiver != null) context.unregisterReceiver(receiver);
    }
}
