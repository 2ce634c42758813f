/*
 * Stand-in for the Supersonic ads SDK's advertiser (the SDK is not served here): it logs each
 * call under "Supersonic SDK".
 */
package com.supersonicads.sdk;

import android.content.Context;
import android.util.Log;

public class SSAFactory {
    private static final SSAFactory sAdvertiser = new SSAFactory();

    public static SSAFactory getAdvertiserInstance() {
        return sAdvertiser;
    }

    public void reportAppStarted(Context context) {
        Log.i("Supersonic SDK", "reportAppStarted " + context.getPackageName());
    }
}
