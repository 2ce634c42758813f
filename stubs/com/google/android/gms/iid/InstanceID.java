/*
 * Stand-in for Google Play services' InstanceID, a host program that is not served here. The
 * token is made from the sender and an id that lives as long as the process.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {
    private static final InstanceID sInstance = new InstanceID(UUID.randomUUID().toString());

    private final String mId;

    private InstanceID(String id) {
        mId = id;
    }

    public static InstanceID getInstance(Context context) {
        return sInstance;
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) {
        // Made locally; Play services fetches the token online and can throw IOException.
        return mId + ":" + scope + ":" + authorizedEntity;
    }
}
