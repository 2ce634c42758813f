/*
 * Stand-in for the Supersonic mediation SDK's factory (the SDK is not served here).
 */
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory {
    private static final Supersonic sInstance = new Supersonic();

    public static Supersonic getInstance() {
        return sInstance;
    }
}
