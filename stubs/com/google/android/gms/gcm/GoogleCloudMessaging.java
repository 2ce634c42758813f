/*
 * Stand-in for Google Cloud Messaging, part of Google Play services (not served here): only the
 * scope name that registration asks a token for.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
