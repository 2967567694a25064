/*
 * Keeps the product ids per SkuType in static arrays, plus a process-wide singleton holding a
 * mutable list of ConsumeSku pairs of SKU and purchase token. getTokenSku hands out that list
 * itself, so callers add to it directly and cleanTokenSku empties it.
 */
package com.bradavex.tdfimagesfree.livewallpaper.billing;

import com.android.billingclient.api.BillingClient.SkuType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SKUs that the app sells, and the purchase tokens waiting to be consumed.
 */
public class BillingConstants {

    private static final String[] IN_APP_SKUS = {"premium1"};
    private static final String[] SUBSCRIPTIONS_SKUS = {"premium_acces_1month", "premium_acces_3month", "premium_acces_6month"};

    private static final BillingConstants sInstance = new BillingConstants();
    private final List<ConsumeSku> mTokenSku = new ArrayList<>();

    public static BillingConstants getInstance() {
        return sInstance;
    }

    /**
     * Returns the SKUs of the given type ("inapp" or "subs").
     */
    public static List<String> getSkuList(@SkuType String billingType) {
        // Any type other than INAPP gets the subscription SKUs; Arrays.asList gives a fixed-size
        // view, and a null type throws NullPointerException.
        return Arrays.asList(billingType.equals(SkuType.INAPP) ? IN_APP_SKUS : SUBSCRIPTIONS_SKUS);
    }

    public List<ConsumeSku> getTokenSku() {
        return mTokenSku;
    }

    public void cleanTokenSku() {
        mTokenSku.clear();
    }

    public static class ConsumeSku {
        private final String mSku;
        private final String mToken;

        public ConsumeSku(String sku, String token) {
            mSku = sku;
            mToken = token;
        }

        public String getSKU() {
            return mSku;
        }

        public String getToken() {
            return mToken;
        }
    }
}
