/*
 * Builds intents for other apps and sends all of them through start. start adds NEW_TASK when the
 * context is not an Activity and catches ActivityNotFoundException, so callers never see a failed
 * launch.
 */
package com.selrador.edgepanel.s9.edgeslide.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.selrador.edgepanel.s9.edgeslide.R;

/**
 * Starts other apps: a launcher activity, mail, phone and SMS. A missing handler is only logged.
 */
public class AppLauncher {

    /** Feedback: a mail to the app's feedback address, with the app name as subject. */
    public static void launch(Context context) {
        sendEmail(context, context.getString(R.string.feedback_email),
                context.getString(R.string.app_name), "");
    }

    /** Starts the given launcher activity in its own task. */
    public static void launch(Context context, ComponentName componentName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // ACTION_MAIN together with CATEGORY_LAUNCHER is the same pairing a home screen uses to
        // open an app.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        // NEW_TASK is set even when the context is an Activity, so the app opens in its own task
        // and not on top of the caller's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, intent);
    }

    /** Opens a mail composer; with no address ({@code to} null) the recipient is left empty. */
    public static void sendEmail(Context context, String to, String subject, String body) {
        // The address becomes the scheme-specific part of the URI; a null address gives the URI
        // "mailto:", with no recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to == null ? "" : to, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(context, intent);
    }

    /** Calls the number; needs the CALL_PHONE permission. */
    public static void dialNumber(Context context, String number) {
        // ACTION_CALL places the call directly, without stopping at the dialer.
        start(context, new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)));
    }

    /** Opens an SMS composer to the number. */
    public static void sendSms(Context context, String number) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null)));
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a service or application context requires NEW_TASK, and the
        // edge panel launches from outside an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d("AppLauncher", "no app for " + intent);
        }
    }
}
