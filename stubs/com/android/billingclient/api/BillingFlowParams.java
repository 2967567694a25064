/* Stand-in for the Play billing library (see BillingClient). */
package com.android.billingclient.api;

import java.util.ArrayList;

public class BillingFlowParams {
    private String mSku;
    private String mSkuType;
    private ArrayList<String> mOldSkus;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return mSku;
    }

    public String getSkuType() {
        return mSkuType;
    }

    public ArrayList<String> getOldSkus() {
        return mOldSkus;
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSku(String sku) {
            mParams.mSku = sku;
            return this;
        }

        public Builder setType(String type) {
            mParams.mSkuType = type;
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            mParams.mOldSkus = oldSkus;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
