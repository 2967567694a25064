/*
 * Wraps one BillingClient bound to the given activity. The constructor registers itself as the
 * purchase listener, becomes the static instance and starts the connection; the setup result is
 * stored and, when OK, reported through onBillingClientSetupFinished. Store results for purchases
 * are routed to one of three listener callbacks by response code, and queryPurchases reports owned
 * in-app and subscription purchases together in one call. getBillingClientResponseCode lets
 * callers check the connection state before they query or buy.
 */
package com.bradavex.tdfimagesfree.livewallpaper.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the billing library for the activity that created it, and reports back to its
 * BillingUpdatesListener. The last one created is the one that getInstance() returns.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static BillingManager sInstance;

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private final BillingClient mBillingClient;
    /**
     * Stays SERVICE_DISCONNECTED until setup reports, and returns to it whenever the service
     * drops.
     */
    private int mBillingClientResponseCode = BillingResponse.SERVICE_DISCONNECTED;

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, @BillingResponse int result);

        void onPurchasesUpdated(List<Purchase> purchases);

        void onPurchasesCancel();

        void onPurchasessUnkownCode();
    }

    public static BillingManager getInstance() {
        return sInstance;
    }

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        // Set before the connection starts, so getInstance returns this manager while setup is
        // still pending; a later manager replaces it.
        sInstance = this;

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingResponse int billingResponseCode) {
                mBillingClientResponseCode = billingResponseCode;
                // A failed setup only records the code; the listener is not called.
                if (billingResponseCode == BillingResponse.OK)
                    mBillingUpdatesListener.onBillingClientSetupFinished();
            }

            @Override
            public void onBillingServiceDisconnected() {
                mBillingClientResponseCode = BillingResponse.SERVICE_DISCONNECTED;
            }
        });
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    public void querySkuDetailsAsync(@SkuType String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        mBillingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build(), listener);
    }

    /**
     * Hands the owned purchases of both types to onPurchasesUpdated.
     */
    public void queryPurchases() {
        List<Purchase> purchases = new ArrayList<>();
        // Each type is queried in turn, and a type whose result is not OK adds nothing, so the
        // listener always gets a list, possibly empty, with in-app purchases before subscriptions.
        for (String type : new String[]{SkuType.INAPP, SkuType.SUBS}) {
            Purchase.PurchasesResult result = mBillingClient.queryPurchases(type);
            if (result.getResponseCode() == BillingResponse.OK)
                purchases.addAll(result.getPurchasesList());
        }
        mBillingUpdatesListener.onPurchasesUpdated(purchases);
    }

    public void initiatePurchaseFlow(String skuId, @SkuType String billingType) {
        initiatePurchaseFlow(skuId, null, billingType);
    }

    /**
     * oldSkus are the subscriptions that the new one replaces.
     */
    public void initiatePurchaseFlow(String skuId, ArrayList<String> oldSkus, @SkuType String billingType) {
        // A null oldSkus starts a plain purchase; a list asks the store to replace those
        // subscriptions with skuId.
        mBillingClient.launchBillingFlow(mActivity, BillingFlowParams.newBuilder()
                .setSku(skuId).setType(billingType).setOldSkus(oldSkus).build());
    }

    @Override
    public void onPurchasesUpdated(@BillingResponse int resultCode, List<Purchase> purchases) {
        // Any code other than OK or USER_CANCELED, for example ITEM_ALREADY_OWNED or an error,
        // ends in onPurchasessUnkownCode.
        if (resultCode == BillingResponse.OK)
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        else if (resultCode == BillingResponse.USER_CANCELED)
            mBillingUpdatesListener.onPurchasesCancel();
        else
            mBillingUpdatesListener.onPurchasessUnkownCode();
    }

    public void destroy() {
        // sInstance still refers to this manager after the connection ends.
        mBillingClient.endConnection();
    }
}
