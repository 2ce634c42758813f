/*
 * Stand-in for Google Play services' ConnectionResult, a host program that is not served here:
 * only the code that this project compares against.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
