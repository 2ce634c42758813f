/*
 * Connects the game's native code to the Amazon Appstore. init stores the activity and registers
 * an AmazonIAPListener that holds the single instance. The static request methods send product,
 * purchase, user and update requests through PurchasingService. The listener's answers come back
 * through the instance's notifyCpp methods, each of which posts the matching native callback to
 * the GL thread. The activity and the user info live in static fields, so init must run before any
 * notify method, because those methods dereference mActivity.
 */
package com.valtavik.purchase;

import android.util.Log;

import com.amazon.device.iap.PurchasingService;

import java.util.HashSet;
import java.util.Set;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between the native side and the Amazon Appstore. AmazonIAPListener reports every
 * answer to the one instance, which hands it on to the GL thread.
 */
public class AmazonIAP {
    private static final String AMAZON_TAG = "Amazon IAP";

    /**
     * The one instance, replaced on every init; a listener keeps whichever instance it was created
     * with.
     */
    private static AmazonIAP instance = null;
    private static AppActivity mActivity = null;

    /**
     * These stay null until setAmazonUserInfo runs, so the getters return null before the user
     * data answer arrives.
     */
    private static String amazonUserId = null;
    private static String amazonMarketplace = null;

    /**
     * Each native callback is called only from the GL-thread runnables posted by the notifyCpp
     * methods below.
     */
    public static native void onProductListLoaded(String json);
    public static native void onPurchaseSuccess(String sku);
    public static native void onVerifyReceipt(String sku, String userId, String receiptId, boolean fromPurchaseUpdates);
    public static native void onPurchaseFail(String message);

    public static void init(AppActivity activity) {
        Log.i(AMAZON_TAG, "init AmazonIAP");
        mActivity = activity;
        instance = new AmazonIAP();
        // AppActivity calls init in onCreate, so the listener is registered before onResume sends
        // the first user and update requests.
        PurchasingService.registerListener(mActivity.getApplicationContext(), new AmazonIAPListener(instance));
    }

    /**
     * Asks for the user and for the purchases made since the last call, as the Appstore expects on
     * every resume.
     */
    public static void onResume() {
        // The requests are made inside the log string itself, so removing this log line removes
        // the calls; each call returns a request ID that is logged. getPurchaseUpdates(false) asks
        // only for changes since the previous call, not the whole history.
        Log.d(AMAZON_TAG, "onResume: getUserData " + PurchasingService.getUserData()
                + ", getPurchaseUpdates " + PurchasingService.getPurchaseUpdates(false));
    }

    /**
     * Takes the SKUs in the form createIAB takes, {"SKU":[...]}; empty ones are dropped.
     */
    public static void requestProductData(String skus) throws JSONException {
        // The HashSet drops duplicates and the loop skips empty strings: {"SKU":["a","","a","b"]}
        // requests {a, b}.
        final Set<String> skuSet = new HashSet<String>();
        // optJSONArray gives null when SKU is missing or is not an array; the loop then adds
        // nothing and an empty set is still requested. Input that is not a JSON object throws
        // JSONException to the caller.
        JSONArray arr = new JSONObject(skus).optJSONArray("SKU");
        for (int i = 0; arr != null && i < arr.length(); ++i) {
            String sku = arr.getString(i);
            if (sku.length() > 0) {
                skuSet.add(sku);
            }
        }
        // The product request happens inside the log concatenation, as in onResume.
        Log.d(AMAZON_TAG, "requestProductData: " + skuSet + " " + PurchasingService.getProductData(skuSet));
    }

    public static void purchaseProduct(String sku) {
        // The purchase request is also issued from within the log line; its outcome reaches the
        // listener, not this method.
        Log.d(AMAZON_TAG, "purchaseProduct: " + sku + " " + PurchasingService.purchase(sku));
    }

    public static String getAmazonUserId() {
        return amazonUserId;
    }

    public static String getAmazonMarketplace() {
        return amazonMarketplace;
    }

    /**
     * This is an instance method that writes static fields, so the static getters see the values
     * whichever instance set them.
     */
    public void setAmazonUserInfo(String userId, String marketplace) {
        amazonUserId = userId;
        amazonMarketplace = marketplace;
    }

    public void notifyCppProductListLoaded(final String json) {
        // The native callbacks are run on the GL thread, not on the listener's thread; the final
        // parameters are captured by the runnable.
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onProductListLoaded(json);
            }
        });
    }

    public void notifyCppPurchaseSuccess(final String sku) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onPurchaseSuccess(sku);
            }
        });
    }

    public void notifyCppVerifyReceipt(final String sku, final String userId, final String receiptId, final boolean fromPurchaseUpdates) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onVerifyReceipt(sku, userId, receiptId, fromPurchaseUpdates);
            }
        });
    }

    public void notifyCppPurchaseFail(final String message) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onPurchaseFail(message);
            }
        });
    }
}
