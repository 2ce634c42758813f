/*
 * Receives the callbacks of Amazon's in-app purchasing service and passes each outcome to native
 * code through the AmazonIAP manager given at construction. A product data response becomes one
 * JSON string of products keyed by SKU. A purchase response reports success and then asks for
 * receipt verification, or reports a failure message. A purchase updates response sends every
 * returned receipt for verification and requests further pages while more remain. A user data
 * response stores the user ID and marketplace, or nulls when the request fails.
 */
package com.valtavik.purchase;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchasing listener.
 */
public class AmazonIAPListener implements PurchasingListener {
    /**
     * Shared by all four callbacks and set only by the constructor; every result in this class
     * goes out through it.
     */
    private final AmazonIAP iapManager;

    public AmazonIAPListener(AmazonIAP iapManager) {
        this.iapManager = iapManager;
    }

    /**
     * Converts a map of SKUs to groups of products to a JSON representation of those products, for
     * sending to c++.
     */
    private String convertProductsToJson(Map<String, Product> productData) throws JSONException {
        // JSONObject(Map) turns this map into one object keyed by SKU, for example
        // {"sku1":{...},"sku2":{...}}; an empty product map gives "{}".
        Map<String, JSONObject> pm = new HashMap<String, JSONObject>();
        for (String key : productData.keySet()) {
            Product p = productData.get(key);
            pm.put(key, p.toJSON());
        }
        JSONObject json = new JSONObject(pm);
        return json.toString();
    }

    // getProductData response.
    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        Log.d("Amazon IAP", "onProductDataResponse: RequestStatus (" + status + ")");
        // Stays empty for FAILED, NOT_SUPPORTED or a JSON error, so native code then receives ""
        // rather than an object.
        String resultJson = "";
        switch (status) {
            case SUCCESSFUL:
                Log.d("Amazon IAP", "onProductDataResponse: successful.");
                // Unavailable SKUs are only logged and are not passed to native code.
                Set<String> unavailableSkus = response.getUnavailableSkus();
                Log.d("Amazon IAP", "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus - " + Arrays.toString(unavailableSkus.toArray()));

                try {
                    resultJson = convertProductsToJson(response.getProductData());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("Amazon IAP", "onProductDataResponse: exception: " + e.getMessage());
                }

                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d("Amazon IAP", "onProductDataResponse: failed, should retry request");
                break;
        }
        Log.d("Amazon IAP", "onProductDataResponse: resultJson: " + resultJson);
        // Reached for every status, so native code gets exactly one notification per product data
        // response.
        iapManager.notifyCppProductListLoaded(resultJson);
    }

    // purchase response.
    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        Log.d("Amazon IAP", "onPurchaseResponse: requestId (" + requestId
                + ") userId (" + userId
                + ") purchaseRequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:
                // A receipt is read only in the SUCCESSFUL case.
                final Receipt receipt = response.getReceipt();
                Log.d("Amazon IAP", "onPurchaseResponse: receipt json:" + receipt.toJSON());
                // Success is reported before verification is requested; both use the receipt's
                // SKU, and verification passes false as its last argument, where restored receipts
                // pass true.
                iapManager.notifyCppPurchaseSuccess(receipt.getSku());
                iapManager.notifyCppVerifyReceipt(receipt.getSku(), userId, receipt.getReceiptId(), false);
                break;
            case ALREADY_PURCHASED:
                // Neither success nor failure is reported for ALREADY_PURCHASED.
                Log.d("Amazon IAP", "onPurchaseResponse: already purchased, should never get here for a consumable.");
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d("Amazon IAP", "onPurchaseResponse: failed");
                // FAILED and NOT_SUPPORTED share the message "purchase failed"; INVALID_SKU
                // reports "invalid product".
                iapManager.notifyCppPurchaseFail("purchase failed");
                break;
            case INVALID_SKU:
                Log.d("Amazon IAP", "onPurchaseResponse: invalid product.");
                iapManager.notifyCppPurchaseFail("invalid product");
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        Log.d("Amazon IAP", "onPurchaseUpdatesResponse: requestId (" + response.getRequestId()
                + ") purchaseUpdatesResponseStatus ("
                + response.getRequestStatus()
                + ") userId ("
                + response.getUserData().getUserId() + ")");

        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                // Each receipt is handed to c++ for verification.
                for (final Receipt receipt : response.getReceipts()) {
                    // The user ID comes from this response, and true as the last argument sets
                    // these apart from fresh purchases.
                    iapManager.notifyCppVerifyReceipt(receipt.getSku(), response.getUserData().getUserId(), receipt.getReceiptId(), true);
                }

                if (response.hasMore()) {
                    // The next page comes back through this same callback, so paging repeats until
                    // hasMore is false; false asks to continue from the last returned update
                    // rather than from the start.
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d("Amazon IAP", "onProductDataResponse: failed, should retry request");
                // A failed updates request is only logged; native code is not notified.
                break;
        }
    }

    // getUserId response.
    @Override
    public void onUserDataResponse(final UserDataResponse response) {
        Log.d("Amazon IAP", "onGetUserDataResponse: requestId ("
                + response.getRequestId()
                + ") userIdRequestStatus: "
                + response.getRequestStatus()
                + ")");

        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                Log.d("Amazon IAP", "onUserDataResponse: get user id (" + response.getUserData().getUserId()
                        + ", marketplace (" + response.getUserData().getMarketplace() + ") ");
                // Stores the user ID and marketplace.
                iapManager.setAmazonUserInfo(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d("Amazon IAP", "onUserDataResponse failed, status code is " + status);
                // Passes null for both values when the request fails or is not supported.
                iapManager.setAmazonUserInfo(null, null);
                break;
        }
    }
}
