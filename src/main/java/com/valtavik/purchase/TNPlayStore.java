/*
 * Drives Google Play in-app billing for a cocos2d-x activity through a single static IabHelper and
 * reports each result to native methods. init creates the helper; createIAB checks Play services,
 * parses the SKU list, runs helper setup when needed and then queries inventory. A successful
 * inventory query sets the finished flag and hands two JSON strings to native code on the GL
 * thread. purchaseProduct launches a purchase flow only after that flag is set, otherwise it
 * reruns createIAB with the stored SKU JSON. checkFinishAndConsume consumes a purchase rebuilt
 * from native data, and verifyReceipt checks a signature; cleanup resets all static state.
 */
package com.valtavik.purchase;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import com.valtavik.utils.IabException;
import com.valtavik.utils.IabHelper;
import com.valtavik.utils.IabResult;
import com.valtavik.utils.Inventory;
import com.valtavik.utils.Purchase;
import com.valtavik.utils.Security;
import com.valtavik.utils.SkuDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TNPlayStore {
    /**
     * The same key is given to the helper in init and to signature checks in verifyReceipt.
     */
    static final String PLAY_STORE_BASE64ENCODED_PUBLICKEY = "PLAY_STORE_PUBLIC_KEY_PLACEHOLDER";

    private static final String PLAY_STORE_TAG = "PlayStore";

    /**
     * Static state shared by every method and listener here; init sets the helper and activity,
     * and cleanup clears them.
     */
    private static IabHelper mIabHelper = null;
    private static AppActivity mActivity = null;
    /**
     * handleIABActivityResult forwards activity results to the helper so it can match this code
     * from launchPurchaseFlow.
     */
    private static final int RC_REQUEST = 10001; // arbitrary code, for activity request

    /**
     * Set only by a successful inventory query while the helper exists; purchaseProduct checks it
     * before launching a flow.
     */
    private static boolean mHelperSetupFinish = false;
    /**
     * Latest SKU JSON passed to createIAB, kept so purchaseProduct can rerun setup and the query.
     */
    private static String skuJson = "";

    public static native void onQueryInventoryFinishedFromJava(String skuDetailsJson, String purchasesJson);
    public static native void onQueryInventroyFailed(int code, String msg);

    public static void init(AppActivity mainActivity)
    {
        Log.i(PLAY_STORE_TAG, "init TNPlayStore Android");
        mActivity = mainActivity;

        //------- PLAY store ------
        mIabHelper = new IabHelper(mActivity, PLAY_STORE_BASE64ENCODED_PUBLICKEY);

        // Debug logging uses the same tag as the rest of this class.
        mIabHelper.enableDebugLogging(true, PLAY_STORE_TAG);
    }

    public static void cleanup()
    {
        Log.i(PLAY_STORE_TAG, "TNPlayStore cleanup");

        // After this, purchaseProduct no longer launches flows, and its retry through createIAB
        // returns early because skuJson is empty.
        mActivity = null;
        skuJson = "";
        mHelperSetupFinish = false;
        
        if (mIabHelper != null) {
            try {
                // The exception is thrown while an async operation is running; it is only printed,
                // and the helper reference is dropped anyway.
                mIabHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
            mIabHelper = null;
        }
    }

    public static void consumeAllInvalidPurchases(List<Purchase> purchases) {
        // Each purchase is consumed synchronously; one failure is printed and the loop goes on.
        // This needs init to have run.
        for (Purchase pt : purchases) {
            try {
                mIabHelper.consume(pt);
            } catch (IabException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean handleIABActivityResult(int requestCode, int resultCode, Intent data) {
        if (mIabHelper != null) {
            // Returns false when no helper exists, so the caller handles the activity result
            // itself.
            return mIabHelper.handleActivityResult(requestCode, resultCode, data);
        } else {
            return false;
        }
    }


// callback var for queryInventroyAsync:
static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
    @Override
    public void onQueryInventoryFinished(final IabResult result, final Inventory inventory) {
        Log.d(PLAY_STORE_TAG, "Query inventory finished.");

        // Failure is forwarded on the GL thread with the response code and message; the finished
        // flag is not changed.
        if (result.isFailure()) {
            Log.d(PLAY_STORE_TAG, "Failed to query inventory: " + result);
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onQueryInventroyFailed(result.getResponse(), result.getMsg());
                }
            });
            return;
        }
        // If cleanup has disposed the helper meanwhile, the result is dropped without any native
        // callback.
        if (mIabHelper != null) {
            Log.d(PLAY_STORE_TAG, "Query inventory was successful.");
            mHelperSetupFinish = true;
            StringBuffer sb = new StringBuffer();
            List<SkuDetails> skuDetails = inventory.getAllSkuDetails();
            // This local variable hides the static skuJson, which stays unchanged.
            String skuJson = "{\"SKU\":[";
            sb.append(skuJson);
            // Each detail's raw JSON is appended with a comma; the trailing comma is removed only
            // when at least one was added. Two details A and B give {"SKU":[A,B]}, and none give
            // {"SKU":[]}.
            for (SkuDetails sd : skuDetails) {
                sb.append(sd.getJson());
                sb.append(',');
            }
            if (sb.length() > skuJson.length()) {
                sb.deleteCharAt(sb.length() - 1);
            }
            sb.append("]}");
            // The appended space is removed at once because the length is always above 1, so the
            // text still ends in "]}".
            sb.append(" ");
            if (sb.length() > 1) {
                sb.deleteCharAt(sb.length() - 1);
            }

            StringBuffer purchase_sb = new StringBuffer();
            List<Purchase> purchases = inventory.getAllPurchases();
            String purchaseJson = "{\"Purchased\":[";
            purchase_sb.append(purchaseJson);
            for (Purchase pt : purchases) {
                // Null purchases are skipped; putOpt leaves out a key whose value is null, so an
                // entry may lack OriginalJson or Signature.
                if (pt != null) {
                    JSONObject pObject = new JSONObject();
                    try {
                        pObject.putOpt("OriginalJson", pt.getOriginalJson());
                        pObject.putOpt("Signature", pt.getSignature());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    purchase_sb.append(pObject.toString());
                    purchase_sb.append(',');
                }
            }
            if (purchase_sb.length() > purchaseJson.length()) {
                purchase_sb.deleteCharAt(purchase_sb.length() - 1);
            }
            purchase_sb.append("]}");
            purchase_sb.append(" ");
            if (purchase_sb.length() > 1) {
                purchase_sb.deleteCharAt(purchase_sb.length() - 1);
            }

            final String purchases_str = purchase_sb.toString();
            final String skuDetails_str = sb.toString();
            // Both strings reach native code together in one GL-thread call.
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onQueryInventoryFinishedFromJava(skuDetails_str, purchases_str);
                }
            });
        }
    }
};

// Called when a purchase flow is complete
static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
    public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {

        // Failure is posted to the GL thread, while success calls the native method directly on
        // the thread running this listener.
        if (result.isFailure()) {
            Log.d(PLAY_STORE_TAG, "Error purchasing: " + result);
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    onIabPurchaseFailed(result.getResponse(), result.getMsg());
                }
            });
            return;
        } else {
            onIabPurchaseFinishedFromJava(purchase.getOriginalJson(), purchase.getSignature());
        }
    }
};

// Called when consumption is complete
static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new
        IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(final Purchase purchase, final IabResult result) {
                // checkFinishAndConsume passes a null purchase when consumeAsync throws, so that
                // failure is only logged here and native code is not told.
                if(purchase == null) {
                    Log.d(PLAY_STORE_TAG, "[onConsumeFinished] purchase is null, return;");
                    return;
                }
                final String json = purchase.getOriginalJson();
                if (result.isFailure()) {
                    Log.d(PLAY_STORE_TAG, "Error while consuming: " + result);
                    mActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            onConsumeFailed(json, result.getResponse(), result.getMsg());
                        }
                    });
                } else {
                    Log.d(PLAY_STORE_TAG, "Consumption successful. Provisioning.");
                    // Success calls native code directly, without posting to the GL thread.
                    onConsumeFinishedFromJava(json);
                }
            }
        };


    public static native void onConsumeFailed(String json, int code, String msg);

    public static native void onConsumeFinishedFromJava(String json);

    public static native void onIabPurchaseFailed(int code, String msg);

    public static native void onIabPurchaseFinishedFromJava(String orginalJson, String signature);

    public static void createIAB(String skus) throws JSONException {
        
        // Returns before the Play services check and leaves the stored skuJson as it was.
        if(skus.isEmpty() || mActivity == null) {
            Log.e(PLAY_STORE_TAG, "Empty skus or mActivity is null.");
            return;
        }
        
        // When Play services are unavailable, the error dialog is shown on the UI thread and the
        // method returns without storing skus.
        final int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity.getApplicationContext());
        if (errorCode != ConnectionResult.SUCCESS) {
            Log.e(PLAY_STORE_TAG, "Error: Unavaliable GooglePlayServicesUtil.isGooglePlayServicesAvailable");

            try {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Dialog dlg = GooglePlayServicesUtil.getErrorDialog(errorCode, mActivity, 0);
                            if (!dlg.isShowing()) dlg.show();
                        } catch (Exception e) {
                            Log.e(PLAY_STORE_TAG, "DialogException: " + e.getMessage());
                        }
                    }
                });
            } catch (Exception e) {
                Log.e(PLAY_STORE_TAG, "Exception: " + e.getMessage());
            }
            return;
        } else {
            Log.d(PLAY_STORE_TAG, "GooglePlayServicesUtil.isGooglePlayServicesAvailable");
        }

        // Stored before parsing, so a JSONException below still leaves this value for
        // purchaseProduct's retry.
        skuJson = skus;

        final List<String> skuList = new ArrayList<String>();
        // Expects an object such as {"SKU":["a","","b"]}; empty strings are dropped, giving the
        // list [a, b]. Parse errors go to the caller.
        JSONObject json = new JSONObject(skuJson);
        JSONArray arr = json.optJSONArray("SKU");
        final int length = arr.length();
        for (int i = 0; i < length; ++i) {
            String sku = arr.getString(i);
            if (sku.length() > 0) {
                skuList.add(sku);
            }
        }

        // Without init there is no helper, so only the SKU JSON is kept.
        if (mIabHelper == null) {
            return;
        }

        // Setup runs only once per helper; a failed setup is only logged, the finished flag stays
        // false, and the next purchaseProduct tries again.
        if (!mIabHelper.mSetupDone) {
            try {
                Log.d(PLAY_STORE_TAG, "Starting setup.");
                mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        if (!result.isSuccess()) {
                            // Oh noes, there was a problem.
                            Log.d(PLAY_STORE_TAG, "Problem setting up in-app billing: " + result);
                            return;
                        }
                        // IAB is fully set up. Now, let's get an inventory of stuff we own.
                        Log.d(PLAY_STORE_TAG, "Setup successful. Querying inventory.");
                        try {
                            // This is the same query the already-set-up branch posts; exceptions
                            // are logged and no native callback follows.
                            mIabHelper.queryInventoryAsync(true, skuList, null, mGotInventoryListener);
                        } catch (Exception e) {
                            Log.d(PLAY_STORE_TAG, "Exception: queryInventoryAsync -> " + e.getMessage());
                        }
                    }
                });
            } catch (Exception e) {
                Log.d(PLAY_STORE_TAG, "Exception: Catch Querying inventory exception! -> " + e.getMessage());
            }
        } else {
            // Once setup is done, the query is posted straight to the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        mIabHelper.queryInventoryAsync(true, skuList, null, mGotInventoryListener);
                    } catch (Exception e) {
                        Log.d(PLAY_STORE_TAG, "Exception: queryInventoryAsync -> " + e.getMessage());
                    }
                }
            });
        }
    }

    public static final void purchaseProduct(String sku, String pld) {
        // Purchases start only after a successful inventory query; before that, the call triggers
        // setup and query instead, and nothing is bought.
        if (mHelperSetupFinish) {
            final String sku_ = sku;
            final String payload = pld;
            try {
                // The result arrives in mPurchaseFinishedListener once handleIABActivityResult
                // passes on the activity result; an exception here is only printed, with no native
                // callback.
                mIabHelper.launchPurchaseFlow(mActivity, sku_, "inapp", null, RC_REQUEST,
                mPurchaseFinishedListener, payload);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            // Keeps the helper: createIAB runs setup again if it failed, then the query.
            try {
                createIAB(skuJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static final void checkFinishAndConsume(String itemID, String purchaseJson, String signature) throws JSONException {
        // The purchase is rebuilt from the item type, JSON and signature supplied by native code,
        // not looked up from inventory.
        final Purchase purchase = new Purchase(itemID, purchaseJson,signature);
        Log.d(PLAY_STORE_TAG, "id:" + itemID  + "purchase.type: " + purchase.getItemType());

        // consumeAsync is started on the UI thread
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    Log.d(PLAY_STORE_TAG, "[checkFinishAndConsume] success!");
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.d(PLAY_STORE_TAG, "[checkFinishAndConsume] failed! error: " + e.getMessage());
                    // Response code 6 and the exception message are passed with a null purchase,
                    // so the listener only logs and returns.
                    mConsumeFinishedListener.onConsumeFinished(null, new IabResult(6, e.getMessage()));
                }
            }
        });
    }

    public static final boolean verifyReceipt(String dataJson, String signedData) {
        // Checks signedData against dataJson with the same key the helper uses and returns the
        // result directly.
        return Security.verifyPurchase(PLAY_STORE_BASE64ENCODED_PUBLICKEY, dataJson, signedData);
    }
}
