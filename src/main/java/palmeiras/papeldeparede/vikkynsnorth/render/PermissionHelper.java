/*
 * Both methods build the same ComponentName from the context's package and
 * VideoWallpaperServiceURL, so isGranted matches exactly the service that request offers.
 */
package palmeiras.papeldeparede.vikkynsnorth.render;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import palmeiras.papeldeparede.vikkynsnorth.wallpaper.VideoWallpaperServiceURL;

/**
 * Hands the chosen video to the app's own live wallpaper: Android is asked to apply
 * VideoWallpaperServiceURL, and isGranted tells whether it is the current wallpaper.
 */
public class PermissionHelper {

    public static void request(Context context, Activity activity, int requestCode) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, VideoWallpaperServiceURL.class));
        // The chooser's result comes back to the activity's onActivityResult with requestCode.
        // Callers can then check isGranted.
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean isGranted(Context context) {
        // getWallpaperInfo returns null when the current wallpaper is not a live wallpaper, and
        // that case gives false.
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info != null && info.getComponent().equals(new ComponentName(context, VideoWallpaperServiceURL.class));
    }
}
