/*
 * Reads one purchase JSON string once, in the constructor, into final fields that the getters hand
 * out unchanged; the item type and signature are kept as passed. Malformed JSON makes the
 * constructor throw JSONException, while a missing key yields an empty string or zero instead of
 * failing.
 */
package com.ixlelio.wsutils.b;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as Play's billing service reports it: the purchase JSON and its signature.
 */
public class g {
    private static final String TAG = "com.ixlelio.wsutils.b.g";

    private final String mItemType;
    private final String mOrderId;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mDeveloperPayload;
    private final String mToken;
    private final String mSignature;

    public g(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mItemType = itemType;
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        // A missing purchaseState reads as 0, the same as a present 0.
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        // The key "token" wins; without it "purchaseToken" is read, so {"purchaseToken":"x"} gives
        // "x", and with neither key the token is empty.
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getSignature() {
        return mSignature;
    }
}
