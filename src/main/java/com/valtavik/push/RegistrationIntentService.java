/*
 * Fetches a GCM registration token on the service's worker thread and hands it to
 * GcmPushManager.setToken, which forwards it to native code only if it changed. Any failure is
 * logged at debug level, and no token is sent.
 */
package com.valtavik.push;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {

    private static final String SenderID = "YOUR_GCM_SENDER_ID";

    public RegistrationIntentService() {
        super("Push");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The string literal is interned, so every run of this block shares one lock and token
            // fetches never overlap.
            synchronized ("Push") {
                InstanceID instanceID = InstanceID.getInstance(this);
                String token = instanceID.getToken(SenderID,
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                Log.i("Push", "GCM Registration Token received");

                GcmPushManager.setToken(token);
            }
        } catch (Exception e) {
            Log.d("Push", "Failed to complete token refresh", e);
        }

    }
}
