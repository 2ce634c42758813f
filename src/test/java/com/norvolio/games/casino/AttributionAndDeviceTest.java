/*
 * Robolectric tests that start AppActivity and check what the managers record, through
 * CommonFunction's static getters and tagged log output. The tests cover app-link source and
 * campaign, install referrer, per-channel AppsFlyer and Tapjoy calls, Supersonic life-cycle calls,
 * device and network details, vibration, storage directories, the advertising ID and the store
 * page. The channel is static, so restoreChannel sets it back to 1 after each test.
 */
package com.norvolio.games.casino;

import static com.valtavik.utils.CommonFunction.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.*;
import android.os.*;
import android.provider.Settings;

import com.facebook.applinks.AppLinkData;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.util.*;

import org.cocos2dx.lua.AppActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AttributionAndDeviceTest {
    static final String PACKAGE = "com.gamblinggames.casino.saga.poker";

    @After
    public void restoreChannel() {
        setAppChannel(1);
    }

    static AppActivity start(String url) {
        // The URL goes into the al_applink_data bundle under target_url; a null URL is stored as
        // null.
        Bundle appLinkData = new Bundle();
        appLinkData.putString("target_url", url);
        // setup runs create, start and resume, so each call builds a new activity and runs every
        // manager's init again.
        return Robolectric.buildActivity(AppActivity.class, new Intent().putExtra("al_applink_data", appLinkData)).setup().get();
    }

    static List<String> logs(String tag) {
        // Returns only the message texts, in logged order, for a single tag.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).toList();
    }

    static void assertInstall(String source, String campaign) {
        // Source and campaign are joined with a slash, so a single failure message shows both.
        assertEquals(source + "/" + campaign, getInstallSource() + "/" + getInstallCampain());
    }

    @Test
    public void appLinkAtStartStoresSourceAndCampaign() {
        start("luckyocasino://facebook/summer_sale");
        // A link with both a source and a campaign segment stores both.
        assertInstall("facebook", "summer_sale");
        start("luckyocasino://google");
        // A link with no campaign is rejected with a logged error and leaves the previous values
        // unchanged.
        assertInstall("facebook", "summer_sale");
        assertTrue(logs("AppLinks").contains("App Link Target URL error"));
        start("other://twitter/spring");
        assertInstall("facebook", "summer_sale");
    }

    @Test
    public void deferredAppLinkOverwritesSourceAndCampaign() {
        // The deferred link is set before start and cleared after it, so only that one start sees
        // it.
        AppLinkData.setDeferredAppLink(Uri.parse("luckyocasino://google/winter"));
        start("luckyocasino://facebook/summer_sale");
        AppLinkData.setDeferredAppLink(null);
        // The deferred link overrides the link in the start intent.
        assertInstall("google", "winter");
        start(null);
        // A later start with no link keeps the stored values.
        assertInstall("google", "winter");
    }

    @Test
    public void installReferrerIsStored() {
        start(null);
        // Before any referrer is set, the getter is expected to return an empty string.
        assertEquals("", getInstallReferrer());
        setInstallReferrer(AppActivity.getContext(), "utm_source=ads");
        assertEquals("utm_source=ads", getInstallReferrer());
    }

    @Test
    public void appsFlyerTracksUserAndPurchases() {
        start(null);
        setAppChannel(3);
        start(null);
        AppsFlyerManager.setCustomerUserId("user7");
        AppsFlyerManager.trackPurchaseEvent("coins_100_gold", "4.99");
        AppsFlyerManager.trackPurchaseEvent("gems", "0.99");
        // Two starts, under channel 1 and then channel 3, each start tracking with that channel's
        // key in order. The expected content types are gold for coins_100_gold and gems for gems,
        // with USD as the currency.
        assertEquals(List.of("startTracking YOUR_LUCKYO_APPSFLYER_DEV_KEY", "startTracking YOUR_SAGA_APPSFLYER_DEV_KEY",
                "setCustomerUserId user7",
                "trackEvent af_purchase {af_content_id=coins_100_gold, af_content_type=gold, af_currency=USD, af_revenue=4.99}",
                "trackEvent af_purchase {af_content_id=gems, af_content_type=gems, af_currency=USD, af_revenue=0.99}"),
                logs("AppsFlyer SDK"));
    }

    @Test
    public void tapjoyConnectsAndSupersonicFollowsTheActivity() {
        ReflectionHelpers.setStaticField(SupersonicManager.class, "mMediationAgent", null);
        start(null);
        setAppChannel(3);
        Robolectric.buildActivity(AppActivity.class).setup().pause().resume();
        // One Tapjoy connect is expected per start, with channel 1's and then channel 3's ID and
        // secret.
        assertEquals(List.of("requestTapjoyConnect YOUR_LUCKYO_TAPJOY_APP_ID YOUR_LUCKYO_TAPJOY_SECRET",
                "requestTapjoyConnect YOUR_SAGA_TAPJOY_APP_ID YOUR_SAGA_TAPJOY_SECRET"), logs("Tapjoy SDK"));
        // Trace: the first setup logs reportAppStarted and onResume, the second activity's setup
        // adds only onResume, and pause then resume add onPause and onResume.
        assertEquals(List.of("reportAppStarted " + PACKAGE, "onResume", "onResume", "onPause", "onResume"),
                logs("Supersonic SDK"));
    }

    @Test
    public void channelAndDeviceInformation() throws Exception {
        AppActivity activity = start(null);
        setAppChannel(3);
        setAppChannel(9);
        // After setting 3 and then 9, the channel is expected to be SAGA.
        assertEquals(EAppChannel.SAGA, CurrentAppChannel);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "udid42");
        ShadowBuild.setModel("Pixel 9");
        ShadowBuild.setManufacturer("Google");
        // Version, name, secure ID, SDK level, model, manufacturer and country are joined with
        // spaces and checked as one string.
        assertEquals("1.0 Casino Saga udid42 15 Pixel 9 Google US", String.join(" ", getAppVersion(), getAppName(),
                getUDID(), getSdkVersion(), getDeviceMode(), getDeviceVendor(), getCountry()));
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity.getActiveNetworkInfo()).setConnectionType(ConnectivityManager.TYPE_WIFI);
        assertTrue(isWifi());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network, isWifi is false and getNetworkInfo returns the text no network.
        assertEquals("false no network", isWifi() + " " + getNetworkInfo());
        long memTotal = new Scanner(new File("/proc/meminfo")).skip("MemTotal:").nextLong();
        // MemTotal is in kB, so dividing by 1024 gives MB; 1500 MB or less counts as small. For
        // example, 2,000,000 kB is 1953 MB, which is not small.
        assertEquals(memTotal / 1024 <= 1500, IsASmallRamMemoryDevice());
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        vibrate(300);
        assertEquals(300, vibrator.getMilliseconds());
        vibrateWithPattern(new long[] {0, 100, 50}, 1);
        // The pattern is expected to repeat from index 1.
        assertEquals(1, vibrator.getRepeat());
        cancelVibrate();
        assertTrue(vibrator.isCancelled());
        File download = new File(Environment.getExternalStorageDirectory(), "CasinoLog");
        assertEquals(download.getPath(), getDownloadDir());
        // getDownloadDir is expected to have created the directory.
        assertTrue(download.isDirectory());
        // The expansion directory is the external storage root plus Android/data/<package>/.
        assertEquals(download.getParent() + "/Android/data/" + PACKAGE + "/", getExpansionFileDir());
        // The advertising ID arrives asynchronously after onCreate, so the test polls up to 50 ×
        // 100 ms = 5 s for it.
        for (int i = 0; i < 50 && getAdvertisingId().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), getAdvertisingId());
    }

    @Test
    public void openMarketOpensTheStorePage() {
        ShadowApplication application = shadowOf(start(null).getApplication());
        openMarket();
        // Channel 1 is expected to open the Play Store details page for the package.
        assertEquals("https://play.google.com/store/apps/details?id=" + PACKAGE,
                application.getNextStartedActivity().getDataString());
        setAppChannel(2);
        openMarket();
        // Channel 2 is expected to open the Amazon store link instead.
        assertEquals("amzn://apps/android?asin=YOUR_AMAZON_ASIN", application.getNextStartedActivity().getDataString());
    }
}
