/*
 * Keeps the running Application in a static field, so code without a Context can reach it.
 */
package com.note8.edge;

import android.app.Application;

import com.selrador.edgepanel.s9.edgeslide.data.DataManager;

/**
 * The application. It starts DataManager at once, so the stored slots are loading before the
 * first screen or the panel reads them.
 */
public class EdgeApplication extends Application {

    /**
     * Stays null until onCreate has run.
     */
    private static EdgeApplication instance;

    public static EdgeApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before DataManager starts, so any getInstance call made during that start already
        // sees this object.
        instance = this;
        DataManager.getInstance();
    }
}
