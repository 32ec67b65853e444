package com.bralerex.picstagrab.billingutil;

import java.util.HashMap;
import java.util.Map;

/**
 * The items that the user owns, by SKU, as an inventory query found them.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    void addPurchase(Purchase p) {
        // One purchase per SKU; a later one with the same SKU replaces the earlier one.
        mPurchaseMap.put(p.getSku(), p);
    }
}
