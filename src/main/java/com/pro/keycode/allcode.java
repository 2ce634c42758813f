/*
 * Supplies fixed banner and interstitial ad unit ID strings through static getters.
 */
package com.pro.keycode;

public class allcode {
    public static String getadmobkey() {
        return "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    }




    public static String getadmobinterstitialkey() {
        return "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    }
}
