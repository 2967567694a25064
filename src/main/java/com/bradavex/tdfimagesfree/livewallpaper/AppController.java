/*
 * Keeps the app's one instance in a static field set in onCreate, and creates a single Volley
 * RequestQueue on the first addToRequestQueue call so that every request shares it;
 * cancelPendingRequests does nothing until that queue exists.
 */
package com.bradavex.tdfimagesfree.livewallpaper;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: one Volley request queue for the wallpaper lists and their thumbnails.
 */
public class AppController extends Application {

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line runs, so callers must not use it before
        // Application.onCreate.
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        mRequestQueue.add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null)
            mRequestQueue.cancelAll(tag);
    }
}
