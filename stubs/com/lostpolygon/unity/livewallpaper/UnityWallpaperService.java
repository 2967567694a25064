/*
 * Stand-in for the Unity engine's live-wallpaper plugin (com.lostpolygon.unity.livewallpaper), a host
 * that is not here. It renders nothing: the engine only logs its start so that a run can see it.
 */
package com.lostpolygon.unity.livewallpaper;

import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

public class UnityWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new UnityWallpaperEngine();
    }

    public class UnityWallpaperEngine extends Engine {
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            Log.i("UnityWallpaperService", "engine created");
        }
    }
}
