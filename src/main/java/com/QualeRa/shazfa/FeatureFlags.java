package com.QualeRa.shazfa;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * Device features that switch parts of the app off.
 */
public final class FeatureFlags {

    /**
     * True where the device does not support setting the wallpaper or does not allow it.
     */
    public static boolean isWallpaperDisabled() {
        WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && (!manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed());
    }
}
