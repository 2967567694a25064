/*
 * Purchase screen for three subscription plans and a one-time unlock. onCreate shows placeholder
 * labels, then sends two asynchronous detail queries through the BillingManager singleton, one for
 * the subs product list and one for the inapp list from BillingConstants. Each product returned
 * with an OK code relabels its button with the localized price and only then gets a click handler,
 * so a button whose product never arrives keeps its waiting label and does nothing. Each click
 * starts the purchase flow and then finishes both SettingsActivity and this screen.
 */
package com.bradavex.tdfimagesfree.livewallpaper;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bradavex.tdfimagesfree.livewallpaper.billing.BillingConstants;
import com.bradavex.tdfimagesfree.livewallpaper.billing.BillingManager;

import java.util.ArrayList;
import java.util.List;

public class PaidActivity extends AppCompatActivity {

    private static final String TAG = "PaidActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay2);

        // Declared final so the anonymous query listeners, which run after onCreate returns, can
        // capture them.
        final Button mPrime1 = findViewById(R.id.bPrime1);
        final Button mPrime2 = findViewById(R.id.bPrime2);
        final Button mPrime3 = findViewById(R.id.bPrime3);
        final Button mPrimeOnce1 = findViewById(R.id.bPrimeOnce1);
        final Button cButton = findViewById(R.id.bCancel);
        final TextView myTextView = findViewById(R.id.textHelp);

        // Placeholder labels stay until the matching product's details arrive; until then the
        // buttons have no click handler.
        mPrime1.setText("  ...waiting...  ");
        mPrime2.setText("  ...waiting... ");
        mPrime3.setText("  ...waiting...  ");
        mPrimeOnce1.setText("  ...waiting...  ");
        // LinkMovementMethod is what makes the anchor produced by Html.fromHtml respond to taps.
        myTextView.setText(Html.fromHtml("<a href=\"https://support.google.com/googleplay/answer/7018481?ref_topic=1689236&co=GENIE.Platform%3DAndroid&oco=1\">How change or cancel subscriptions.</a>"));
        myTextView.setMovementMethod(LinkMovementMethod.getInstance());

        cButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The query only starts the request; results arrive later in the listener, so nothing
        // after this call can rely on prices being known.
        List<String> skuList = BillingConstants.getSkuList("subs");
        BillingManager.getInstance().querySkuDetailsAsync("subs", skuList,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (responseCode == BillingClient.BillingResponse.OK
                                && skuDetailsList != null) {
                            // A non-OK code or a null list leaves every subscription button in its
                            // waiting state.
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.getSku();
                                String price = skuDetails.getPrice();

                                // Each case fills only its own button, so the order in which
                                // details come back does not matter; product ids not named here
                                // are ignored.
                                switch (sku) {
                                    case "premium_acces_1month":
                                        mPrime1.setText("  " + price + "  / 1 month  ");
                                        mPrime1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Collects the other plans whose flag in
                                                // SettingsActivity, mIsSub3 or mIsSub6, is set and,
                                                // if there are any, uses the initiatePurchaseFlow
                                                // overload that also takes that list; otherwise the
                                                // single-product form. Example: with only mIsSub3
                                                // set the list is [premium_acces_3month].
                                                ArrayList<String> skuList = new ArrayList<>();
                                                if (SettingsActivity.mIsSub3)
                                                    skuList.add("premium_acces_3month");
                                                if (SettingsActivity.mIsSub6)
                                                    skuList.add("premium_acces_6month");
                                                if (skuList.size() > 0)
                                                    BillingManager.getInstance().initiatePurchaseFlow("premium_acces_1month", skuList, BillingClient.SkuType.SUBS);
                                                else
                                                    BillingManager.getInstance().initiatePurchaseFlow("premium_acces_1month", BillingClient.SkuType.SUBS);
                                                // The purchase flow is started first, then the
                                                // settings screen is finished through its static
                                                // instance, then this one.
                                                SettingsActivity.getInstance().finish();
                                                finish();
                                            }
                                        });
                                        break;
                                    case "premium_acces_3month":
                                        mPrime2.setText("  " + price + "  / 3 months  ");
                                        mPrime2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Same pattern for the 3-month plan: the list holds
                                                // whichever of the 1-month and 6-month plans are
                                                // flagged in SettingsActivity.
                                                ArrayList<String> skuList = new ArrayList<>();
                                                if (SettingsActivity.mIsSub1)
                                                    skuList.add("premium_acces_1month");
                                                if (SettingsActivity.mIsSub6)
                                                    skuList.add("premium_acces_6month");
                                                if (skuList.size() > 0)
                                                    BillingManager.getInstance().initiatePurchaseFlow("premium_acces_3month", skuList, BillingClient.SkuType.SUBS);
                                                else
                                                    BillingManager.getInstance().initiatePurchaseFlow("premium_acces_3month", BillingClient.SkuType.SUBS);
                                                SettingsActivity.getInstance().finish();
                                                finish();
                                            }
                                        });
                                        break;
                                    case "premium_acces_6month":
                                        mPrime3.setText("  " + price + "  / 6 months  ");
                                        mPrime3.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Same pattern for the 6-month plan, with the
                                                // 1-month and 3-month plans as the others.
                                                ArrayList<String> skuList = new ArrayList<>();
                                                if (SettingsActivity.mIsSub1)
                                                    skuList.add("premium_acces_1month");
                                                if (SettingsActivity.mIsSub3)
                                                    skuList.add("premium_acces_3month");
                                                if (skuList.size() > 0)
                                                    BillingManager.getInstance().initiatePurchaseFlow("premium_acces_6month", skuList, BillingClient.SkuType.SUBS);
                                                else
                                                    BillingManager.getInstance().initiatePurchaseFlow("premium_acces_6month", BillingClient.SkuType.SUBS);
                                                SettingsActivity.getInstance().finish();
                                                finish();
                                            }
                                        });
                                        break;
                                }
                            }
                        }
                    }
                });

        // Reuses skuList for the one-time products; this query runs independently of the first, so
        // either group of buttons may be filled first.
        skuList = BillingConstants.getSkuList("inapp");
        BillingManager.getInstance().querySkuDetailsAsync("inapp", skuList,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (responseCode == BillingClient.BillingResponse.OK
                                && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.getSku();
                                String price = skuDetails.getPrice();

                                switch (sku) {
                                    // The one-time unlock checks no subscription flags and always
                                    // uses the single-product purchase flow.
                                    case "premium1":
                                        mPrimeOnce1.setText("  " + price + "  UNLOCK  ");
                                        mPrimeOnce1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                BillingManager.getInstance().initiatePurchaseFlow("premium1", BillingClient.SkuType.INAPP);
                                                SettingsActivity.getInstance().finish();
                                                finish();
                                            }
                                        });
                                        break;
                                }
                            }
                        }
                    }
                });
    } // onCreate
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
    }


} // class
