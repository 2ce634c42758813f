/*
 * Adapts the Unity Ads SDK to AdsPlugin. initialize starts the SDK with the activity held in
 * mContext and registers this object as the listener. playAd shows an ad either with defaults or
 * with options. SDK callbacks become the base class's native events. A completed video reports
 * finished first and then viewed, and a skipped video counts as not completed.
 */
package com.valtavik.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.HashMap;
import java.util.Map;

public class UnityAdsPlugin extends AdsPlugin implements IUnityAdsListener {

	@Override
	public void initialize(Context context, String TAG, String appID) {
        super.initialize(context, TAG, appID);
        Log.d(this.TAG, "UnityAdsPlugin initialize");  
        // mContext must be an Activity, or this cast throws.
        UnityAds.init((Activity)mContext, appID, this);
	}
	
	@Override
	public void setEventListeners() {
		UnityAds.setListener(this);
	}
	
	@Override
	public boolean isAdPlayAble() {
		Log.d(TAG, "isAdPlayAble");
		// Selects the "rewardedVideo" zone first. If the zone cannot be set, canShow is not called
		// and the result is false.
		return UnityAds.setZone("rewardedVideo") && UnityAds.canShow(); 
	}
	
	@Override
	public void playAd() {
        Log.d(TAG, "ShowUnityAds");
        UnityAds.show();
	}
	
	@Override
	public void playAd(boolean soundEnabled, boolean backImmediatelyEnabled, boolean isIncentivised, String incentivisedUserId, String placement) {
		try {
			Log.d(TAG, "soud:" + soundEnabled + " back:" + backImmediatelyEnabled
				+" incent:" + isIncentivised+" user:"+incentivisedUserId+" place:"+placement);
			
			Map<String, Object> options = new HashMap<String, Object>();
			// Sound is given as a mute flag, so it is inverted. backImmediatelyEnabled,
			// isIncentivised and placement are only logged here.
			options.put("noOfferScreen", true);
			options.put("muteVideoSounds", !soundEnabled);
			options.put("sid", incentivisedUserId);
			options.put("openAnimated", false);
			options.put("useDeviceOrientationForVideo", false);
			UnityAds.show(options);
			
		} catch(Exception e) {
			Log.e(TAG, "Exception in play Ad", e);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Passes the SDK the same activity that was given at initialize.
		UnityAds.changeActivity((Activity)mContext);
	}

	@Override
	public void onFetchCompleted() {
		Log.d(TAG, "UnityAdsPlugin onFetchCompleted");
	}

	@Override
	public void onFetchFailed() {
		Log.d(TAG, "UnityAdsPlugin onFetchFailed");
	}

	@Override
	public void onHide() {
		Log.d(TAG, "UnityAdsPlugin onHide");
	}

	@Override
	public void onShow() {
		Log.d(TAG, "UnityAdsPlugin onShow");
	}

	@Override
	public void onVideoCompleted(String itemKey, final boolean skipped) {
		Log.d(TAG, "UnityAdsPlugin onVideoCompleted");
		    // onFinished runs before onViewed, so native code sees the finish event first. For
		    // example, skipped=true sends finished, then viewed(false).
		    onFinished();			    
			if (skipped) {
				Log.d(TAG, "UnityAdsPlugin onVideoCompleted skipped");
				onViewed(false);
			} else {
				Log.d(TAG, "UnityAdsPlugin onVideoCompleted not skipped");
				onViewed(true);
			}
	}

	@Override
	public void onVideoStarted() {
		Log.d(TAG, "UnityAdsPlugin onVideoStarted");
		onStarted();
	}
}
