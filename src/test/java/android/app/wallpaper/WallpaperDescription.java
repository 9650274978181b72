package android.app.wallpaper;

/**
 * Stand-in for an Android 16 class that is not in the SDK 35 runtime the tests run on. Robolectric
 * 4.18.1's WallpaperManager shadow names it in methods for SDK 36, and the shadow does not load
 * without it; nothing calls it here.
 */
public final class WallpaperDescription {
}
