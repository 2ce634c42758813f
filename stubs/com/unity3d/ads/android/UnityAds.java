/*
 * Stand-in for the Unity Ads SDK (not served here): it logs each call under "Unity Ads SDK". Once
 * initialised every zone can show, and a show tells the listener that the video was shown,
 * started, completed unskipped and hidden.
 */
package com.unity3d.ads.android;

import android.app.Activity;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class UnityAds {
    private static final String TAG = "Unity Ads SDK";

    private static boolean sInitialized = false;
    private static String sZone = null;
    private static IUnityAdsListener sListener = null;

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        Log.i(TAG, "init " + gameId);
        // No onFetchCompleted follows, unlike the SDK after its ad fetch.
        sListener = listener;
        sInitialized = true;
    }

    public static void setListener(IUnityAdsListener listener) {
        Log.i(TAG, "setListener");
        sListener = listener;
    }

    public static void changeActivity(Activity activity) {
        Log.i(TAG, "changeActivity " + activity.getClass().getSimpleName());
    }

    public static boolean setZone(String zoneId) {
        Log.i(TAG, "setZone " + zoneId);
        if (sInitialized) {
            sZone = zoneId;
        }
        return sInitialized;
    }

    public static boolean canShow() {
        return sInitialized;
    }

    public static boolean show() {
        return show(null);
    }

    public static boolean show(Map<String, Object> options) {
        Log.i(TAG, "show " + (options == null ? "{}" : new TreeMap<String, Object>(options)));
        if (!canShow() || sListener == null) {
            return false;
        }
        // These fire synchronously before show returns; Unity Ads reports them as the video plays.
        sListener.onShow();
        sListener.onVideoStarted();
        sListener.onVideoCompleted(sZone, false);
        sListener.onHide();
        return true;
    }
}
