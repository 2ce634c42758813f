/*
 * Stand-in for Google Play's billing service, which runs in the Play Store app. It answers as the
 * service would for "inapp" items: every SKU asked for has details, nothing is owned unless a
 * test's own addOwnedPurchase call says so, and the purchase screen never answers by itself.
 * Register it for the billing intent (action com.android.vending.billing.InAppBillingService.BIND,
 * package com.android.vending) to use it.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalBillingService extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context mContext;
    /** Owned purchases by token: each holds its sku, data and signature. */
    private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

    public LocalBillingService(Context context) {
        mContext = context;
    }

    public synchronized void addOwnedPurchase(String purchaseData, String signature) throws JSONException {
        JSONObject o = new JSONObject(purchaseData);
        mOwned.put(o.getString("purchaseToken"), new String[] {o.getString("productId"), purchaseData, signature});
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            // Each entry has only productId and type, while Google Play also returns price, title
            // and description, so code reading those fields finds nothing here.
            details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":\"inapp\"}");
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", RESULT_OK);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent screen = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending")
                .putExtra("sku", sku)
                .putExtra("developerPayload", developerPayload);
        Bundle b = new Bundle();
        // Always RESULT_OK, even for a SKU already in mOwned, where Google Play answers
        // ITEM_ALREADY_OWNED.
        b.putInt("RESPONSE_CODE", RESULT_OK);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        // type and continuationToken are ignored: every owned purchase comes back in one page with
        // no continuation token.
        for (String[] p : mOwned.values()) {
            skus.add(p[0]);
            data.add(p[1]);
            signatures.add(p[2]);
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", RESULT_OK);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
