package com.ixlelio.wsutils.b;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The products and purchases the billing helper has queried, by SKU. An item not in the
 * purchases counts as not bought.
 */
public class f {
    private static final String TAG = "com.ixlelio.wsutils.b.f";

    private final Map<String, i> mSkuMap = new LinkedHashMap<>();
    private final Map<String, g> mPurchaseMap = new LinkedHashMap<>();

    public Map<String, i> getSkuMap() {
        return mSkuMap;
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public g getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public void addPurchase(g purchase) {
        if (purchase != null) {
            mPurchaseMap.put(purchase.getSku(), purchase);
        }
    }
}
