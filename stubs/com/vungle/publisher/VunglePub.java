/*
 * Stand-in for the Vungle ad SDK (not served here): it logs each call under "Vungle SDK". Once
 * initialised an ad is always ready, and playing one tells each listener that it started, was
 * viewed to the end and ended.
 */
package com.vungle.publisher;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class VunglePub {
    private static final String TAG = "Vungle SDK";
    private static final VunglePub sInstance = new VunglePub();

    private boolean mInitialized = false;
    private EventListener[] mListeners = new EventListener[0];

    public static VunglePub getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId) {
        Log.i(TAG, "init " + appId);
        mInitialized = true;
    }

    public void setEventListeners(EventListener... listeners) {
        Log.i(TAG, "setEventListeners " + listeners.length);
        mListeners = Arrays.copyOf(listeners, listeners.length);
    }

    public boolean isAdPlayable() {
        return mInitialized;
    }

    public void playAd() {
        playAd(new AdConfig());
    }

    public void playAd(AdConfig config) {
        Log.i(TAG, "playAd " + config);
        for (EventListener listener : mListeners) {
            if (!mInitialized) {
                listener.onAdUnavailable("not initialised");
                continue;
            }
            listener.onAdStart();
            // Zero watched and total millis, and every event fires synchronously inside playAd,
            // whereas Vungle reports them from its ad activity.
            listener.onVideoView(true, 0, 0);
            listener.onAdEnd(false);
        }
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }
}
