/*
 * Stand-in for Google Cloud Messaging's listener service, part of Google Play services (not
 * served here). As GCM does, it hands each message to onMessageReceived on a worker thread, then
 * stops.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
                onMessageReceived(intent.getStringExtra("from"), data);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
