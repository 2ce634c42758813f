/*
 * Replaces AmazonIAP's static callbacks to the game with recorders that append a tag and their
 * arguments to a shared list, so AmazonIAPTest can check which answers reached the game and in
 * what order.
 */
package com.valtavik.purchase;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AmazonIAP.class)
public class ShadowAmazonIAP {
    /**
     * Static and shared across tests; AmazonIAPTest clears it after the activity has started.
     */
    static final List<String> calls = new ArrayList<String>();

    @Implementation
    protected static void onProductListLoaded(String json) {
        calls.add("products " + json);
    }

    @Implementation
    protected static void onPurchaseSuccess(String sku) {
        calls.add("success " + sku);
    }

    @Implementation
    protected static void onVerifyReceipt(String sku, String userId, String receiptId, boolean fromPurchaseUpdates) {
        calls.add("verify " + sku + " " + userId + " " + receiptId + " " + fromPurchaseUpdates);
    }

    @Implementation
    protected static void onPurchaseFail(String message) {
        calls.add("fail " + message);
    }
}
