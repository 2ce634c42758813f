/*
 * Holds one signed purchase record and reads its product ID and token from the JSON once, in the
 * constructor, which throws JSONException for malformed data.
 */
package com.valtavik.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase: the signed purchase data that the billing service gave, its signature, and what
 * IabHelper reads of it.
 */
public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mToken;

    public Purchase(String itemType, String json, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = json;
        mSignature = signature;
        JSONObject o = new JSONObject(json);
        // A missing productId gives an empty SKU, not null.
        mSku = o.optString("productId");
        // A token key wins, then purchaseToken. With neither, the token is an empty string, which
        // consume rejects with IABHELPER_MISSING_TOKEN.
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }
}
