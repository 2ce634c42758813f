/*
 * Tests the Play Store billing bridge against LocalBillingService, which Robolectric binds in
 * answer to the billing bind intent. The nested shadow records each callback to the game in the
 * static calls list. Setup and queries finish on other threads and post back to the main looper,
 * so await polls for results. TNPlayStore keeps static state, which cleanup resets before each
 * test.
 */
package com.valtavik.purchase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.android.vending.billing.LocalBillingService;
import com.valtavik.utils.Purchase;
import com.valtavik.utils.Security;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.*;

import org.cocos2dx.lua.AppActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TNPlayStoreTest.ShadowTNPlayStore.class)
public class TNPlayStoreTest {
    /**
     * The empty SKU in the middle is skipped, which is why QUERIED lists only two products.
     */
    private static final String SKUS = "{\"SKU\":[\"coins_100\",\"\",\"gems_5\"]}";
    private static final String QUERIED = "{\"SKU\":[{\"productId\":\"coins_100\",\"type\":\"inapp\"},"
            + "{\"productId\":\"gems_5\",\"type\":\"inapp\"}]} {\"Purchased\":[]}";
    /**
     * OWNED carries the token "owned", which the local service can be told it owns; NOT_OWNED
     * carries "gone", which it never owns.
     */
    private static final String OWNED = "{\"productId\":\"gems_5\",\"purchaseToken\":\"owned\"}";
    private static final String NOT_OWNED = "{\"productId\":\"coins_100\",\"purchaseToken\":\"gone\"}";
    private static final List<String> calls = new ArrayList<>();
    private final Application application = RuntimeEnvironment.getApplication();
    private final LocalBillingService billingService = new LocalBillingService(application);
    private ActivityController<AppActivity> controller;

    @Before
    public void setUp() {
        calls.clear();
        // Static helper state would otherwise carry a bound connection from the previous test into
        // this one.
        TNPlayStore.cleanup();
    }

    private void registerBillingService() {
        // Without this mapping the bind fails, and purchaseProductRetriesFailedSetup depends on
        // that failure.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), billingService);
    }

    private ShadowActivity start() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        return shadowOf(controller.get());
    }

    private ShadowActivity startQueried() throws Exception {
        registerBillingService();
        start();
        TNPlayStore.createIAB(SKUS);
        await(1);
        return shadowOf(controller.get());
    }

    private void purchase() {
        TNPlayStore.purchaseProduct("coins_100", "payload");
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s in all, idling the main looper each time so posted
     * results are delivered; on timeout it returns quietly and the assertion that follows fails.
     */
    private void await(int count) throws Exception {
        for (int i = 0; i < 500 && calls.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void createIABQueriesInventory() throws Exception {
        startQueried();
        // An empty list adds no record; only the list sent after the disconnect does, giving a
        // query failure with code -1002.
        TNPlayStore.createIAB("");
        shadowOf(application).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        TNPlayStore.createIAB(SKUS);
        await(2);
        assertEquals(List.of(QUERIED, "queryFailed -1002"), calls);
        // The manifest must request the billing permission for the bind to be allowed.
        assertTrue(Arrays.asList(application.getPackageManager().getPackageInfo(application.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains("com.android.vending.BILLING"));
    }

    @Test
    public void purchaseScreenAnswersReachGame() throws Exception {
        ShadowActivity activity = startQueried();
        purchase();
        // Purchases are launched with request code 10001, and results must come back under the
        // same code.
        assertEquals(10001, activity.getLastIntentSenderRequest().requestCode);
        activity.callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
        purchase();
        activity.callOnActivityResult(10001, Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", NOT_OWNED).putExtra("INAPP_DATA_SIGNATURE", "sig"));
        // A cancelled screen is reported as -1005; the data signed with the fake "sig" fails
        // verification and is reported as -1003.
        assertEquals(List.of(QUERIED, "purchaseFailed -1005", "purchaseFailed -1003"), calls);
    }

    @Test
    public void purchaseProductRetriesFailedSetup() throws Exception {
        ShadowActivity activity = start();
        // The service is not registered yet, so this setup fails without reporting anything to the
        // game.
        TNPlayStore.createIAB(SKUS);
        shadowOf(Looper.getMainLooper()).idle();
        registerBillingService();
        purchase();
        await(1);
        purchase();
        // The first purchase after registering retries setup, which queries the inventory; the
        // second purchase then launches the purchase screen.
        assertEquals(List.of(QUERIED), calls);
        assertNotNull(activity.getLastIntentSenderRequest());
    }

    @Test
    public void consumeReportsOwnedAndNotOwned() throws Exception {
        startQueried();
        billingService.addOwnedPurchase(OWNED, "sig");
        TNPlayStore.checkFinishAndConsume("coins_100", NOT_OWNED, "sig");
        await(2);
        TNPlayStore.checkFinishAndConsume("gems_5", OWNED, "sig");
        await(3);
        billingService.addOwnedPurchase(OWNED, "sig");
        TNPlayStore.consumeAllInvalidPurchases(List.of(
                new Purchase("inapp", NOT_OWNED, "sig"), new Purchase("inapp", OWNED, "sig")));
        // Consuming NOT_OWNED fails with 8, the code the local service returns for an unknown
        // token, while OWNED is consumed; the batch of invalid purchases reports nothing.
        assertEquals(List.of(QUERIED, "consumeFailed " + NOT_OWNED + " 8", "consumed " + OWNED), calls);
        // A second consume of "owned" gets 8, which shows the batch really consumed the purchase
        // added again just before it.
        assertEquals(8, billingService.consumePurchase(3, "", "owned"));
    }

    @Test
    public void receiptsVerifyOnlyAgainstTheirKey() throws Exception {
        start();
        // A fresh RSA pair, so only this public key can check the signature.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(OWNED.getBytes());
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        assertTrue(Security.verifyPurchase(key, OWNED, signature));
        assertFalse(Security.verifyPurchase(key, NOT_OWNED, signature));
        // Any string that is not this public key fails to verify.
        assertFalse(Security.verifyPurchase("bm90IGEga2V5", OWNED, signature));
        assertFalse(Security.verifyPurchase(key, OWNED, ""));
        // verifyReceipt checks against the app's own key, not the one generated here, so this
        // signature is rejected.
        assertFalse(TNPlayStore.verifyReceipt(OWNED, signature));
    }

    @Test
    public void destroyDisposesTheHelper() throws Exception {
        startQueried();
        purchase();
        controller.destroy();
        assertEquals(1, shadowOf(application).getUnboundServiceConnections().size());
        // Once the activity is destroyed, the helper is gone and results for 10001 are no longer
        // handled.
        assertFalse(TNPlayStore.handleIABActivityResult(10001, Activity.RESULT_CANCELED, null));
    }

    @Implements(TNPlayStore.class)
    public static class ShadowTNPlayStore {
        @Implementation
        protected static void onQueryInventoryFinishedFromJava(String skuDetailsJson, String purchasesJson) {
            calls.add(skuDetailsJson + " " + purchasesJson);
        }

        @Implementation
        protected static void onQueryInventroyFailed(int code, String msg) {
            calls.add("queryFailed " + code);
        }

        @Implementation
        protected static void onConsumeFailed(String json, int code, String msg) {
            calls.add("consumeFailed " + json + " " + code);
        }

        @Implementation
        protected static void onConsumeFinishedFromJava(String json) {
            calls.add("consumed " + json);
        }

        @Implementation
        protected static void onIabPurchaseFailed(int code, String msg) {
            calls.add("purchaseFailed " + code);
        }
    }
}
