package com.norvolio.games.casino;

import android.net.Uri;
import android.util.Log;

import bolts.AppLinks;

import com.valtavik.utils.CommonFunction;
import com.facebook.applinks.AppLinkData;

import org.cocos2dx.lua.AppActivity;

public class AppLinksManager {
	private static final String APPLINKS_TAG = "AppLinks";

	private static AppActivity mActivity = null;
	
	public static String sInstallScheme = "luckyocasino://";

	public static void init(AppActivity activity) {
		Log.i(APPLINKS_TAG, "init AppLinks");

		mActivity = activity;
        // The direct link is read first. The deferred lookup answers later in a callback, and when
        // it finds a link it overwrites the stored source and campaign.
        fetchDeeplink();	
		fetchDeferredAppLinkData();
	}
	
	private static void fetchDeeplink() {
		// Requires init() to have set mActivity, which is used without a null check here and in
		// saveDeeplink.
		Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(mActivity, mActivity.getIntent());
		if (targetUrl != null) {
			try {
				saveDeeplink(targetUrl);
			} catch (Exception e) {
				Log.i(APPLINKS_TAG, "App Link Target URL error");
			}
			
			Log.i(APPLINKS_TAG, "App Link Target URL: " + targetUrl.toString());
		} else {
		    Log.i(APPLINKS_TAG, "App Link Target URL: empty");
		}
				
	}
	
	// Parses "<scheme><source>/<campaign>" and stores the install source and campaign
	private static void saveDeeplink(Uri targetUri)
	{
		if(targetUri != null)
		{	
			String targetString = targetUri.toString();			
			if(targetString.startsWith(sInstallScheme)) {
				String subString = targetString.substring(sInstallScheme.length());
				String[] strings = subString.split("/", 2);
				String campaign = strings[1];
				CommonFunction.setInstallSource(mActivity.getApplicationContext(), strings[0]);
				CommonFunction.setInstallCampain(mActivity.getApplicationContext(), campaign);					
				Log.i(APPLINKS_TAG, "AppActivity Deep Link fetchDeferredAppLinkData source: " + strings[0]);
				Log.i(APPLINKS_TAG, "AppActivity Deep Link fetchDeferredAppLinkData sInstallCampaign: " + strings[1]);	
			}
		}		
	}
	
    private static void fetchDeferredAppLinkData() {
    	AppLinkData.fetchDeferredAppLinkData(mActivity,
    	    new AppLinkData.CompletionHandler() {
    	        @Override
    	        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
    	            //process applink data
    	        	if (appLinkData != null) {
    					try {
    						Uri targetUri = appLinkData.getTargetUri();
    						// strings[1] throws, before anything is stored, when the URI has no '/'
    						// after the source, so both callers wrap this call in a try block.
    						saveDeeplink(targetUri);
    					} catch (Exception e) {
    						Log.i(APPLINKS_TAG, "AppActivity Deep Link fetchDeferredAppLinkData error");
    					}					
    				}
    				
    	        	Log.i(APPLINKS_TAG, "AppActivity Deep Link fetchDeferredAppLinkData: " + (appLinkData == null ? "empty" : String.valueOf(appLinkData.getTargetUri())));
    	        }
    	    }
    	);
    }

}
