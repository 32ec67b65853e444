package com.bralerex.picstagrab.billingutil;

/**
 * An item that the user owns: its SKU and the developer payload given when it was bought.
 */
public class Purchase {
    /**
     * Fields are package-visible and there is no equals, so purchases compare by identity.
     */
    String mSku;
    String mDeveloperPayload;

    public Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String toString() {
        return "Purchase: " + mSku;
    }
}
