/*
 * Checks the text-input overlay on a live activity, with the shadow recording the finish and
 * cancel callbacks in a shared list instead of running them. Each test calls show, which opens the
 * overlay, drains the main looper so it gets attached, and focuses the field. The test then drives
 * the overlay's buttons, the back key or the field itself. The frame layout's child count shows
 * whether the overlay is still up: two children while it is open, one after it is gone.
 */
package com.norvolio.games.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gamblinggames.casino.saga.poker.R;
import com.valtavik.utils.ClearEditText;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEditTextInputManager.class)
public class EditTextInputManagerTest {
    private AppActivity activity;

    @Before
    public void setUp() {
        // The list is static and outlives each test, so it is emptied first; otherwise callbacks
        // from earlier tests would break the string comparisons.
        ShadowEditTextInputManager.calls.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private View show(String content, int limit) {
        EditTextInputManager.show("Name", "Your nick", content, "nick", limit);
        // show only posts its work to the main looper; without idling, the overlay is not attached
        // yet and getChildAt(1) would be null.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 relies on the frame layout holding exactly one child before the overlay is
        // added.
        View overlay = activity.getFrameLayout().getChildAt(1);
        // Focusing the field first lets doneSendsTheText prove that finishing moves focus back to
        // the GL surface.
        overlay.findViewById(R.id.input).requestFocus();
        return overlay;
    }

    private ClearEditText field(View overlay) {
        return overlay.findViewById(R.id.input);
    }

    private int children() {
        return activity.getFrameLayout().getChildCount();
    }

    @Test
    public void showAddsTheOverlay() {
        View overlay = show("Bob", 10);
        assertEquals("Name", ((TextView) overlay.findViewById(R.id.title)).getText().toString());
        assertEquals("Your nick", ((TextView) overlay.findViewById(R.id.subtitle)).getText().toString());
        assertEquals("Bob", field(overlay).getText().toString());
        assertEquals("nick", field(overlay).getHint().toString());
    }

    @Test
    public void doneSendsTheText() {
        show("Bob", 10).findViewById(R.id.done).performClick();
        assertEquals("[finish:Bob]", ShadowEditTextInputManager.calls.toString());
        // One child left means done removed the overlay as well as reporting the text.
        assertEquals(1, children());
        assertTrue(activity.getGLSurfaceView().isFocused());
    }

    @Test
    public void doneRefusesEmptyOrSpaces() {
        View overlay = show("", 10);
        overlay.findViewById(R.id.done).performClick();
        assertEquals("Input can't be empty", ShadowToast.getTextOfLatestToast());
        field(overlay).setText("   ");
        overlay.findViewById(R.id.done).performClick();
        assertEquals("Input can't be all spaces", ShadowToast.getTextOfLatestToast());
        // Both rejections leave the overlay open (two children) and send no callback to the game.
        assertEquals(2, children());
        assertTrue(ShadowEditTextInputManager.calls.isEmpty());
    }

    @Test
    public void cancelAndBackKeyCancelOnce() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        show("Bob", 10);
        // While the overlay is open, back is consumed by cancelling, and the event is not marked
        // for tracking.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(0, back.getFlags() & KeyEvent.FLAG_START_TRACKING);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // With the overlay gone, back falls through to the activity's default handling, which
        // starts tracking the event.
        assertNotEquals(0, back.getFlags() & KeyEvent.FLAG_START_TRACKING);
        View cancel = show("Bob", 10).findViewById(R.id.cancel);
        cancel.performClick();
        cancel.performClick();
        // The two entries come from the earlier back press and the first click; the second click
        // on the same button adds nothing.
        assertEquals("[cancel, cancel]", ShadowEditTextInputManager.calls.toString());
        assertEquals(1, children());
    }

    @Test
    public void fieldKeepsTheLimitAndClears() {
        ClearEditText field = field(show("ab", 5));
        field.append("cdef");
        // "ab" plus "cdef" would be 6 letters against a limit of 5, so the whole append is refused
        // and a toast shown.
        assertEquals("Input is limited in 5 letters", ShadowToast.getTextOfLatestToast());
        assertEquals("ab", field.getText().toString());
        // One pixel inside the right padding lands on the clear icon, so the up event empties the
        // field.
        float x = field.getWidth() - field.getPaddingRight() - 1;
        field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals("", field.getContent());
        field.setContent("abc");
        field.setContent("de");
        ShadowToast.reset();
        field.setContent("f");
        // The contents accumulate: after clearing, "abc" plus "de" is 5 letters and fits exactly,
        // while "f" would make 6 and is refused.
        assertEquals("abcde", field.getText().toString());
        // The toast count was reset just before, so this single toast comes from the refused "f".
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
