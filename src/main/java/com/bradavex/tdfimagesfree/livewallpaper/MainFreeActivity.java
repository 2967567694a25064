/*
 * Shows a three-column gallery of live wallpapers whose list is downloaded as a JSON array, and
 * lets the user apply one or go to the paid screen. onCreate sets up the grid and tap handling,
 * then calls fetchImages, which queues a request to the primary endpoint. On a network error, the
 * one-argument fetchImages retries once against the second endpoint. Each successful response
 * refills the shared assets list the adapter shows, moving listFree entries to the front unless
 * one of SettingsActivity's four mIs flags is set. Those same flags, or listFree membership,
 * decide whether tapping an item offers to set it or prompts to activate.
 */
package com.bradavex.tdfimagesfree.livewallpaper;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.lostpolygon.unity.livewallpaper.LiveWallpaperUnityFacade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFreeActivity extends AppCompatActivity {

    private String TAG = MainFreeActivity.class.getSimpleName();

    /**
     * Primary source of the wallpaper list; fetchImages requests it first.
     */
    private static final String endpoint = "https://www.dropbox.com/s/examplelistid/assets_cut_test.json?dl=1";
    /**
     * Fallback source, used when the primary request reports an error or its construction throws.
     */
    private static final String endpoint2 = "https://wallpapers.example/mosaic/assets_cut.json";

    /**
     * Handed to mAdapter in onCreate; each response clears and refills this same instance rather
     * than replacing it, then calls notifyDataSetChanged so the grid follows.
     */
    private ArrayList<Asset> assets;
    private GalleryFreeAdapter mAdapter;
    private RecyclerView recyclerView;
    private Button activateRandom;

    /**
     * Progress dialog for the list download; fetchImages replaces the instance built in onCreate,
     * and each callback path hides and dismisses whichever one is current.
     */
    private ProgressDialog pDialog;

    /**
     * Wallpaper numbers usable without any entitlement flag, matched against each asset's nr by
     * isOnFreeList and, through it, by AssetComp.
     */
    public static int listFree[] = { 159, 13, 141, 138, 114, 109, 95, 71, 50, 6, 4, 149};

    /**
     * Parses number as a decimal int and scans listFree linearly, so "13" gives true and "12"
     * false. A string that is not an integer makes Integer.parseInt throw NumberFormatException,
     * which is not caught here and reaches callers such as the tap handler and the sort
     * comparator.
     */
    public static boolean isOnFreeList(String number){

        int n = Integer.parseInt(number);

        for (int i=0; i<listFree.length; i++ )
            if (n == listFree[i]) return true;

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        recyclerView = findViewById(R.id.recycler_view);
        assets = new ArrayList<>();

        pDialog = new ProgressDialog(this);

        mAdapter = new GalleryFreeAdapter(getApplicationContext(), assets);

        // The label reflects entitlement: any of the four SettingsActivity flags means access is
        // already held, so the button offers to change subscription instead of activating.
        activateRandom = findViewById(R.id.activate_button);
        if(activateRandom != null) {
            if(SettingsActivity.mIsPrem1 || SettingsActivity.mIsSub1 || SettingsActivity.mIsSub3 || SettingsActivity.mIsSub6)
                activateRandom.setText("CHANGE SUBS.");
            else
                activateRandom.setText("ACTIVATE  LIBRARY");
        }

        // Opens PaidActivity using the SettingsActivity instance as the intent context, then
        // finishes this screen.
        activateRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent set = new Intent( SettingsActivity.getInstance(), PaidActivity.class);
                startActivity(set);
                MainFreeActivity.this.finish();
            }
        });

        // Three columns per row; the adapter and touch listener are given the application context
        // rather than the activity.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // Taps are detected by the adapter's RecyclerTouchListener and delivered with the item
        // position, which indexes assets directly.
        recyclerView.addOnItemTouchListener(new GalleryFreeAdapter.RecyclerTouchListener(getApplicationContext(), recyclerView, new GalleryFreeAdapter.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                final AlertDialog.Builder alertDialogBuilder;
                final String nr = assets.get(position).getNr();

                // An item can be set when any of the four entitlement flags is true or its nr is
                // in listFree; otherwise the else branch shows a prompt to activate the full
                // library instead.
                if( (SettingsActivity.mIsPrem1 || SettingsActivity.mIsSub1 || SettingsActivity.mIsSub3 || SettingsActivity.mIsSub6) || MainFreeActivity.isOnFreeList(nr) ) {
                    alertDialogBuilder = new AlertDialog.Builder(MainFreeActivity.this);

                    // set title
                    alertDialogBuilder.setTitle("Set Wallpaper nr "+nr);

                    // set dialog message
                    alertDialogBuilder
                            .setMessage("Download and set this wallpaper ?")
                            .setCancelable(true)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // The event payload is the asset URL and manifest joined by a
                                    // comma; parsing sets every manifest empty, so only the asset
                                    // part carries data.
                                    String message = assets.get(position).getAsset() +
                                            "," +
                                            assets.get(position).getManifest();

                                    // The chosen asset, manifest and number are stored under the
                                    // Active keys with commit, which writes synchronously, so they
                                    // are persisted before the download event is raised below.
                                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
                                    sharedPrefEditor.putString("ActiveAssetURL_key", assets.get(position).getAsset());
                                    sharedPrefEditor.putString("ActiveAssetManifestURL_key", assets.get(position).getManifest());
                                    sharedPrefEditor.putString("ActiveAssetNr_key", assets.get(position).getNr());
                                    sharedPrefEditor.commit();

                                    // Passes the download-and-set request, with the comma-joined
                                    // payload, to the Unity wallpaper side through the facade's
                                    // events proxy.
                                    LiveWallpaperUnityFacade.getEventsProxy().customEventReceived("OnDownloadAndSet", message);

                                    if(dialog != null) dialog.dismiss();
                                    if(pDialog != null) pDialog.dismiss();

                                    // Closes both this gallery and the SettingsActivity instance
                                    // once the wallpaper has been requested.
                                    MainFreeActivity.this.finish();

                                    SettingsActivity.getInstance().finish();

                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if(dialog != null) dialog.dismiss();
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();


                }
                else {
                    alertDialogBuilder = new AlertDialog.Builder(MainFreeActivity.this);

                    // set title
                    alertDialogBuilder.setTitle("Set Wallpaper nr "+nr);

                    // set dialog message
                    alertDialogBuilder
                            .setMessage("Please ACTIVATE FULL LIBRARY. "+assets.size()+" live wallpapers and growing!")
                            .setCancelable(true)
                            .setPositiveButton("ACTIVATE", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if(dialog != null) dialog.dismiss();
                                    if(pDialog != null) pDialog.dismiss();

                                    // Same route to PaidActivity as the activate button, taken
                                    // after closing this dialog and any leftover progress dialog.
                                    Intent set = new Intent( SettingsActivity.getInstance(), PaidActivity.class);
                                    startActivity(set);
                                    MainFreeActivity.this.finish();
                                }
                            })
                            .setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if(dialog != null) dialog.dismiss();
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();

                }

            }


            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Fetching data from server
        fetchImages();

    }

    /**
     * Shows the progress dialog, then builds a request for the primary endpoint whose error
     * listener falls back to the second endpoint. If constructing that request throws, the catch
     * branch builds the same parsing handler against the second endpoint directly. Either request
     * is tagged and queued through AppController, so the callbacks run later, not within this
     * call.
     */
    private void fetchImages() {
        pDialog = ProgressDialog.show(this, "", "Downloading list...");


        JsonArrayRequest req1;
        try {

            req1 = new JsonArrayRequest(endpoint,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {

                            if ( null == response )
                                new Exception("NULL_RESPONSE");
                            if ( null != response && response.length() == 0 )
                                new Exception("ZERO_RESPONSE");

                            // Both hide and dismiss are called on the current dialog; dismiss is
                            // what removes it from the screen.
                            if (pDialog != null) pDialog.hide();
                            if (pDialog != null) pDialog.dismiss();

                            // Parsing json
                            assets.clear();
                            // Each element must be an object with thumb, asset and nr strings. An
                            // element missing one is logged and skipped while the rest still load.
                            for (int i = 0; i < response.length(); i++) {
                                try {

                                    JSONObject obj = response.getJSONObject(i);
                                    Asset a = new Asset();
                                    a.setThumb(obj.getString("thumb"));
                                    a.setManifest("");
                                    a.setAsset(obj.getString("asset"));
                                    a.setNr(obj.getString("nr"));

                                    assets.add(a);

                                } catch (JSONException e) {
                                    Log.e(TAG, "List parsing error: " + e.getMessage());
                                    if (pDialog!=null) pDialog.hide();
                                    if (pDialog != null) pDialog.dismiss();
                                }
                            }


                            // Only users with no entitlement flag get the list reordered;
                            // subscribers see server order. Collections.sort is stable, so nrs 7,
                            // 13, 20, 4 become 13, 4, 7, 20: free entries first, each group
                            // keeping its original order.
                            if (SettingsActivity.mIsPrem1 || SettingsActivity.mIsSub1 || SettingsActivity.mIsSub3 || SettingsActivity.mIsSub6) {}
                            else
                                Collections.sort(assets, new AssetComp());
                            // Redraws the grid from the refilled list; it runs even when nothing
                            // parsed, which leaves the grid empty.
                            mAdapter.notifyDataSetChanged();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Error: " + error.getMessage());
                    if (pDialog!=null) pDialog.hide();
                    if (pDialog != null) pDialog.dismiss();
                    // Calls the one-argument overload, whose own error listener only logs and
                    // closes the dialog, so at most one fallback happens per fetch.
                    fetchImages(endpoint2);

                }
            });


        } catch (Exception e) {

            // Same parsing, sorting and notifying as the primary handler, pointed at the fallback
            // endpoint.
            req1 = new JsonArrayRequest(endpoint2,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {

                            if (pDialog!=null) pDialog.hide();
                            if (pDialog != null) pDialog.dismiss();

                            // Parsing json
                            assets.clear();
                            for (int i = 0; i < response.length(); i++) {
                                try {

                                    JSONObject obj = response.getJSONObject(i);
                                    Asset a = new Asset();
                                    a.setThumb(obj.getString("thumb"));
                                    a.setManifest("");
                                    a.setAsset(obj.getString("asset"));
                                    a.setNr(obj.getString("nr"));

                                    assets.add(a);

                                } catch (JSONException e) {
                                    Log.e(TAG, "List parsing error: " + e.getMessage());
                                    if (pDialog!=null) pDialog.hide();
                                    if (pDialog != null)pDialog.dismiss();
                                }
                            }


                            if (SettingsActivity.mIsPrem1 || SettingsActivity.mIsSub1 || SettingsActivity.mIsSub3 || SettingsActivity.mIsSub6) {}
                            else
                                Collections.sort(assets, new AssetComp());
                            mAdapter.notifyDataSetChanged();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Error: " + error.getMessage());
                    if (pDialog != null) pDialog.hide();
                    if (pDialog != null) pDialog.dismiss();
                }
            });


        }

        // Adding request to request queue
        req1.setTag(this);
        // The tag set just before lets onDestroy cancel this request through
        // cancelPendingRequests(this).
        AppController.getInstance().addToRequestQueue(req1);

    }


    /**
     * Fetches from the given endpoint, which shadows the static field of the same name, with the
     * same parse, sort and notify steps as the primary handler. A failure here is only logged and
     * leaves assets as it was.
     */
    private void fetchImages(String endpoint) {
        pDialog = ProgressDialog.show(this, "", "Downloading list...");


        // Making volley's json array request
        JsonArrayRequest req = new JsonArrayRequest(endpoint,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        if (pDialog!=null) pDialog.hide();
                        if (pDialog != null) pDialog.dismiss();

                        // Parsing json
                        assets.clear();
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject obj = response.getJSONObject(i);
                                Asset a = new Asset();
                                a.setThumb(obj.getString("thumb"));
                                a.setManifest("");
                                a.setAsset(obj.getString("asset"));
                                a.setNr(obj.getString("nr"));

                                assets.add(a);

                            } catch (JSONException e) {
                                Log.e(TAG, "List parsing error: " + e.getMessage());
                                if (pDialog!=null) pDialog.hide();
                                if (pDialog != null) pDialog.dismiss();
                            }
                        }


                        if (SettingsActivity.mIsPrem1 || SettingsActivity.mIsSub1 || SettingsActivity.mIsSub3 || SettingsActivity.mIsSub6) {}
                        else
                            Collections.sort(assets, new AssetComp());
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                if (pDialog!=null) pDialog.hide();
                if (pDialog != null) pDialog.dismiss();
            }
        });

        // Adding request to request queue
        req.setTag(this);
        // Tagged with this activity like the primary request, so onDestroy cancels it too.
        AppController.getInstance().addToRequestQueue(req);

    }

    @Override
    protected void onDestroy() {
        // A list request still pending is cancelled, so no late callback reaches this screen, and
        // its progress dialog closes with it.
        AppController.getInstance().cancelPendingRequests(this);
        if (pDialog != null) pDialog.dismiss();
        super.onDestroy();
    }

    // Orders wallpapers from the free list before the others
    private class AssetComp implements Comparator<Asset> {

        /**
         * Returns -1 when only a is free, 1 when only b is, and 0 otherwise, so entries fall into
         * just two groups with no ordering by number inside either. Each comparison parses both nr
         * strings through isOnFreeList.
         */
        public int compare(Asset a, Asset b) {

            boolean aFree = MainFreeActivity.isOnFreeList(a.getNr());
            boolean bFree = MainFreeActivity.isOnFreeList(b.getNr());

            if (aFree == bFree)
                return 0;

            return aFree ? -1 : 1;
        }
    }

}
