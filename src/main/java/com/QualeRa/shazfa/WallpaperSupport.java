package com.QualeRa.shazfa;

import android.app.Activity;
import android.content.Intent;

/**
 * Which ways of setting a wallpaper this device offers.
 */
public final class WallpaperSupport {

    /** True where an activity takes ACTION_ATTACH_DATA for images: the "set as" chooser. */
    public static boolean prefersChooser() {
        return handles(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /** True where an activity takes ACTION_SET_WALLPAPER: the system wallpaper picker. */
    public static boolean hasFallback() {
        return handles(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean handles(Intent intent) {
        return !AndromoApplication.getInstance().getPackageManager()
                .queryIntentActivities(intent, 0).isEmpty();
    }
}
