/*
 * Bridges push notifications between the Android side and native code. init stores the activity,
 * replays any notification carried by the launching intent, and starts token registration when
 * checkPlayServices passes. Registration tokens and tapped-notification models reach native code
 * through the two native methods, each posted to the GL thread with runOnGLThread. The activity
 * reference is static state that init sets and cleanup clears, so setToken does nothing outside
 * that window, and handleNotificationAction expects it to be set. sendPushLogToServer posts a push
 * id and type to a log endpoint and reports a failure as an IOException.
 */
package com.valtavik.push;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norvolio.games.casino.saga.poker.BuildConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.lua.AppActivity;

public class GcmPushManager {
    /**
     * Set by init and cleared by cleanup; setToken checks it for null before posting work to the
     * GL thread.
     */
    private static AppActivity mActivity = null;

    /**
     * Last token handed to native code. It is null until the first send, so the first non-null
     * token passes the duplicate check.
     */
    private static String GcmToken = null;

    private static final String PushLogURL_Debug = "http://debug-server.example:92/Social/";
    private static final String PushLogURL_Release = "https://release-server.example/Social/";

    public static void init(AppActivity activity) {
        mActivity = activity;
        // The intent is handled before registration starts, so a launch from a tapped notification
        // is reported to native code even when Play Services are unavailable.
        handleNotificationAction(mActivity.getIntent());

        // When checkPlayServices fails, no token is requested, so setToken is not reached through
        // this path.
        if(mActivity.checkPlayServices()) {
            Intent intent = new Intent(mActivity, RegistrationIntentService.class);
            mActivity.startService(intent);
        }
    }

    public static void cleanup() {
        mActivity = null;
    }

    public static void setToken(final String token) {
        // A token is forwarded only when it differs from the last one sent. GcmToken is updated
        // only when it is sent.
        if (mActivity != null && token != null && !token.equals(GcmToken)) {
            Log.i("Push", "send push token to cpp");

            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    sendToken(token);
                }
            });
            // The field is updated on the calling thread right after posting, before the runnable
            // runs, so an identical token arriving in between is dropped.
            GcmToken = token;
        }
    }

    public static void handleNotificationAction(Intent intent) {
        if (intent != null) {
            Log.d("Push", "handleNotificationAction");

            // The model travels inside a nested Bundle under the same key, matching how the
            // listener service builds its content intent.
            Bundle b = intent.getBundleExtra("casino_notificationMessageModel");
            if(b != null) {
                final NotificationModel model = (NotificationModel) b.getSerializable("casino_notificationMessageModel");
                // Removing the extra keeps the same intent, if handled again, from reporting the
                // notification a second time.
                intent.removeExtra("casino_notificationMessageModel");

                if (model != null) {
                    mActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyCpp(model.getPushId(), model.getType(), model.getChipsValue(), model.getGame());
                        }
                    });
                }
            }
        }
    }

    public static void sendPushLogToServer(NotificationModel model, boolean needLog) throws IOException {
        if (!needLog) {
            return;
        }
        // The system property "casino.pushLogUrl" replaces the push-log URL (tests use it).
        String url = System.getProperty("casino.pushLogUrl", BuildConfig.DEBUG ? PushLogURL_Debug : PushLogURL_Release);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            // The body is form-encoded by hand: push id 12 and type 3 give pushId=12&type=3. Both
            // values are ints, so no escaping is applied.
            out.write(("pushId=" + model.getPushId() + "&type=" + model.getType()).getBytes("UTF-8"));
            out.close();
            // getResponseCode completes the exchange. Any status outside 200–299, for example 404
            // or 503, becomes an IOException for the caller.
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("Push log answered " + code);
            }
        } finally {
            // disconnect runs on both the success path and the failure path.
            connection.disconnect();
        }
    }

    /**
     * Both native methods are implemented in native code, and this class calls them only from
     * runnables posted to the GL thread.
     */
    public static native void notifyCpp(int pushId, int type, String chipsValue, String game);
    public static native void sendToken(String token);
}
