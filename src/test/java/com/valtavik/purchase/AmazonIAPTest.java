/*
 * Tests the bridge between the Amazon in-app purchasing SDK and the game. Starting a real activity
 * makes AmazonIAP register its listener with the SDK. Each test then feeds responses built with
 * the SDK's builders straight into that listener, and the shadow records what would have reached
 * the game. Requests sent out are checked through the "Amazon IAP" log tag, and the SDK's own
 * "Kiwi" log shows follow-up page requests. The user id and marketplace are static on AmazonIAP,
 * so tests read them back without an instance.
 */
package com.valtavik.purchase;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.internal.model.ProductBuilder;
import com.amazon.device.iap.internal.model.ProductDataResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.internal.model.UserDataResponseBuilder;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAmazonIAP.class)
public class AmazonIAPTest {
    /**
     * The one user reused by every response, which is why each verify record carries the user id
     * u1.
     */
    private static final UserData USER = new UserDataBuilder().setUserId("u1").setMarketplace("US").build();

    private PurchasingListener listener;

    @Before
    public void start() {
        ShadowLog.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        // The listener that AmazonIAP registered, as the SDK holds it.
        listener = com.amazon.device.iap.internal.d.e().a();
        // Cleared after setup, so anything recorded while the activity started is left out of the
        // assertions.
        ShadowAmazonIAP.calls.clear();
    }

    private static String lastLog() {
        // Throws if nothing was logged under the tag, so callers must have triggered a request
        // first.
        return ShadowLog.getLogsForTag("Amazon IAP").get(ShadowLog.getLogsForTag("Amazon IAP").size() - 1).msg;
    }

    private static Receipt receipt(String id) {
        return new ReceiptBuilder().setReceiptId(id).setSku("coins").setProductType(ProductType.CONSUMABLE)
                .setPurchaseDate(new Date()).build();
    }

    /**
     * Only the status varies; every purchase response carries receipt r1 for sku coins.
     */
    private void purchase(PurchaseResponse.RequestStatus status) {
        listener.onPurchaseResponse(new PurchaseResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(status).setUserData(USER).setReceipt(receipt("r1")).build());
    }

    @Test
    public void startAndResumeAskForUserAndPurchases() {
        assertTrue(listener instanceof AmazonIAPListener);
        // Resuming sends both requests, each followed by a request id with no spaces, which the
        // pattern accepts without fixing its value.
        assertTrue(lastLog().matches("onResume: getUserData \\S+, getPurchaseUpdates \\S+"));
        Intent notify = new Intent("com.amazon.inapp.purchasing.NOTIFY").setPackage("com.gamblinggames.casino.saga.poker");
        // The manifest must route the SDK's notify broadcast to its response receiver, or no SDK
        // responses would arrive.
        assertEquals(List.of("com.amazon.device.iap.ResponseReceiver"), RuntimeEnvironment.getApplication()
                .getPackageManager().queryBroadcastReceivers(notify, 0).stream().map(r -> r.activityInfo.name).toList());
    }

    @Test
    public void userDataIsStoredAndClearedOnFailure() {
        listener.onUserDataResponse(new UserDataResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(UserDataResponse.RequestStatus.SUCCESSFUL).setUserData(USER).build());
        assertEquals("u1", AmazonIAP.getAmazonUserId());
        assertEquals("US", AmazonIAP.getAmazonMarketplace());
        listener.onUserDataResponse(new UserDataResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(UserDataResponse.RequestStatus.FAILED).build());
        assertNull(AmazonIAP.getAmazonUserId());
        // A failed response resets both values to null rather than keeping the earlier user.
        assertNull(AmazonIAP.getAmazonMarketplace());
    }

    @Test
    public void productListReachesTheGame() throws Exception {
        AmazonIAP.requestProductData("{\"SKU\":[\"a\",\"\",\"b\"]}");
        // The empty SKU is dropped, so only a and b are requested.
        assertTrue(lastLog().startsWith("requestProductData: [a, b] "));
        Product a = new ProductBuilder().setSku("a").setProductType(ProductType.CONSUMABLE).setTitle("A")
                .setDescription("d").setPrice("$1").setSmallIconUrl("i").build();
        listener.onProductDataResponse(new ProductDataResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(ProductDataResponse.RequestStatus.SUCCESSFUL)
                .setProductData(Collections.singletonMap("a", a)).setUnavailableSkus(Collections.singleton("b")).build());
        listener.onProductDataResponse(new ProductDataResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(ProductDataResponse.RequestStatus.FAILED).build());
        // The unavailable sku b is left out of the JSON, and a failed response still calls the
        // game, with an empty string.
        assertEquals(asList("products " + new JSONObject().put("a", a.toJSON()), "products "), ShadowAmazonIAP.calls);
    }

    @Test
    public void purchaseAnswersReachTheGame() {
        AmazonIAP.purchaseProduct("coins");
        assertTrue(lastLog().startsWith("purchaseProduct: coins "));
        purchase(PurchaseResponse.RequestStatus.SUCCESSFUL);
        purchase(PurchaseResponse.RequestStatus.FAILED);
        purchase(PurchaseResponse.RequestStatus.INVALID_SKU);
        purchase(PurchaseResponse.RequestStatus.ALREADY_PURCHASED);
        // SUCCESSFUL gives a success followed by a verify flagged as not coming from purchase
        // updates; FAILED and INVALID_SKU give different messages; ALREADY_PURCHASED produces no
        // call at all.
        assertEquals(asList("success coins", "verify coins u1 r1 false", "fail purchase failed", "fail invalid product"),
                ShadowAmazonIAP.calls);
    }

    @Test
    public void pendingReceiptsAreVerifiedPageByPage() {
        // Cleared again so the purchase-updates request sent during startup is not counted as a
        // page below.
        ShadowLog.clear();
        for (boolean hasMore : new boolean[] {true, false}) {
            listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponseBuilder().setRequestId(new RequestId())
                    .setRequestStatus(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL).setUserData(USER)
                    .setReceipts(asList(receipt("r" + hasMore))).setHasMore(hasMore).build());
        }
        // Receipts from purchase updates are verified with the flag set to true, one per page, in
        // arrival order.
        assertEquals(asList("verify coins u1 rtrue true", "verify coins u1 rfalse true"), ShadowAmazonIAP.calls);
        // The SDK logs each request that it sends: one next page, after the answer with more.
        int pages = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Kiwi")) {
            pages += item.msg.endsWith("sendGetPurchaseUpdates") ? 1 : 0;
        }
        // Only the page with hasMore true causes a request for the next page; the last page sends
        // nothing.
        assertEquals(1, pages);
    }
}
