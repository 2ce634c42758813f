/*
 * Stand-in for the Supersonic mediation SDK's agent (the SDK is not served here): it logs each
 * call under "Supersonic SDK".
 */
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.util.Log;

public class Supersonic {
    public void onResume(Activity activity) {
        Log.i("Supersonic SDK", "onResume");
    }

    public void onPause(Activity activity) {
        Log.i("Supersonic SDK", "onPause");
    }
}
