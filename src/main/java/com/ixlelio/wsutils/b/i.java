package com.ixlelio.wsutils.b;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store details of one product (SKU) as Play's billing service reports them.
 */
public class i {
    private static final String TAG = "com.ixlelio.wsutils.b.i";

    private final String mItemType;
    private final String mSku;
    private final String mPrice;

    public i(String itemType, String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mItemType = itemType;
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
