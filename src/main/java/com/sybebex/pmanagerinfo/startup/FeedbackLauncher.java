package com.sybebex.pmanagerinfo.startup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's page in the store app, where the user can rate it and leave feedback.
 */
public class FeedbackLauncher {

    /**
     * Starts market://details?id=<this package> as a new task, so any context will do.
     */
    public static void openFeedback(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
