/*
 * Stand-in for the Tapjoy SDK (not served here): it logs each call under "Tapjoy SDK".
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {
    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        Log.i("Tapjoy SDK", "requestTapjoyConnect " + appId + " " + secretKey);
    }
}
