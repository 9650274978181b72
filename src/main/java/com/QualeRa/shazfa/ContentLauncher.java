package com.QualeRa.shazfa;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screen that shows a piece of content.
 */
public final class ContentLauncher {

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
