/*
 * Stand-in for the Unity live-wallpaper plugin's facade (see UnityWallpaperService). The events that
 * the app sends to the engine side are logged under this class's name, so that a run can see them.
 */
package com.lostpolygon.unity.livewallpaper;

import android.util.Log;

public class LiveWallpaperUnityFacade {

    private static final String TAG = "LiveWallpaperUnityFacade";
    private static final EventsProxy sEventsProxy = new EventsProxy();

    public static EventsProxy getEventsProxy() {
        return sEventsProxy;
    }

    public static class EventsProxy {
        public void customEventReceived(String name, String value) {
            Log.i(TAG, "customEventReceived " + name + " " + value);
        }

        public void preferenceChanged(String key) {
            Log.i(TAG, "preferenceChanged " + key);
        }

        public void preferencesActivityTriggered() {
            Log.i(TAG, "preferencesActivityTriggered");
        }
    }
}
