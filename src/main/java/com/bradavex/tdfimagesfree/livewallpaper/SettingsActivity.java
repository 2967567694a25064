/*
 * Builds the wallpaper settings screen from a preference resource and wires click handlers that
 * open store pages, gallery activities and a cache-clearing dialog. It forwards every preference
 * change to the wallpaper through LiveWallpaperUnityFacade's events proxy. It also owns a
 * BillingManager whose callbacks, routed through UpdateListener, set four static ownership flags.
 * saveData writes those flags to the activity's private preferences, and loadData reads them back
 * when the activity is created. activeFeatures enables the "pref_cat_random" category only while
 * at least one flag is true. The change listener is registered in onResume and removed in onPause,
 * and the billing manager is destroyed in onDestroy.
 */
package com.bradavex.tdfimagesfree.livewallpaper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lostpolygon.unity.livewallpaper.LiveWallpaperUnityFacade;
import com.bradavex.tdfimagesfree.livewallpaper.billing.BillingConstants;
import com.bradavex.tdfimagesfree.livewallpaper.billing.BillingManager;

import java.util.List;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener, View.OnClickListener {

	private static final String  TAG                               = "SettingsActivity";
    private SharedPreferences mDefaultPreferences;
    
    private Preference        more_pref;
    
    private Preference         rate_pref;
    private Preference         buy_pref;
    
    private Preference getLW2_pref;
    private Preference getLW3_pref;
    private Preference getLW4_pref;
    private Preference getLW5_pref;

    private Preference        reset_pref;

    
    /**
     * Holds the most recently created instance; it is null until onCreate first runs.
     */
    private static SettingsActivity _instance = null;
    public static SettingsActivity getInstance() {
        return _instance;
    }

    /**
     * Enabled or disabled by both activeFeatures methods, depending on ownership.
     */
    PreferenceCategory  featuresCat;
    public boolean freeUnlock = false;

    /**
     * loadData sets this to true only when no stored flag was true, so the "LIBRARY FULL ACTIVE"
     * toast appears only when a purchase shows up in a session that started locked.
     */
    public boolean showAlertUnlock = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _instance = this;

        // The resource must define every key looked up below, because findPreference returns null
        // for a missing key and the listener call that follows would then throw.
        addPreferencesFromResource(R.xml.preferences);

        more_pref         = findPreference("More_pref");
        more_pref.setOnPreferenceClickListener(this);

        rate_pref         = findPreference("Rate_pref");
        rate_pref.setOnPreferenceClickListener(this);

        reset_pref        = findPreference("Reset_pref");
        reset_pref.setOnPreferenceClickListener(this);
        
        
         // These four store links share the class-wide onPreferenceClick dispatcher instead of
         // having their own listeners.
         getLW2_pref        = findPreference("getLW2_pref");
         getLW2_pref.setOnPreferenceClickListener(this);
         getLW3_pref        = findPreference("getLW3_pref");
         getLW3_pref.setOnPreferenceClickListener(this);
         getLW4_pref        = findPreference("getLW4_pref");
         getLW4_pref.setOnPreferenceClickListener(this);
         getLW5_pref        = findPreference("getLW5_pref");
         getLW5_pref.setOnPreferenceClickListener(this);
         
        buy_pref        = findPreference("Buy_pref");
        buy_pref.setOnPreferenceClickListener(this);


        Preference galleryRandom = findPreference("galleryRandom_pref");
        galleryRandom.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the random gallery screen; the click is reported as handled.
                Intent intent = new Intent(SettingsActivity.this, MainRandomActivity.class);
                startActivity(intent);
                return true;
            }
        });


        Preference bgfile_pref = findPreference("gallery_pref");
        bgfile_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the free gallery screen.
                Intent intent = new Intent(SettingsActivity.this, MainFreeActivity.class);
                startActivity(intent);
                return true;
            }
        });

        //clean cache
        Preference bgCache = findPreference("CleanCache_key");
        bgCache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Asks for confirmation first; the negative button has a null listener, so it only
                // dismisses the dialog.
                new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle("CLEAN CACHE")
                        .setMessage("Do you really want delete all cached wallpapers ?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // clean cache
                                LiveWallpaperUnityFacade.getEventsProxy().customEventReceived("CleanCache_key", "");

                                // The toast is shown right after the event is sent, without
                                // waiting for any result.
                                Toast.makeText(SettingsActivity.this, "CLEANING CACHE...", Toast.LENGTH_LONG).show();

                            }})
                        .setNegativeButton(android.R.string.no, null).show();

                return true;
            }
        });



        // This must be looked up before activeFeatures runs below, which dereferences it.
        featuresCat = (PreferenceCategory) findPreference("pref_cat_random");


        // Must be set before loadData, which reads its preferences through mActivity.
        mActivity = this;
        mUpdateListener = new UpdateListener();
        // Billing callbacks reach this activity only through mUpdateListener.
        mBillingManager = new BillingManager(mActivity, mUpdateListener);

        // Stored flags are loaded before activeFeatures applies them, so a returning owner gets
        // the category enabled without a toast (showAlertUnlock is false).
        loadData();
        activeFeatures();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Tells the wallpaper side that the settings screen is open.
        LiveWallpaperUnityFacade.getEventsProxy().preferencesActivityTriggered();
        // Assigned here rather than in onCreate; onPause and the Reset_pref branch both use this
        // field.
        mDefaultPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mDefaultPreferences.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);


        // BILLING
        if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponse.OK) {
            // Purchases are checked again on every resume, but only while the client reports
            // BillingResponse.OK.
            mBillingManager.queryPurchases();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so changes made while paused are not forwarded.
        mDefaultPreferences.unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    @Override
    public void onDestroy() {

        // The billing manager is released before the activity's own teardown.
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Keys are compared ignoring case. Each matching branch opens its target with an
        // ACTION_VIEW intent. Every click, matched or not, returns true, so it counts as handled.
        if (preference.getKey().compareToIgnoreCase("icon_visit_pref") == 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://examplesoft.example"));
            startActivity(intent);
        }
        else if (preference.getKey().compareToIgnoreCase("More_pref") == 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://search?q=pub:examplesoft.example"));
            startActivity(intent);
        }
        else if (preference.getKey().compareToIgnoreCase("Rate_pref") == 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.examplesoft.tdfimagesfree.livewallpaper"));
            startActivity(intent);
        }
        else if (preference.getKey().compareToIgnoreCase("Reset_pref") == 0) {
            // commit clears every default preference synchronously. The toast asks the user to
            // reopen the screen because the preference views already shown still display the old
            // values.
            mDefaultPreferences.edit().clear().commit();
            Toast.makeText(this, "SETTINGS BACK TO DEFAULT. Close and open Settings panel.", Toast.LENGTH_LONG).show();
            // The "reset" event lets the wallpaper react to the cleared settings.
            LiveWallpaperUnityFacade.getEventsProxy().customEventReceived("reset", "");
        }

        else if (preference.getKey().compareToIgnoreCase("Buy_pref") == 0) {
            // Opens the same store page as getLW2_pref.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.examplesoft.livewallpaper.amoled"));
            startActivity(intent);
        }

        else if  (preference.getKey().compareToIgnoreCase("getLW2_pref") == 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.examplesoft.livewallpaper.amoled"));
            startActivity(intent);
        }
        else if  (preference.getKey().compareToIgnoreCase("getLW3_pref") == 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.examplesoft.galaxypacklivewallpaper"));
            startActivity(intent);
        }
        else if  (preference.getKey().compareToIgnoreCase("getLW4_pref") == 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.examplesoft.livewallpaper.zentaled"));
            startActivity(intent);
        }
        else if  (preference.getKey().compareToIgnoreCase("getLW5_pref") == 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.examplesoft.livewallpaper.neoline"));
            startActivity(intent);
        }


        return true;
    }

    @Override
    public void onClick(View view) {

        // Buttons are told apart by view id; an id that matches none of them does nothing.
        if (view.getId() == R.id.blogButton) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://examplesoft.example"));
            startActivity(intent);
        } else if (view.getId() == R.id.facebookButton) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.facebook.com/examplesoftapps/"));
            startActivity(intent);
        } else if (view.getId() == R.id.twitterButton) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://twitter.com/examplesoftNet"));
            startActivity(intent);
        } else if (view.getId() == R.id.shareButton) {

            // Shares plain text through a chooser. FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET makes the
            // share target drop out of this task when the task is reset.
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Examplesoft livewallpaper");
            i.putExtra(android.content.Intent.EXTRA_TEXT, "Hi, see this livewallpaper from EXAMPLESOFT! " + "https://play.google.com/store/apps/details?id=com.examplesoft.tdfimagesfree.livewallpaper");
            startActivity(Intent.createChooser(i, "SHARE IT:"));
        }
    }


     /**
      * Forwards only the changed key; the receiver has to read the new value itself.
      */
     private final SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            LiveWallpaperUnityFacade.getEventsProxy().preferenceChanged(key);
        }
    };


    /************************************************************************/
    /******      INRTERNAL PURCHASE                                           */
    /************************************************************************/

    public static boolean mIsPrem1 = false;
    /**
     * These flags are static, so they outlive the activity and are shared by all instances. There
     * is one flag per product id, and each id is also used as its preference key in saveData and
     * loadData.
     */
    public static boolean mIsSub1 = false;
    public static boolean mIsSub3 = false;
    public static boolean mIsSub6 = false;

    private BillingManager mBillingManager;
    private Activity mActivity;
    private UpdateListener mUpdateListener;


    /**
     * Requests details for the subscription ids in BillingConstants and only logs what comes back;
     * nothing is stored.
     */
    private void querySkuDetailsSUBS() {
        long startTime = System.currentTimeMillis();
        Log.d(TAG, "querySkuDetails() got subscriptions and inApp SKU details lists for: "
                + (System.currentTimeMillis() - startTime) + "ms");
        List<String> skuList = BillingConstants.getSkuList(BillingClient.SkuType.SUBS);
        mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@BillingClient.BillingResponse int responseCode,
                                             List<SkuDetails> skuDetailsList) {
                // A null list is treated as a failure even when the code is OK, and its size is
                // then logged as 0.
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {

                    for (SkuDetails details : skuDetailsList) {
                        String sku = details.getSku();
                        String price = details.getPrice();
                        String currency = details.getPriceCurrencyCode();

                        String desc = details.getDescription();


                        Log.d(TAG, "SKU:" + sku + " price:" + price + " curr:" + currency +
                                " period:" + details.getSubscriptionPeriod() +
                                " type:" + details.getType() +

                                " desc:" + desc);

                    }

                } else {
                    Log.d(TAG, "ERRROR responseCode :" +  responseCode);
                    Log.d(TAG, "ERRROR size :" +  (skuDetailsList != null ? skuDetailsList.size() : 0));
                }
            }
        });

    }
    /**
     * Does the same as querySkuDetailsSUBS for in-app products; the log line omits the
     * subscription period.
     */
    private void querySkuDetailsINAPP() {
        long startTime = System.currentTimeMillis();
        Log.d(TAG, "querySkuDetails() got subscriptions and inApp SKU details lists for: "
                + (System.currentTimeMillis() - startTime) + "ms");
        List<String> skuList = BillingConstants.getSkuList(BillingClient.SkuType.INAPP);
        mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@BillingClient.BillingResponse int responseCode,
                                             List<SkuDetails> skuDetailsList) {
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {

                    for (SkuDetails details : skuDetailsList) {
                        String sku = details.getSku();
                        String price = details.getPrice();
                        String currency = details.getPriceCurrencyCode();

                        String desc = details.getDescription();


                        Log.d(TAG, "SKU:" + sku + " price:" + price + " curr:" + currency +

                                   " type:" + details.getType() +

                                " desc:" + desc);


                    }

                } else {
                    Log.d(TAG, "ERRROR responseCode :" +  responseCode);
                    Log.d(TAG, "ERRROR size :" +  (skuDetailsList != null ? skuDetailsList.size() : 0));
                }
            }
        });

    }


    /**
     * Runs when UpdateListener reports that setup has finished, and starts both detail queries.
     */
    private void onBillingManagerSetupFinished() {

        Log.d(TAG, "onBillingManagerSetupFinished");

        Log.d(TAG, "start >  querySkuDetails");

        Log.d(TAG, "----SUBS------------------------------------");
        querySkuDetailsSUBS();

        Log.d(TAG, "----INAPP------------------------------------");
        querySkuDetailsINAPP();


    }

    /**
     * The category is refreshed before the flags are saved. saveData runs apply, so the write
     * finishes in the background.
     */
    private void onPurchasesUpdated() {

        activeFeatures();
        saveData();

    }

    private void onPurchasesCancel() {
        Log.d(TAG, ">>> onPurchasesCancel");
    }

    private void onPurchasessUnkownCode() {
        Log.d(TAG, ">>> onPurchasessUnkownCode");
    }


    /**
     * Each buy method starts a flow for the product id that the switch in
     * UpdateListener.onPurchasesUpdated maps to a flag.
     */
    private void buyPremium1() {
        mBillingManager.initiatePurchaseFlow("premium1", BillingClient.SkuType.INAPP);
    }

    private void buySub1() {
        mBillingManager.initiatePurchaseFlow("premium_acces_1month", BillingClient.SkuType.SUBS);
    }

    private void buySub3() {
        mBillingManager.initiatePurchaseFlow("premium_acces_3month", BillingClient.SkuType.SUBS);
    }

    private void buySub6() {
        mBillingManager.initiatePurchaseFlow("premium_acces_6month", BillingClient.SkuType.SUBS);
    }


    /**
     * getPreferences uses a file private to this activity, separate from the default preferences,
     * so the Reset_pref clear leaves the ownership flags in place.
     */
    private void saveData() {

        /*
         * WARNING: on a real application, we recommend you save data in a secure way to
         * prevent tampering.
         */

        SharedPreferences.Editor spe = mActivity.getPreferences(MODE_PRIVATE).edit();
        spe.putBoolean("premium1", mIsPrem1);
        spe.putBoolean("premium_acces_1month", mIsSub1);
        spe.putBoolean("premium_acces_3month", mIsSub3);
        spe.putBoolean("premium_acces_6month", mIsSub6);
        spe.apply();
    }

    /**
     * A missing key reads as false, so a fresh install starts locked with showAlertUnlock true.
     */
    private void loadData() {
        SharedPreferences sp = mActivity.getPreferences(MODE_PRIVATE);
        mIsPrem1 = sp.getBoolean("premium1", false);
        mIsSub1 = sp.getBoolean("premium_acces_1month", false);
        mIsSub3 = sp.getBoolean("premium_acces_3month", false);
        mIsSub6 = sp.getBoolean("premium_acces_6month", false);



        // Example: all four keys absent gives showAlertUnlock = true; with only
        // premium_acces_3month stored as true, it is false.
        if ((mIsSub1) || (mIsSub3) || (mIsSub6) || (mIsPrem1)) {
            showAlertUnlock = false;

        } else {

            showAlertUnlock = true;

        }
    }

    /**
     * Decides from the four static flags. showAlertUnlock is not changed here, so in a session
     * that started locked the toast repeats on each later call while any flag is true.
     */
    private void activeFeatures() {

        if ((mIsSub1) || (mIsSub3) || (mIsSub6) || (mIsPrem1)) {

            //enabled
            featuresCat.setEnabled(true);

            if (showAlertUnlock) {
                Toast toast = Toast.makeText(getApplicationContext(), "LIBRARY  FULL  ACTIVE", Toast.LENGTH_SHORT);

                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }

        } else {

            //disabled

            //Disable because the pack no bought
            featuresCat.setEnabled(false);

        }
    }

    /**
     * Same effect as activeFeatures(), but the caller supplies the enabled state instead of the
     * flags deciding it.
     */
    public void activeFeatures(boolean status) {

        if (status == true) {

            //enabled
            featuresCat.setEnabled(true);

            if (showAlertUnlock) {

                Toast toast = Toast.makeText(getApplicationContext(), "LIBRARY  FULL  ACTIVE", Toast.LENGTH_SHORT);

                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();


            }


        } else {

            //disabled

            //Disable because the pack no bought
            featuresCat.setEnabled(false);

        }
    }


    /**
     * Handler to billing updates
     */
    private class UpdateListener implements BillingManager.BillingUpdatesListener {
        /**
         * Starts the SKU detail queries once billing setup finishes.
         */
        @Override
        public void onBillingClientSetupFinished() {

            SettingsActivity.this.onBillingManagerSetupFinished();

        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Only the subscription flags are cleared before the scan. A subscription absent from
            // the list ends up false, while mIsPrem1 keeps any earlier true value.
            mIsSub1 = false;
            mIsSub3 = false;
            mIsSub6 = false;

            for (Purchase purchase : purchases) {
                // Handle consumable purchases and updates

                String sku = purchase.getSku();
                // SKUs not listed here are ignored and change no flag.
                switch (sku) {

                    case "premium1":
                        mIsPrem1 = true;
                        break;

                    case "premium_acces_1month":
                        mIsSub1 = true;
                        break;
                    case "premium_acces_3month":
                        mIsSub3 = true;
                        break;
                    case "premium_acces_6month":
                        mIsSub6 = true;
                }

            }


            // Applies the new flags to the UI and persists them.
            SettingsActivity.this.onPurchasesUpdated();
        }

        @Override
        public void onConsumeFinished(String token, @BillingClient.BillingResponse int result) {

            // On OK, the token/SKU pairs held by BillingConstants are walked and then cleared with
            // cleanTokenSku.
            if (result == BillingClient.BillingResponse.OK) {
                //SUCCES

                List<BillingConstants.ConsumeSku> consumesList = BillingConstants.getInstance().getTokenSku();
               if (consumesList != null) {
                for (BillingConstants.ConsumeSku sku : consumesList) {
                    switch (sku.getSKU()) {

                        case "premium_acces_1month":
                            if (sku.getToken().contentEquals(token)) {
                            }
                            break;
                        case "premium_acces_3month":
                            if (sku.getToken().contentEquals(token)) {
                            }
                            break;
                        case "premium_acces_6month":
                            if (sku.getToken().contentEquals(token)) {
                            }

                    }
                }
                BillingConstants.getInstance().cleanTokenSku();
               }
            }

            // The flags are saved and the category refreshed whatever result was reported.
            SettingsActivity.this.saveData();
            SettingsActivity.this.activeFeatures();


            return;


        }

        @Override
        public void onPurchasesCancel() {
            // Both remaining callbacks only log through the activity's methods.
            SettingsActivity.this.onPurchasesCancel();
        }

        @Override
        public void onPurchasessUnkownCode() {
            SettingsActivity.this.onPurchasessUnkownCode();
        }

    }


}
