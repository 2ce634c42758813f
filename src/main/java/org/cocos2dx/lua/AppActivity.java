/*
 * Acts as the Cocos2d-x activity. onCreate records the activity in a static field, then starts
 * each store, tracking, input, push and ad manager with it. The life-cycle methods forward resume,
 * pause, destroy, activity results, new intents and key presses to the managers that handle them.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.norvolio.games.casino.AppLinksManager;
import com.norvolio.games.casino.AppsFlyerManager;
import com.norvolio.games.casino.EditTextInputManager;
import com.norvolio.games.casino.SupersonicManager;
import com.norvolio.games.casino.TapjoyManager;
import com.valtavik.ad.AdPluginManager;
import com.valtavik.purchase.AmazonIAP;
import com.valtavik.purchase.TNPlayStore;
import com.valtavik.push.GcmPushManager;
import com.valtavik.utils.CommonFunction;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. It starts every manager with itself and passes the activity's life cycle
 * on to those that need it.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate after super.onCreate; null before that, and replaced by each newly created
     * activity.
     */
    private static AppActivity sAppActivity = null;

    public static AppActivity getAppActivity() {
        return sAppActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the managers start, so a manager that calls getAppActivity during its init
        // gets this activity.
        sAppActivity = this;

        TNPlayStore.init(this);
        AmazonIAP.init(this);
        AppsFlyerManager.init(this);
        TapjoyManager.init(this);
        AppLinksManager.init(this);
        EditTextInputManager.init(this);
        GcmPushManager.init(this);
        AdPluginManager.initialize(this);
        AdPluginManager.setEventListeners();
        SupersonicManager.reportAppStarted();
        CommonFunction.requestAdvertisingIdFromDevice();
    }

    public FrameLayout getFrameLayout() {
        // mFrameLayout is inherited from Cocos2dxActivity.
        return mFrameLayout;
    }

    public boolean checkPlayServices() {
        // Any code other than SUCCESS gives false, with the code logged; no dialog is shown for
        // codes the user could resolve.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.i("AppActivity", "Google Play services unavailable: " + resultCode);
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SupersonicManager.onResume(this);
        AdPluginManager.onResume();
        // Amazon user data and purchase updates are requested on every resume; onPause has no
        // matching Amazon call.
        AmazonIAP.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SupersonicManager.onPause(this);
        AdPluginManager.onPause();
    }

    @Override
    protected void onDestroy() {
        // The managers are cleaned up before super.onDestroy tears the activity down.
        TNPlayStore.cleanup();
        GcmPushManager.cleanup();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TNPlayStore sees every result first; the default handling runs only for results it does
        // not claim.
        if (!TNPlayStore.handleIABActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GcmPushManager.handleNotificationAction(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key the text input manager handles is consumed and not passed to Cocos2dxActivity.
        if (EditTextInputManager.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
