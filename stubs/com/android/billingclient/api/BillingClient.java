/*
 * Stand-in for the Play billing library's BillingClient (com.android.billingclient.api), which no
 * registry here serves, and for the Play Store behind it. It answers as an unpaid user: SKU details
 * come from catalog.json beside this file, no purchase is held, and a purchase flow ends as cancelled
 * (or ITEM_UNAVAILABLE for a SKU that the catalog lacks). Only a test's own call to setPurchases
 * gives the user purchases. Answers arrive on the main thread, as the library's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

public class BillingClient {

    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final String TAG = "BillingClient";
    private static final List<Purchase> sPurchases = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /** For tests only: the user now holds these purchases, and no others. */
    public static void setPurchases(Purchase... purchases) {
        sPurchases.clear();
        Collections.addAll(sPurchases, purchases);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        Log.i(TAG, "endConnection");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (SkuDetails sku : catalog())
            if (sku.getType().equals(params.getSkuType()) && params.getSkusList().contains(sku.getSku()))
                details.add(sku);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.OK, details);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : sPurchases)
            if (skuType.equals(typeOf(purchase.getSku())))
                owned.add(purchase);
        return new Purchase.PurchasesResult(BillingResponse.OK, owned);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "launchBillingFlow " + params.getSku() + " " + params.getSkuType() + " old " + params.getOldSkus());
        final int responseCode = params.getSkuType().equals(typeOf(params.getSku()))
                ? BillingResponse.USER_CANCELED : BillingResponse.ITEM_UNAVAILABLE;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(responseCode, null);
            }
        });
        return BillingResponse.OK;
    }

    /** The catalog's type of sku, or null where the catalog lacks it. */
    private static String typeOf(String sku) {
        for (SkuDetails details : catalog())
            if (details.getSku().equals(sku))
                return details.getType();
        return null;
    }

    private static List<SkuDetails> catalog() {
        try (InputStream in = BillingClient.class.getResourceAsStream("catalog.json")) {
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            List<SkuDetails> skus = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
                skus.add(new SkuDetails(array.getJSONObject(i).toString()));
            return skus;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("billing catalog", e);
        }
    }
}
