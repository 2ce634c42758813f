/*
 * Replaces AdsPlugin's static video callbacks with recorders that append a short tag, plus any
 * flag, to a shared list, so tests can check the order in which the ad networks reach the game.
 */
package com.valtavik.ad;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdsPlugin.class)
public class ShadowAdsPlugin {
    /**
     * Static and shared; AdPluginManagerTest clears it after building the activity in each test.
     */
    static final List<String> calls = new ArrayList<String>();

    @Implementation
    protected static void onVideoViewed(boolean isCompletedView) {
        calls.add("viewed " + isCompletedView);
    }

    @Implementation
    protected static void onVideoStarted() {
        calls.add("started");
    }

    @Implementation
    protected static void onVideoUnavailable() {
        calls.add("unavailable");
    }

    @Implementation
    protected static void onVideoFinished() {
        calls.add("finished");
    }

    @Implementation
    protected static void onVideoChange(boolean isAdPlayable) {
        calls.add("change " + isAdPlayable);
    }
}
