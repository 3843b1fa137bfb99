/*
 * Holds one Facebook AppEventsLogger, created from the application instance when the enum constant
 * first loads, and passes named events to it, with or without a Bundle of parameters.
 */
package com.selrador.edgepanel.s9.edgeslide.analytics;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.note8.edge.EdgeApplication;

public enum AnalyticsLogger {

    INSTANCE;

    private AppEventsLogger logger;

    AnalyticsLogger() {
        logger = AppEventsLogger.newLogger(EdgeApplication.getInstance());
    }

    public void logEvent(String event) {
        if(logger != null) {
            logger.logEvent(event);
        }
    }

    public void logEventWithParams(String event, Bundle params) {
        if(logger != null) {
            logger.logEvent(event, params);
        }
    }
}
