/*
 * Connects to Tapjoy at startup with the app id and secret of the current app channel: SAGA uses
 * the Saga pair, and any other channel uses the Luckyo pair. The activity passed to init must be
 * non-null, since its application context is handed to Tapjoy.
 */
package com.norvolio.games.casino;

import android.util.Log;

import com.valtavik.utils.CommonFunction;
import com.tapjoy.TapjoyConnect;

import org.cocos2dx.lua.AppActivity;

public class TapjoyManager {
	private static final String TAPJOY_TAG = "Tapjoy";
	
	private static String SAGA_TAPJOY_ID = "YOUR_SAGA_TAPJOY_APP_ID";
	private static String SAGA_TAPJOY_SECRET = "YOUR_SAGA_TAPJOY_SECRET";
	private static String LUCKYO_TAPJOY_ID = "YOUR_LUCKYO_TAPJOY_APP_ID";
	private static String LUCKYO_TAPJOY_SECRET = "YOUR_LUCKYO_TAPJOY_SECRET";
	
	private static AppActivity mActivity = null;
	
	public static void init(AppActivity activity) {
		Log.i(TAPJOY_TAG, "init Tapjoy");
		
		mActivity = activity;
		if (CommonFunction.CurrentAppChannel == CommonFunction.EAppChannel.SAGA) {
			TapjoyConnect.requestTapjoyConnect(mActivity.getApplicationContext(), SAGA_TAPJOY_ID, SAGA_TAPJOY_SECRET);
		} else {
			TapjoyConnect.requestTapjoyConnect(mActivity.getApplicationContext(), LUCKYO_TAPJOY_ID, LUCKYO_TAPJOY_SECRET);
		}	
	}
}
