/*
 * Stand-in for the Unity live-wallpaper plugin's utility (see UnityWallpaperService): it opens the
 * system live-wallpaper preview for the wallpaper service that this app declares.
 */
package com.lostpolygon.unity.livewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.service.wallpaper.WallpaperService;

public class LiveWallpaperUtility {

    /** The flag belongs to the real plugin; the stand-in does not use it. */
    public static void openWallpaperPreview(Activity activity, boolean flag) {
        Intent query = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(activity.getPackageName());
        ServiceInfo service = activity.getPackageManager().queryIntentServices(query, 0).get(0).serviceInfo;
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(service.packageName, service.name));
        activity.startActivity(intent);
    }
}
