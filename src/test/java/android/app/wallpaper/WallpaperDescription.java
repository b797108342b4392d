package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its signatures, and
 * android-all 15 lacks it, so WallpaperManager fails to load on SDK 35 (Robolectric issue 11520).
 * On the test class path, as a compile SDK of 36 would put it, WallpaperManager loads again.
 */
public final class WallpaperDescription {
}
