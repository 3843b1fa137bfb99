/*
 * Plain stand-in for the analytics SDK's event logger (com.facebook.appevents.AppEventsLogger):
 * analytics services are not rebuilt, events and their parameters go to Logcat.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String event) {
        Log.i("AppEventsLogger", event);
    }

    public void logEvent(String event, Bundle parameters) {
        Log.i("AppEventsLogger", event + " " + parameters);
    }
}
