/*
 * A live wallpaper service built on the Unity wallpaper service. It writes the default preference
 * values before the base service is created. Each engine it hands out reports its main colours to
 * the system from one fixed black drawable, not from the rendered scene, so the reported colours
 * do not change.
 */
package com.bradavex.tdfimagesfree.livewallpaper;

import android.app.WallpaperColors;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.support.annotation.RequiresApi;
import android.view.SurfaceHolder;

import com.lostpolygon.unity.livewallpaper.UnityWallpaperService;

public class LiveWallpaperService extends UnityWallpaperService {

    @Override public WallpaperService.Engine onCreateEngine() {
        return new UnityWallpaperEngine2();
    }

    @Override
    public void onCreate() {
        // With readAgain false, defaults are applied only if they have never been applied before,
        // so values the user has changed are kept. Calling this before super.onCreate means the
        // preferences already hold defaults while the base service is being created.
        PreferenceManager.setDefaultValues(this.getApplicationContext(), R.xml.preferences, false);//default settings
        super.onCreate();
    }

    public class UnityWallpaperEngine2 extends UnityWallpaperService.UnityWallpaperEngine {
        @Override public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            // Notify system we published new WallpaperColors ASAP
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                // This asks the system to call onComputeColors again; the check is needed because
                // both calls exist only from API 27.
                notifyColorsChanged();
            }
        }

        // Provide main colors to WallpaperManager
        @RequiresApi(api = Build.VERSION_CODES.O_MR1)
        @Override public WallpaperColors onComputeColors() {
            // Because the colours come from the bundled black drawable, the result is the same on
            // every call.
            Drawable wallpaperDrawable = LiveWallpaperService.this.getDrawable(R.drawable.black);
            return WallpaperColors.fromDrawable(wallpaperDrawable);
        }
    }
}
