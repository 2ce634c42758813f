/*
 * Adapts the Vungle SDK to AdsPlugin through the VunglePub singleton. initialize starts the SDK
 * with the activity and app id, and setEventListeners registers this object. playAd either uses
 * the SDK defaults or builds an AdConfig from its arguments. Pause and resume are forwarded to the
 * SDK. Each EventListener callback maps to one native event: view result, start, unavailable, end
 * and playability change.
 */
package com.valtavik.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VunglePlugin extends AdsPlugin implements EventListener {
	
	@Override
	public void initialize(Context context, String TAG, String appID) {
        super.initialize(context, TAG, appID);
        Log.d(this.TAG, "VunglePlugin initialize");    
        VunglePub vunglePub = VunglePub.getInstance();
        // mContext must be an Activity, or this cast throws.
        vunglePub.init((Activity)mContext, appID);
	}
	
	@Override
	public void setEventListeners() {
		VunglePub vunglePub = VunglePub.getInstance();
		vunglePub.setEventListeners(this);
	}
	
	@Override
	public void playAd() { 
		final VunglePub vunglePub = VunglePub.getInstance();
		vunglePub.playAd();
	}
	
	@Override
	public void playAd(boolean soundEnabled, boolean backImmediatelyEnabled, boolean isIncentivised, String incentivisedUserId, String placement) {
		try {
			Log.d(TAG, "soud:" + soundEnabled + " back:" + backImmediatelyEnabled
				+" incent:" + isIncentivised+" user:"+incentivisedUserId+" place:"+placement);
			
			// Each argument goes to its own AdConfig setter. Any exception while configuring or
			// playing is logged, not rethrown.
			final AdConfig adConfig = new AdConfig();
			
			adConfig.setSoundEnabled(soundEnabled);
			adConfig.setBackButtonImmediatelyEnabled(backImmediatelyEnabled);
			adConfig.setIncentivized(isIncentivised);
			adConfig.setIncentivizedUserId(incentivisedUserId);
			adConfig.setPlacement(placement);
			VunglePub.getInstance().playAd(adConfig);
		} catch(Exception e) {
			Log.e(TAG, "Exception in play Ad", e);
		}
	}
	
	@Override
	public boolean isAdPlayAble() {
		VunglePub vunglePub = VunglePub.getInstance();
		return vunglePub.isAdPlayable();
	}
	
	public void setPlayConfig() {
		
	}

	@Override
	public void onPause() {
		super.onPause();
		VunglePub.getInstance().onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		VunglePub.getInstance().onResume();
	}

	/**
     * Passes the view result on to the native side.
     *
     * @param isCompletedView     whether the ad counts as completely viewed.
     * @param watchedMillis       length of video watched in milliseconds.
     * @param videoDurationMillis duration of the video in milliseconds.
     */
    @Override
    public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
        Log.d(TAG, "Called each time a video completes " + isCompletedView);
        // The watched and total milliseconds are not forwarded. Native code gets only the boolean.
        onViewed(isCompletedView);
    }

	@Override
	public void onAdStart() {
		Log.d(TAG, "Called before playing an ad");
		onStarted();
	}

	@Override
	public void onAdUnavailable(String reason) {
		Log.d(TAG, "Called when VunglePub.playAd() was called but no ad is available to show to the user.");
		// The reason string is not forwarded to native code.
		onUnavailable();
	}

	@Override
	public void onAdEnd(boolean wasCallToActionClicked) {
		Log.d(TAG, "Called when the user leaves the ad and control is returned to your application.");
		// Whether the call to action was clicked is not passed on. Native code only learns that
		// the ad ended.
		onFinished();
	}

	@Override
	public void onAdPlayableChanged(boolean isAdPlayable) {
		Log.d(TAG, "Called when ad playability changes." + isAdPlayable);
		onChange(isAdPlayable);
	}	
}
