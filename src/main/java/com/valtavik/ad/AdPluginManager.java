/*
 * Keeps one ad plugin per PluginPlatform constant and routes calls to them by numeric id.
 * initialize must run first: it creates and initializes the Vungle and Unity Ads plugins and
 * stores each on its constant. setEventListeners, onPause and onResume then call every plugin in
 * turn. The id-based methods look up the constant, remember it in CurrentPluginPlatform and call
 * its plugin.
 */
package com.valtavik.ad;

import android.content.Context;
import android.util.Log;

public class AdPluginManager{
	/**
	 * Each constant carries the id that callers pass as type. Because the plugin is stored on the
	 * enum constant itself, it is shared across the whole process.
	 */
	public enum PluginPlatform{	
		VUNGLEPLUGIN(1,"Vungle"),
		UNITYPLUGIN(2,"UnityAds");
		
		private int id = 0;
		private String platform = "";
		private AdsPlugin plugin = null;
		PluginPlatform(int id, String platformname) {
			this.id = id;
			this.platform = platformname;
		}
		
		private int getId() {
			return this.id;
		}
		
		public void setAdsPlugin(AdsPlugin adsPlugin) {
			plugin = adsPlugin;
		}
		
		public AdsPlugin getAdsPlugin() {
			return plugin;
		}
		
		/**
		 * Linear search over values(). Returns null for an id that matches no constant, for
		 * example 3.
		 */
		public static PluginPlatform getPluginPlatform(int id) {
			PluginPlatform[] plfms = PluginPlatform.values();
			for (PluginPlatform pf : plfms) {
				if (pf.getId() == id) {
					return pf;
				}
			}
			return null;		
		}
	}	
	private static String VUNGLE_APP_ID = "YOUR_VUNGLE_APP_ID";
	private static String UNITY_APP_ID = "YOUR_UNITY_GAME_ID";
	
	private static PluginPlatform CurrentPluginPlatform = PluginPlatform.VUNGLEPLUGIN;

	public static void initialize(Context context) {
		AdsPlugin plugin = new VunglePlugin();
		plugin.initialize(context, "vunglePlugin", VUNGLE_APP_ID);
		PluginPlatform.VUNGLEPLUGIN.setAdsPlugin(plugin);
		
		plugin = new UnityAdsPlugin();
		plugin.initialize(context, "UnityAdsPlugin", UNITY_APP_ID);
		PluginPlatform.UNITYPLUGIN.setAdsPlugin(plugin);
	}
	
    public static void playAd(int type, boolean soundEnabled, 
    		boolean backImmediatelyEnabled, boolean isIncentivised, 
    		String incentivisedUserId, String placement) {
    	
    	// type must be 1 for Vungle or 2 for Unity Ads, since any other value gives a null
    	// platform.
    	CurrentPluginPlatform = PluginPlatform.getPluginPlatform(type);    	
    	CurrentPluginPlatform.getAdsPlugin().playAd(soundEnabled, backImmediatelyEnabled, isIncentivised, incentivisedUserId, placement);
    }
    
    public static void playAd(int type) {
    	CurrentPluginPlatform = PluginPlatform.getPluginPlatform(type);    	
    	CurrentPluginPlatform.getAdsPlugin().playAd();
    }
    
    public static void setEventListeners() {
    	PluginPlatform[] plfms = PluginPlatform.values();
    	// Each constant needs a plugin set by initialize before this runs. The same holds for
    	// onPause and onResume.
    	for(PluginPlatform pf : plfms) {
    		pf.getAdsPlugin().setEventListeners();
    	}
    }
    
    public static boolean isAdPlayAble(int type) {
    	Log.d("AdPluginManager", "isAdPlayAble platform = " + type);
    	CurrentPluginPlatform = PluginPlatform.getPluginPlatform(type);
    	return CurrentPluginPlatform.getAdsPlugin().isAdPlayAble();
    }
    
    public static void onPause() {
		PluginPlatform[] plfms = PluginPlatform.values();
		for(PluginPlatform pf : plfms) {
			pf.getAdsPlugin().onPause();
		}
    }
    
    public static void onResume() {
		PluginPlatform[] plfms = PluginPlatform.values();
		for(PluginPlatform pf : plfms) {
			pf.getAdsPlugin().onResume();		}
    }   
    
}
