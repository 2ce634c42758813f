/*
 * Keeps one SKU's details JSON. The constructor parses it only to reject malformed text with
 * JSONException, then discards the parsed object.
 */
package com.valtavik.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The details of one SKU, as the billing service's DETAILS_LIST gives them.
 */
public class SkuDetails {
    private final String mJson;

    public SkuDetails(String json) throws JSONException {
        new JSONObject(json);
        mJson = json;
    }

    public String getJson() {
        return mJson;
    }
}
