/*
 * Stand-in for Google Play services' advertising id client, a host program that is not served
 * here. The id is made once per process.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final Info sInfo = new Info(UUID.randomUUID().toString());

    /**
     * Unlike Play services, this declares no exceptions and may run on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return sInfo;
    }

    public static final class Info {
        private final String mId;

        Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
