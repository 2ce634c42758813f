/*
 * Stand-in for the Vungle ad SDK's event listener (the SDK is not served here): the events that
 * VunglePlugin handles.
 */
package com.vungle.publisher;

public interface EventListener {
    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

    void onAdStart();

    void onAdUnavailable(String reason);

    void onAdEnd(boolean wasCallToActionClicked);

    void onAdPlayableChanged(boolean isAdPlayable);
}
