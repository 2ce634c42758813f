/*
 * Stand-in for the Unity Ads SDK's listener (the SDK is not served here): the events that
 * UnityAdsPlugin handles.
 */
package com.unity3d.ads.android;

public interface IUnityAdsListener {
    void onHide();

    void onShow();

    void onVideoStarted();

    void onVideoCompleted(String itemKey, boolean skipped);

    void onFetchCompleted();

    void onFetchFailed();
}
