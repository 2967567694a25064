/*
 * Shows a three-column grid of wallpaper entries downloaded as a JSON array. A tap asks for
 * confirmation, then stores the chosen entry in the default shared preferences, sends an
 * "OnDownloadAndSet" event to Unity, and closes the screen. The list is fetched with Volley
 * through AppController's queue, trying the primary endpoint first and, on a network error, the
 * fallback endpoint once. The assets list and the pDialog field are shared between the grid, the
 * click handlers and the request callbacks. Every request is tagged with the activity so onDestroy
 * can cancel it.
 */
package com.bradavex.tdfimagesfree.livewallpaper;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.lostpolygon.unity.livewallpaper.LiveWallpaperUnityFacade;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private String TAG = MainActivity.class.getSimpleName();
    private static final String endpoint = "https://files.example/s/assets_cut_test.json?dl=1"; //primary json list
    private static final String endpoint2 = "https://files.example/mosaic/assets_cut.json"; //fallback json list
    /**
     * The same list instance is given to the adapter, and the fetch callbacks refill it in place
     * and then call notifyDataSetChanged.
     */
    private ArrayList<Asset> assets;
    private RecyclerView recyclerView;
    private GalleryAdapter mAdapter;
    /**
     * Each fetch replaces this field with a newly shown dialog. The callbacks and onDestroy
     * dismiss whichever dialog the field holds at that moment.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        recyclerView = findViewById(R.id.recycler_view);

        // This placeholder keeps pDialog non-null until fetchImages replaces it with a visible
        // dialog.
        pDialog = new ProgressDialog(this);

        assets = new ArrayList<>();
        mAdapter = new GalleryAdapter(getApplicationContext(), assets);

        // The grid has three columns, so twelve entries fill four rows.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnItemTouchListener(new GalleryAdapter.RecyclerTouchListener(getApplicationContext(), recyclerView, new GalleryAdapter.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The position comes straight from the touch listener and indexes assets, so it is
                // only valid while the list is not being refilled.
                String assetNr = assets.get(position).getNr();
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(MainActivity.this);
                mBuilder.setTitle("Set Wallpaper nr " + assetNr);
                mBuilder.setMessage("Download and set this wallpaper ?");
                mBuilder.setCancelable(true);
                mBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                      //call Unity event to download and set the selected asset

                        String args = assets.get(position).getAsset() + "," + assets.get(position).getManifest();

                        //save latest selected asset to shared preferences
                        SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

                        // These three keys hold the last confirmed choice; a later confirmation
                        // overwrites them.
                        sharedPreferencesEditor.putString("ActiveAssetURL_key", assets.get(position).getAsset());
                        sharedPreferencesEditor.putString("ActiveAssetManifestURL_key", assets.get(position).getManifest());
                        sharedPreferencesEditor.putString("ActiveAssetNr_key", assets.get(position).getNr());
                     
                        // commit writes synchronously, so the choice is stored before the Unity
                        // event is sent and before the activity finishes.
                        sharedPreferencesEditor.commit();
                      
                        // The argument is "asset,manifest"; since parsing leaves the manifest
                        // empty, an asset value of a.bundle yields "a.bundle,".
                        LiveWallpaperUnityFacade.getEventsProxy().customEventReceived("OnDownloadAndSet", args);
                        if (dialog != null)
                            dialog.dismiss(); //close dialog
                        // The list progress dialog is closed too, in case it is still open when
                        // the activity finishes.
                        if (pDialog != null)
                            pDialog.dismiss();
                        //close the activity
                        finish();
                    }
                });

                // NO only closes the dialog; nothing is stored and no event is sent.
                mBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dialog != null)
                            dialog.dismiss();//close dialog
                    }
                });
                AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // The fetch starts only after the adapter is attached, so its results show up through
        // notifyDataSetChanged.
        fetchImages(); //gets list of assets

    }

    private void fetchImages() { //fetch the asset list
        // ProgressDialog.show both creates and shows the dialog, replacing any earlier one held in
        // pDialog.
        pDialog = ProgressDialog.show(this, "", "Downloading list...");

        JsonArrayRequest req = null;
        // The try covers only building the request. A failed download is handled by
        // onErrorResponse below, while the catch branch builds the same request against endpoint2
        // with no further fallback.
        try {
          //using endpoint 1
            req = new JsonArrayRequest(endpoint,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                                if(response == null){
                                    Exception e = new Exception("NULL_RESPONSE");
                                }
                                if(response != null && response.length() == 0){
                                    Exception e = new Exception("ZERO_RESPONSE");
                                }
                               
                    
                    // The dialog is closed before parsing starts, so a slow parse runs with no
                    // progress shown.
                    if (pDialog != null)
                        pDialog.hide();
                    if (pDialog != null)
                        pDialog.dismiss();

                    // Clearing first makes a repeated fetch replace the grid contents instead of
                    // appending to them.
                    assets.clear();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject jsonObject = response.getJSONObject(i);
                            Asset asset = new Asset();

                                // getString throws if "thumb", "asset" or "nr" is missing, and the
                                // entry is added only after all three succeed. For example, in a
                                // 3-item array whose second item has no "nr", two entries are kept
                                // and the third moves to position 1.
                                asset.setThumb(jsonObject.getString("thumb"));
                                // The manifest is set to an empty string for every entry, so no
                                // manifest value is read from the JSON.
                                asset.setManifest("");
                                asset.setAsset(jsonObject.getString("asset"));
                                asset.setNr(jsonObject.getString("nr"));

                            assets.add(asset);
                        } catch (JSONException e) {
                            // A bad entry is logged and skipped, and the loop continues with the
                            // next index.
                            Log.e(TAG, "List parsing error: " + e.getMessage());
                            if (pDialog != null) {
                                pDialog.hide();
                            }
                            if (pDialog != null) {
                                pDialog.dismiss();
                            }
                        }
                    }
                    // The grid is notified once, after the whole array is parsed.
                    mAdapter.notifyDataSetChanged();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Error: " + error.getMessage());
                    if (pDialog != null) {
                        pDialog.hide();
                    }
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                    // The fallback request shows its own progress dialog. Its error handler does
                    // not retry, so there are at most two attempts per call.
                    fetchImages(endpoint2);//fetch images from 2nd endpoint

                }
            });
        } catch (Exception e) {
          //using endpoint 2
            req = new JsonArrayRequest(endpoint2,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {

                            if (pDialog != null)
                                pDialog.hide();
                            if (pDialog != null)
                                pDialog.dismiss();

                            // This branch parses entries and reports parse errors exactly as the
                            // primary listener does.
                            assets.clear();
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    Asset asset = new Asset();


                                        asset.setThumb(jsonObject.getString("thumb"));

                                        asset.setManifest("");
                                        asset.setAsset(jsonObject.getString("asset"));
                                        asset.setNr(jsonObject.getString("nr"));


                                    assets.add(asset);
                                } catch (JSONException e) {
                                    Log.e(TAG, "List parsing error: " + e.getMessage());
                                    if (pDialog != null) {
                                        pDialog.hide();
                                    }
                                    if (pDialog != null) {
                                        pDialog.dismiss();
                                    }
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure here only logs the error and closes the dialog, leaving the grid
                    // as it was.
                    Log.e(TAG, "Error: " + error.getMessage());
                    if (pDialog != null) {
                        pDialog.hide();
                    }
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                }
            });

        }
        // Adding request to request queue
        req.setTag(this);
        // The request is tagged with this activity, which is what lets cancelPendingRequests in
        // onDestroy find it.
        AppController.getInstance().addToRequestQueue(req);
    }


    /**
     * Fetches the list from the given URL with the same parsing as above. On error it only logs
     * and closes the dialog, which ends the fallback chain.
     */
    private void fetchImages(String pJsonLink) { //fetch the asset list
        pDialog = ProgressDialog.show(this, "", "Downloading list...");

      //using the link received as param
        JsonArrayRequest req = new JsonArrayRequest(pJsonLink,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {


                        if (pDialog != null)
                            pDialog.hide();
                        if (pDialog != null)
                            pDialog.dismiss();

                        // Clearing here drops anything a partial earlier response added, so the
                        // grid shows only this response's entries.
                        assets.clear();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                Asset asset = new Asset();


                                    asset.setThumb(jsonObject.getString("thumb"));

                                    asset.setManifest("");
                                    asset.setAsset(jsonObject.getString("asset"));
                                    asset.setNr(jsonObject.getString("nr"));

                                assets.add(asset);
                            } catch (JSONException e) {
                                Log.e(TAG, "List parsing error: " + e.getMessage());
                                if (pDialog != null) {
                                    pDialog.hide();
                                }
                                if (pDialog != null) {
                                    pDialog.dismiss();
                                }
                            }
                        }
                        // The adapter is refreshed after every successful response, even one whose
                        // entries all failed to parse, which leaves the grid empty.
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                if (pDialog != null) {
                    pDialog.hide();
                }
                if (pDialog != null) {
                    pDialog.dismiss();
                }
            }
        });
        // Adding request to request queue
        req.setTag(this);
        AppController.getInstance().addToRequestQueue(req);
    }

    @Override
    protected void onDestroy() {
        // A list request still pending is cancelled, so no late callback reaches this screen, and
        // its progress dialog closes with it.
        AppController.getInstance().cancelPendingRequests(this);
        // This closes the dialog of a request that was cancelled before it answered, since no
        // callback would run to close it.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

}
