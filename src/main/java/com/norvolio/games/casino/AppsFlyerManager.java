/*
 * Starts AppsFlyer tracking with a dev key chosen by the app channel, then forwards a customer
 * user id and purchase events to it. init must run first, because it stores the activity that the
 * other two methods read. setCustomerUserId does nothing until init has run, while
 * trackPurchaseEvent uses the activity with no null check.
 */
package com.norvolio.games.casino;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.valtavik.utils.CommonFunction;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;

public class AppsFlyerManager {
	private static final String APPS_FLYER_TAG = "AppsFlyer";
	
	static final String SagaAppsFlyerDevKey = "YOUR_SAGA_APPSFLYER_DEV_KEY";
	static final String LuckyoAppsFlyerDevKey = "YOUR_LUCKYO_APPSFLYER_DEV_KEY";

	private static AppActivity mActivity = null;
	
	public static void init(AppActivity activity) {
		Log.i(APPS_FLYER_TAG, "init AppsFlyer");
		
		mActivity = activity;
		// SAGA selects SagaAppsFlyerDevKey, and every other channel value uses the Luckyo key.
		if (CommonFunction.CurrentAppChannel == CommonFunction.EAppChannel.SAGA) {
			 AppsFlyerLib.getInstance().startTracking(mActivity.getApplication(), SagaAppsFlyerDevKey);
		} else {
			 AppsFlyerLib.getInstance().startTracking(mActivity.getApplication(), LuckyoAppsFlyerDevKey);
		}
		
	}
	
	
	public static final void setCustomerUserId(final String userId) {
        if (mActivity != null) {
        	// The id is posted to the UI thread instead of being set inline, so callers may call
        	// this from any thread.
        	mActivity.runOnUiThread(new Runnable() {
        		public void run() {
        			AppsFlyerLib.getInstance().setCustomerUserId(userId);
        		}
        		});
        	}
    }
	

	public static void trackPurchaseEvent(String sku, String price){
		Log.i(APPS_FLYER_TAG, "Send Event to AppsFlyer:" + sku + "<>" + price);
		// The product type is the last "_"-separated part of the sku
		String[] prods = sku.split("_");
		// Example: sku "coins_pack_small" splits into ["coins","pack","small"] and gives "small".
		// An sku with no "_" gives the whole sku.
		String prodType = prods[prods.length - 1];
		
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_revenue", price);
		eventValue.put("af_content_type", prodType);
		eventValue.put("af_content_id", sku);
		// The currency is always reported as USD, whatever the price string holds.
		eventValue.put("af_currency", "USD");
		
		AppsFlyerLib.getInstance().trackEvent(mActivity.getApplicationContext(), "af_purchase", eventValue);
	}	
}
