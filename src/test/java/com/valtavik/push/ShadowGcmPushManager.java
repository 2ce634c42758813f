/*
 * Robolectric shadow for GcmPushManager: its static notifyCpp and sendToken only record their
 * arguments, as single strings, in the shared calls list for tests to inspect.
 */
package com.valtavik.push;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GcmPushManager.class)
public class ShadowGcmPushManager {
    /**
     * Static, so entries stay across tests until a caller clears the list.
     */
    static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void notifyCpp(int pushId, int type, String chipsValue, String game) {
        calls.add(pushId + " " + type + " " + chipsValue + " " + game);
    }

    @Implementation
    protected static void sendToken(String token) {
        calls.add(token);
    }
}
