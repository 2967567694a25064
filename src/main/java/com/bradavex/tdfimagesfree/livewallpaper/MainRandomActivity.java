/*
 * Lets the user choose which downloaded wallpaper images take part in random selection. onCreate
 * wires a three-column grid over the shared assets list, a tap handler that flips each asset's
 * forRandom flag, and save and cancel buttons, then starts fetchImages. fetchImages downloads a
 * JSON array through the AppController request queue, falls back to endpoint2 on error, and
 * rebuilds assets from it. SetRandomStatus then reapplies the choice saved in the default
 * SharedPreferences. Save writes the choice back under selectedForRandomKey in a compact form and
 * closes the screen, cancel closes without writing, and requests are tagged with the activity so
 * onDestroy can cancel them.
 */
package com.bradavex.tdfimagesfree.livewallpaper;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainRandomActivity extends AppCompatActivity {
    /**
     * Primary list URL; endpoint2 is requested through fetchImages(String) when a request to this
     * one fails.
     */
    private static final String endpoint  = "https://mirror.example/mosaic/assets_cut.json?dl=1";
    private static final String endpoint2 = "http://wallpaper-maker.example/mosaic/assets_cut.json";
    private String TAG = MainRandomActivity.class.getSimpleName();
    private ProgressDialog pDialog;
    /**
     * Backing list handed to the adapter and shared by reference: fetch callbacks clear and refill
     * it in place, the grid tap toggles entries by position, and the save button reads it, so it
     * must not be swapped for a new list.
     */
    private ArrayList<Asset> assets;
    private GalleryRandomAdapter mAdapter;
    private RecyclerView recyclerView;

    /**
     * Preference key for the saved choice: a leading true or false, then the comma-separated
     * numbers of the assets with that value; every asset not listed has the opposite value.
     */
    public static final String selectedForRandomKey = "SelectedForRandom_key";

    private Button saveRandom;
    private Button cancelRandom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_random);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        recyclerView = findViewById(R.id.recycler_view);
        // Gives pDialog a non-null value before fetchImages replaces it with the dialog it
        // actually shows.
        pDialog = new ProgressDialog(this);

        assets = new ArrayList<>();
        mAdapter = new GalleryRandomAdapter(getApplicationContext(), assets);

        saveRandom = findViewById(R.id.save_button);
        saveRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds two comma-terminated lists of asset numbers, one of unselected assets and
                // one of selected ones.
                String falseNrs = "";
                String trueNrs = "";
                for (int i = 0; i < assets.size(); i++) {
                    Asset a = assets.get(i);
                    if (!a.getForRandom())
                        falseNrs += a.getNr().toString() + ",";
                    else
                        trueNrs += a.getNr().toString() + ",";
                }

                SharedPreferences app_prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = app_prefs.edit();
                // Only the shorter list is stored. Example: with numbers 1 to 5 and only 3
                // unselected, falseNrs is "3," (2 chars) and trueNrs is "1,2,4,5," (8 chars), so
                // "false,3," is saved. On a tie, including both empty when the list has not loaded
                // yet, the true form is written; "true," with no numbers later reads as nothing
                // selected.
                if (falseNrs.length() < trueNrs.length())
                    editor.putString(selectedForRandomKey, "false," + falseNrs);
                else
                    editor.putString(selectedForRandomKey, "true," + trueNrs);
                // commit writes synchronously, so the value is stored before finish() closes the
                // screen.
                editor.commit();

                finish();
            }
        });

        cancelRandom = findViewById(R.id.cancel_button);
        cancelRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Three columns per row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnItemTouchListener(new GalleryRandomAdapter.RecyclerTouchListener(getApplicationContext(), recyclerView,
                new GalleryRandomAdapter.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // Updates the model and the tapped cell's checkbox directly instead of
                        // notifying the adapter; position indexes assets, so both stay in step
                        // only while the grid shows that same list.
                        CheckBox cb = view.findViewById(R.id.checkBox);
                        Asset a = assets.get(position);
                        a.setForRandom(!a.getForRandom());
                        cb.setChecked(a.getForRandom());
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                }));
        fetchImages();
    }
    private void fetchImages() {
        // The shown dialog is kept in pDialog so the callbacks and onDestroy close this instance.
        pDialog = ProgressDialog.show(this, "", "Downloading list...");

        JsonArrayRequest req;
        try {
            req = new JsonArrayRequest(endpoint, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    if (response == null)
                        new Exception("NULL_RESPONSE");
                    if (response != null && response.length() == 0)
                        new Exception("ZERO_RESPONSE");
                    if (pDialog != null)
                        pDialog.hide();
                    if (pDialog != null)
                        pDialog.dismiss();
                    // Clearing first means a repeated fetch replaces the list instead of appending
                    // duplicates.
                    assets.clear();
                    // Parsing json array response
                    for (int i = 0; i < response.length(); i++) {

                        try {

                            JSONObject jsonObj = response.getJSONObject(i);

                            Asset a = new Asset();
                            a.setThumb(jsonObj.getString("thumb"));
                            a.setManifest("");
                            a.setAsset(jsonObj.getString("asset"));
                            a.setNr(jsonObj.getString("nr"));
                            assets.add(a);

                        } catch (JSONException e) {
                            // Each element needs string fields thumb, asset and nr; an element
                            // lacking one is logged and skipped while the remaining elements still
                            // load.
                            Log.e(TAG, "List parsing error: " + e.getMessage());

                            if (pDialog != null)
                                pDialog.hide();
                            if (pDialog != null)
                                pDialog.dismiss();
                        }

                    }
                    // The saved choice is applied only after the list is fully rebuilt, because
                    // unlisted assets default to the opposite flag; the adapter is notified last
                    // so the grid draws the final flags.
                    SetRandomStatus(assets);
                    mAdapter.notifyDataSetChanged();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Error: " + error.getMessage());

                    if (pDialog != null)
                        pDialog.hide();
                    if (pDialog != null)
                        pDialog.dismiss();

                    // Any network or parse error tries the second URL once; that request's error
                    // handler only logs and closes the dialog, so there is no further retry.
                    fetchImages(endpoint2);
                }
            });
        } catch (Exception e2) {
            // Built only when constructing the first request throws: the same parsing against
            // endpoint2, with no fallback if it fails.
            req = new JsonArrayRequest(endpoint2,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            if (pDialog != null)
                                pDialog.hide();
                            if (pDialog != null)
                                pDialog.dismiss();
                            assets.clear();
                            // Parsing json array response
                            for (int i = 0; i < response.length(); i++) {

                                try {

                                    JSONObject jsonObj = response.getJSONObject(i);

                                    Asset a = new Asset();
                                    a.setThumb(jsonObj.getString("thumb"));
                                    a.setManifest("");
                                    a.setAsset(jsonObj.getString("asset"));
                                    a.setNr(jsonObj.getString("nr"));
                                    assets.add(a);

                                } catch (JSONException e) {
                                    Log.e(TAG, "List parsing error: " + e.getMessage());

                                    if (pDialog != null)
                                        pDialog.hide();
                                    if (pDialog != null)
                                        pDialog.dismiss();
                                }

                            }
                            SetRandomStatus(assets);
                            mAdapter.notifyDataSetChanged();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Error: " + error.getMessage());
                    if (pDialog != null)
                        pDialog.hide();
                    if (pDialog != null)
                        pDialog.dismiss();
                }
            });
        }
        // Tagging with the activity lets onDestroy cancel whichever request is still pending.
        req.setTag(this);
        AppController.getInstance().addToRequestQueue(req);
    }
    /**
     * Same download and parsing as fetchImages() but for the given URL; on failure assets is left
     * as it was and only the dialog is closed.
     */
    private void fetchImages(String url) {
        pDialog = ProgressDialog.show(this, "", "Downloading list...");
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (pDialog != null)
                            pDialog.hide();
                        if (pDialog != null)
                            pDialog.dismiss();
                        assets.clear();
                        // Parsing json array response
                        for (int i = 0; i < response.length(); i++) {

                            try {

                                JSONObject jsonObj = response.getJSONObject(i);

                                Asset a = new Asset();
                                a.setThumb(jsonObj.getString("thumb"));
                                a.setManifest("");
                                a.setAsset(jsonObj.getString("asset"));
                                a.setNr(jsonObj.getString("nr"));
                                assets.add(a);

                            } catch (JSONException e) {
                                Log.e(TAG, "List parsing error: " + e.getMessage());

                                if (pDialog != null)
                                    pDialog.hide();
                                if (pDialog != null)
                                    pDialog.dismiss();
                            }
                        }
                        SetRandomStatus(assets);
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                if (pDialog != null)
                    pDialog.hide();
                if (pDialog != null)
                    pDialog.dismiss();
            }
        });
        req.setTag(this);
        AppController.getInstance().addToRequestQueue(req);
    }
    @Override
    protected void onDestroy() {
        // A list request still pending is cancelled, so no late callback reaches this screen, and
        // its progress dialog closes with it.
        AppController.getInstance().cancelPendingRequests(this);
        if (pDialog != null)
            pDialog.dismiss();
        super.onDestroy();
    }
    /**
     * Sets every asset's flag from the saved string. Example: with assets 1 to 5, "false,3,"
     * splits to [false, 3] because split drops the trailing empty piece, so all are set true and
     * then asset 3 false. With no numbers, as in the default "false" or a stored "true,", every
     * asset gets the opposite of the flag.
     */
    private void SetRandomStatus(ArrayList<Asset> array) {
        if (array == null)
            return;
        // An empty list returns before the preference is read.
        if (array.size() == 0)
            return;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String imageList = pref.getString(selectedForRandomKey, "false");
        String[] imageListSplit = imageList.split(",");

        boolean status = false;
        // A first piece containing true counts as true; anything else, including the default,
        // counts as false.
        if (imageListSplit[0].contains("true"))
            status = true;
        else
            status = false;

        if (imageListSplit.length > 1) {
            if (status) {
                for (int i = 0; i < array.size(); i++)
                    (array.get(i)).setForRandom(false);
            }
            else {
                for (int i = 0; i < array.size(); i++)
                    (array.get(i)).setForRandom(true);
            }
            // Numbers start at index 1 after the flag; each is looked up by FindAssetNr in the
            // field assets, which is the same list passed in by every caller here.
            for (int i = 1; i < imageListSplit.length; i++) {
                Asset found = FindAssetNr(imageListSplit[i]);
                // a saved number may no longer be in the downloaded list
                if (found != null)
                    found.setForRandom(status);
            }
        }
        else {
            if (!status) {
                for (int i = 0; i < array.size(); i++)
                    (array.get(i)).setForRandom(true);
            }
            else {
                for (int i = 0; i < array.size(); i++)
                    (array.get(i)).setForRandom(false);
            }
        }
    }
    /**
     * Linear search returning the first asset whose number equals nr as exact text, so "07" does
     * not match "7"; null when none matches.
     */
    private @Nullable Asset FindAssetNr(String nr) {
        for (int i = 0; i < assets.size(); i++) {
            if ((assets.get(i)).getNr().contentEquals(nr))
                return assets.get(i);
        }
        return null;
    }
}
