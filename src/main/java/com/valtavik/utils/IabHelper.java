/*
 * Wraps Google Play's In-app Billing v3 service for one-time "inapp" items. startSetup binds the
 * service and checks that it supports those items. queryInventoryAsync and consumeAsync then make
 * their remote calls on a new thread and post the listener call to the main looper.
 * launchPurchaseFlow starts Play's purchase screen, and handleActivityResult finishes the purchase
 * from its answer. mService, mSetupDone and the async flag are shared state: only one async
 * operation may run between flagStartAsync and flagEndAsync, and dispose refuses while one does.
 * Every purchase the service returns is checked against the constructor's key before it becomes a
 * Purchase.
 */
package com.valtavik.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Google Play's billing service, In-app Billing API version 3, for "inapp" items. Setup
 * binds the service; the async calls run on a worker thread, one at a time, and answer their
 * listener on the main thread.
 */
public class IabHelper {
    /**
     * These are codes the service returns in RESPONSE_CODE or from its methods; IabResult treats
     * only 0 as success.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // The helper's own result codes.
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    /**
     * This is the only item type this helper binds for, queries and consumes.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";

    private static final int API_VERSION = 3;
    /**
     * getSkuDetails is called with at most 20 SKUs at a time; querySkuDetails splits longer lists
     * into batches.
     */
    private static final int SKU_DETAILS_BATCH = 20;

    /**
     * Written from the connection callback; it is true only after isBillingSupported answered OK,
     * and unbind resets it.
     */
    public boolean mSetupDone = false;

    /**
     * The application context is kept rather than ctx, so the binding belongs to the application
     * and not to the Activity that built the helper.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * answer posts every listener call through this handler, so listeners run on the main thread
     * whichever thread did the work.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";

    /**
     * Null until onServiceConnected, and null again after a disconnect or unbind; consume checks
     * it before use.
     */
    private IInAppBillingService mService = null;
    private ServiceConnection mServiceConn = null;
    /**
     * Holds the name of the running async operation, or null; it is read and written only under
     * this object's monitor.
     */
    private String mAsyncOperation = null;

    /**
     * launchPurchaseFlow sets this only after it has a usable buy intent; handleActivityResult
     * accepts only this request code.
     */
    private int mRequestCode = -1;
    private String mPurchasingItemType = null;
    /**
     * handleActivityResult clears this before calling the listener, so a second result with the
     * same code returns false instead of answering twice.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener = null;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Thrown when an async operation is asked for while another one runs. */
    public static class IabAsyncInProgressException extends Exception {
        private static final long serialVersionUID = 1L;

        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(mDebugTag, msg);
        }
    }

    /**
     * Binds the billing service and reports whether it supports "inapp" items. After a failed
     * setup the next call tries again.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // Unbinding first drops any earlier connection and clears mSetupDone, so a repeated setup
        // starts from nothing.
        unbind();
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    // A null binder is treated as billing unavailable (code 3) rather than failing
                    // on the call.
                    int response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            : mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Error checking for billing v3 support.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                // On failure the service is unbound before the listener runs, so the next
                // startSetup binds again from scratch.
                mSetupDone = result.isSuccess();
                if (!mSetupDone) {
                    unbind();
                }
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }
        };
        // bindService needs an explicit intent from Android 5.0 on, so the Play Store package is
        // set on it.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When the bind is refused, the listener is answered at once on the caller's thread. When
        // the bind succeeds, the answer comes later from onServiceConnected.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * A repeated call finds mServiceConn null and only resets the fields.
     */
    private void unbind() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mSetupDone = false;
    }

    /** Unbinds the service. Not while an async operation runs. */
    public void dispose() throws IabAsyncInProgressException {
        // Only the check runs under the lock; the unbind after it runs outside the lock.
        synchronized (this) {
            if (mAsyncOperation != null) {
                throw new IabAsyncInProgressException("Can't dispose because an async operation (" + mAsyncOperation + ") is in progress.");
            }
        }
        logDebug("Disposing.");
        unbind();
        mPurchaseListener = null;
    }

    /**
     * synchronized, so two threads cannot both see null and both start an operation.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = null;
    }

    /** Runs the work on a worker thread, then the answer on the main thread. */
    private void runAsync(String operation, final Runnable work) throws IabAsyncInProgressException {
        // The flag is set before the thread exists, so a busy helper throws to the caller and
        // never starts a second thread.
        flagStartAsync(operation);
        new Thread(work).start();
    }

    /**
     * The flag is cleared on the worker thread before the post, so a listener may start the next
     * async operation from its own callback.
     */
    private void answer(final Runnable answer) {
        flagEndAsync();
        mMainHandler.post(answer);
    }

    private static int getResponseCode(Bundle b) {
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        // A missing key or a null bundle counts as OK (0), a Number of any width is narrowed to an
        // int (Long 0 gives 0), and any other type gives IABHELPER_BAD_RESPONSE.
        return o instanceof Number ? ((Number) o).intValue() : (o == null ? BILLING_RESPONSE_RESULT_OK : IABHELPER_BAD_RESPONSE);
    }

    /**
     * Queries the purchases owned, each checked against the key, and the details of itemSkus.
     * Only "inapp" items are known here, so subsSkus is not read.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> itemSkus,
            final List<String> subsSkus, final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        runAsync("refresh inventory", new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    int response = queryPurchases(inv);
                    // Details are queried only when owned purchases came back OK, querySkuDetails
                    // is true and itemSkus is not null; subsSkus is never read.
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails && itemSkus != null) {
                        response = querySkuDetails(inv, itemSkus);
                    }
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Inventory refresh successful." : "Error refreshing inventory (querying owned items or SKU details).");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                } catch (RuntimeException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error refreshing inventory: " + e);
                }
                final IabResult finalResult = result;
                answer(new Runnable() {
                    @Override
                    public void run() {
                        // On any failure the listener gets a null inventory, even when some
                        // purchases were already gathered.
                        listener.onQueryInventoryFinished(finalResult, finalResult.isSuccess() ? inv : null);
                    }
                });
            }
        });
    }

    private int queryPurchases(Inventory inv) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            // The first page is requested with a null token; later pages pass the token from the
            // page before.
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Missing lists fail the whole query, discarding purchases added from earlier pages.
            if (data == null || signatures == null) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < data.size(); ++i) {
                // A purchase that fails verification is logged and left out; it does not fail the
                // query.
                if (Security.verifyPurchase(mSignatureBase64, data.get(i), signatures.get(i))) {
                    inv.mPurchases.add(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                } else {
                    Log.w(mDebugTag, "Purchase signature verification failed; not adding it: " + data.get(i));
                }
            }
            // A missing or empty continuation token ends the loop.
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && continueToken.length() > 0);
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inv, List<String> skus) throws RemoteException, JSONException {
        // 45 SKUs give three calls, for items 0–19, 20–39 and 40–44; an empty list makes no call
        // and returns OK.
        for (int from = 0; from < skus.size(); from += SKU_DETAILS_BATCH) {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST",
                    new ArrayList<String>(skus.subList(from, Math.min(skus.size(), from + SKU_DETAILS_BATCH))));
            Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
            int response = getResponseCode(details);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
            if (list == null) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (String json : list) {
                // A malformed entry makes the SkuDetails constructor throw JSONException, which
                // aborts the query and becomes IABHELPER_BAD_RESPONSE.
                inv.mSkuDetails.add(new SkuDetails(json));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Starts Play's purchase screen for result; its answer comes back through
     * handleActivityResult. oldSkus belongs to subscription upgrades, which "inapp" items have
     * not.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
        try {
            // extraData is passed to getBuyIntent as the developer payload.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The purchase state is stored only on success. Every failure path answers the
            // listener synchronously and leaves the previous state unchanged.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = itemType;
            // The screen's answer returns through Activity.onActivityResult, which AppActivity
            // passes to TNPlayStore first.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the purchase screen's answer. False when requestCode is not the purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // false lets the caller hand the result on when the request code is not this purchase's,
        // or when no purchase is pending.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        IabResult result;
        Purchase purchase = null;
        // Missing data or a missing RESPONSE_CODE counts as OK, so resultCode alone decides.
        int response = data == null ? BILLING_RESPONSE_RESULT_OK : getResponseCode(data.getExtras());
        // Either sign of cancelling, whether RESULT_CANCELED or service code 1, becomes
        // IABHELPER_USER_CANCELLED, and no purchase is built.
        if (resultCode == Activity.RESULT_CANCELED || response == BILLING_RESPONSE_RESULT_USER_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else {
            // With RESULT_OK and null data, both strings are null, and the result is
            // IABHELPER_BAD_RESPONSE.
            String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
            try {
                if (purchaseData == null || dataSignature == null) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature");
                } else if (!Security.verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
                    result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
                } else {
                    // The item type recorded at launch is used, because the result intent does not
                    // carry one.
                    purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                }
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        logDebug("Purchase result: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Consumes a purchase, so that it can be bought again; throws unless the service answers OK. */
    public void consume(Purchase itemInfo) throws IabException {
        // The token comes from Purchase and is empty when its JSON had neither token key.
        String token = itemInfo.getToken();
        if (token == null || token.isEmpty()) {
            throw new IabException(new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + itemInfo.getSku()));
        }
        if (mService == null) {
            throw new IabException(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service is not connected."));
        }
        try {
            // consumePurchase returns its response code directly, not in a bundle.
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(new IabResult(response, "Error consuming sku " + itemInfo.getSku()));
            }
            logDebug("Successfully consumed sku: " + itemInfo.getSku());
        } catch (RemoteException e) {
            throw new IabException(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + itemInfo));
        }
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        runAsync("consume", new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    consume(purchase);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                } catch (IabException e) {
                    // consume reports failure by throwing, so the thrown exception's result
                    // becomes the listener's result.
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                answer(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        });
    }
}
