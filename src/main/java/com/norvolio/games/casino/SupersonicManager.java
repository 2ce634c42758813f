/*
 * Starts the Supersonic mediation agent once, reports app start to the advertiser SDK, and
 * forwards activity pause and resume to the agent. onResume and onPause do nothing until
 * reportAppStarted has set the agent.
 */
package com.norvolio.games.casino;

import android.util.Log;

import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;
import com.supersonicads.sdk.SSAFactory;

import org.cocos2dx.lua.AppActivity;

public class SupersonicManager {
	private static final String SUPERSONIC_TAG = "Supersonic";
	private static Supersonic mMediationAgent = null;
 	
	public static void reportAppStarted() {
		// Runs at most once, and only after AppActivity.getAppActivity() returns an activity.
		if(mMediationAgent == null && AppActivity.getAppActivity() != null)
		{
	        Log.i(SUPERSONIC_TAG,"supersonic report app started.");
	        
	        mMediationAgent = SupersonicFactory.getInstance();
	        SSAFactory.getAdvertiserInstance().reportAppStarted(AppActivity.getAppActivity());			
		}
	}
	
	public static void onResume(AppActivity activity) {
		if(mMediationAgent != null && activity != null)
		{
			mMediationAgent.onResume(activity);	
		}		
	}
		
	public static void onPause(AppActivity activity) {
		if(mMediationAgent != null && activity != null)
		{
			mMediationAgent.onPause(activity);	
		}
	}
}
