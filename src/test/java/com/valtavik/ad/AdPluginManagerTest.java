/*
 * Runs the ad manager inside a real activity, with AdsPlugin callbacks shadowed into a list. What
 * each ad SDK was asked to do is read back from the log lines it writes under its own tag.
 * Platform 1 goes to Vungle and platform 2 to Unity Ads, as the tag each call lands under shows.
 * Each network's listener is fetched through PluginPlatform and called directly to stand for SDK
 * events.
 */
package com.valtavik.ad;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.ads.android.IUnityAdsListener;
import com.vungle.publisher.EventListener;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdsPlugin.class)
public class AdPluginManagerTest {
    private ActivityController<AppActivity> controller;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        // Cleared after setup, so only calls and logs from the test body count; the zone log
        // checked below therefore comes from isAdPlayAble itself.
        ShadowAdsPlugin.calls.clear();
        ShadowLog.clear();
    }

    /**
     * Returns the messages logged under one tag, in the order they were written.
     */
    private static List<String> sdkLog(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void bothNetworksArePlayable() {
        assertTrue(AdPluginManager.isAdPlayAble(1));
        assertTrue(AdPluginManager.isAdPlayAble(2));
        // Only the Unity Ads check logs a zone selection; asking about platform 1 writes nothing
        // under this tag.
        assertEquals(asList("setZone rewardedVideo"), sdkLog("Unity Ads SDK"));
    }

    @Test
    public void vunglePlaysWithTheGivenConfig() {
        AdPluginManager.playAd(1, false, true, true, "user7", "lobby");
        assertEquals(asList("playAd sound=false backImmediately=true incentivized=true userId=user7 placement=lobby"),
                sdkLog("Vungle SDK"));
        // The Vungle path reports start, then a completed view, then finish.
        assertEquals(asList("started", "viewed true", "finished"), ShadowAdsPlugin.calls);
    }

    @Test
    public void unityAdsPlaysWithOptionsAndReportsSkips() {
        AdPluginManager.playAd(2, false, true, true, "user7", "lobby");
        // With no options given, the show call carries an empty option map.
        AdPluginManager.playAd(2);
        assertEquals(asList("show {muteVideoSounds=true, noOfferScreen=true, openAnimated=false, sid=user7, "
                + "useDeviceOrientationForVideo=false}", "show {}"), sdkLog("Unity Ads SDK"));
        ((IUnityAdsListener) AdPluginManager.PluginPlatform.UNITYPLUGIN.getAdsPlugin()).onVideoCompleted("rewardedVideo", true);
        assertEquals(asList("started", "finished", "viewed true", "started", "finished", "viewed true",
                "finished", "viewed false"), ShadowAdsPlugin.calls);
    }

    @Test
    public void vungleAvailabilityReachesTheGame() {
        EventListener vungle = (EventListener) AdPluginManager.PluginPlatform.VUNGLEPLUGIN.getAdsPlugin();
        vungle.onAdUnavailable("no fill");
        vungle.onAdPlayableChanged(false);
        assertEquals(asList("unavailable", "change false"), ShadowAdsPlugin.calls);
    }

    @Test
    public void pauseAndResumeReachBothNetworks() {
        controller.pause().resume();
        // Pause and resume are forwarded to Vungle, while Unity Ads only logs a single activity
        // change.
        assertEquals(asList("onPause", "onResume"), sdkLog("Vungle SDK"));
        assertEquals(asList("changeActivity AppActivity"), sdkLog("Unity Ads SDK"));
    }
}
