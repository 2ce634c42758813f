/*
 * Replaces the manager's two static callbacks with recorders, so tests can read back which
 * callbacks fired, in what order and with what text.
 */
package com.norvolio.games.casino;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EditTextInputManager.class)
public class ShadowEditTextInputManager {
    /**
     * Shared by every test in the run; EditTextInputManagerTest clears it before each test.
     */
    static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void inputFinish(String content) {
        calls.add("finish:" + content);
    }

    @Implementation
    protected static void inputCancel() {
        calls.add("cancel");
    }
}
