/*
 * Base class for ad network plugins. Subclasses override initialize, playAd, isAdPlayAble, the
 * listener setup and the lifecycle methods. From their SDK callbacks they call the protected on*
 * methods, and each one forwards its event to a matching native method. The default methods do
 * nothing and report no ad as playable.
 */
package com.valtavik.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class AdsPlugin {
	protected String TAG = "AdsPlugin";
	protected Context mContext = null;
	protected static Handler sHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Logs under the previous TAG, then replaces TAG with the name the manager passes. Subclasses
	 * hand appID to their own SDK.
	 */
	public void initialize(Context context, String TAG, String appID) {  
		Log.d(this.TAG, "AdsPlugin initialize");
		mContext = context;
		this.TAG = TAG;
    } 

	private void runOnMainthread(Runnable runnable) {
		sHandler.postDelayed(runnable, 50);
	}
	
	private void runOnOpenGLThread(Runnable runnable) {
		((Cocos2dxActivity)mContext).runOnGLThread(runnable);
	}
	
	public void setEventListeners() {		
	}

	protected void onViewed(final boolean isCompletedView) {
		onVideoViewed(isCompletedView);
	}
	
	protected void onStarted() {
		onVideoStarted();
	}
	
	protected void onUnavailable() {
		onVideoUnavailable();
	}

	protected void onFinished() {
		onVideoFinished();
	}
	
	protected void onChange(final boolean isAdPlayable) {
	        onVideoChange(isAdPlayable);
	}
	
	public void onPause() {

	}
	
	public void onResume() {

	}
	
	public void playAd(boolean soundEnabled, boolean backImmediatelyEnabled, boolean isIncentivised, String incentivisedUserId, String placement) {
		
	}
	
	public void playAd() {
		
	}
	
	public boolean isAdPlayAble() {
		// Defaulting to false means a platform without an override is never reported as playable.
		return false;
	}
	
    private static native void onVideoViewed(final boolean isCompletedView);
    private static native void onVideoStarted();
    private static native void onVideoUnavailable();
    private static native void onVideoFinished();
    private static native void onVideoChange(final boolean isAdPlayable);
    
}
