/*
 * Robolectric test that launches AppActivity from a VIEW intent carrying Facebook app-link data.
 * It checks that startup registers the activity as the static one, puts the GL view first in the
 * frame layout, takes the install source from the link and starts RegistrationIntentService.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.valtavik.push.RegistrationIntentService;
import com.valtavik.utils.CommonFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startJoinsTheManagers() {
        Bundle appLinkData = new Bundle();
        // The test expects getInstallSource to give "facebook", the host of this target URL.
        appLinkData.putString("target_url", "luckyocasino://facebook/summer_sale");
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", appLinkData);

        // setup() drives create, start, resume and visible, so the checks below see the activity
        // after its whole startup.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();

        assertSame(activity, AppActivity.getAppActivity());
        assertSame(activity.getGLSurfaceView(), activity.getFrameLayout().getChildAt(0));
        assertEquals("facebook", CommonFunction.getInstallSource());
        // getNextStartedService gives the first intent still queued through startService.
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
