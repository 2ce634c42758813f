/*
 * Tests GCM registration, the push listener service and the push log. A local HTTP server stands
 * in for the log endpoint, reached through a system property, and stores each request body.
 * Callbacks to the game are recorded by the shadow. receive runs the listener service on one
 * message and returns whatever was posted under notification id 7.
 */
package com.valtavik.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.gamblinggames.casino.saga.poker.R;
import com.google.android.gms.iid.InstanceID;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGcmPushManager.class)
public class GcmPushManagerTest {
    private static final String CUSTOM = "{\"value\":\"500\",\"game\":\"slots\",\"type\":2,\"id\":41}";
    /**
     * Written from the server thread and read from the test thread, so a thread-safe list is used.
     */
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    private HttpServer server;
    /**
     * Volatile because the server thread reads it while the test changes it.
     */
    private volatile int status = 200;

    @Before
    public void setUp() throws IOException {
        ShadowGcmPushManager.calls.clear();
        // Clears the static token so a token saved by an earlier test cannot suppress the send
        // checked here.
        ReflectionHelpers.setStaticField(GcmPushManager.class, "GcmToken", null);
        // Port 0 lets the system pick a free port, which is then passed on through the property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("casino.pushLogUrl", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty("casino.pushLogUrl");
        server.stop(0);
    }

    private static Intent message(String collapseKey, String custom) {
        return new Intent().putExtra("collapse_key", collapseKey).putExtra("title", "Bonus")
                .putExtra("message", "Chips").putExtra("custom", custom);
    }

    private static Notification receive(Intent message) throws InterruptedException {
        Service service = Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1).get();
        // Waits up to about 5 s for the service to stop itself, idling the main looper so posted
        // work runs.
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return shadowOf(service.getSystemService(NotificationManager.class)).getNotification(7);
    }

    @Test
    public void registrationSendsTheTokenOnce() {
        GcmPushManager.cleanup();
        Robolectric.buildIntentService(RegistrationIntentService.class).create().handleIntent();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Intent intent = shadowOf(activity).getNextStartedService();
        // Handling the same started intent twice still sends the token to the game only once.
        for (int i = 0; i < 2; i++) {
            Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().handleIntent();
        }
        assertEquals(Arrays.asList(InstanceID.getInstance(activity).getToken("YOUR_GCM_SENDER_ID", "GCM", null)),
                ShadowGcmPushManager.calls);
    }

    @Test
    public void pushPostsTheNotification() throws Exception {
        // A collapse key that is not a number, or custom data that is not JSON, leaves nothing
        // posted under id 7.
        assertNull(receive(message("seven", CUSTOM)));
        assertNull(receive(message("7", "not json")));
        Notification notification = receive(message("7", CUSTOM));
        assertEquals("Bonus", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Chips", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Chips", notification.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The tap intent for collapse key 7 uses request code 8.
        assertEquals(8, shadowOf(notification.contentIntent).getRequestCode());
        Intent saved = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), saved.getComponent().getClassName());
        String key = "casino_notificationMessageModel";
        assertTrue(saved.getBundleExtra(key).getSerializable(key) instanceof NotificationModel);
        // Only the accepted message was logged, as a form body built from the push id and type in
        // the custom JSON.
        assertEquals(Arrays.asList("pushId=41&type=2"), bodies);

        File png = File.createTempFile("push", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A readable background image switches the notification to the custom layout.
        assertEquals(R.layout.notification_view,
                receive(message("7", CUSTOM).putExtra("background", "file://" + png.getPath())).contentView.getLayoutId());
    }

    @Test
    public void tapNotifiesTheGameOnce() throws Exception {
        // Both messages use collapse key 7, so the second notification takes the place of the
        // first, whose push id is 40.
        receive(message("7", CUSTOM.replace("41", "40")));
        Intent tap = shadowOf(receive(message("7", CUSTOM)).contentIntent).getSavedIntent();
        Intent again = new Intent(tap);
        Robolectric.buildActivity(AppActivity.class, tap).setup().newIntent(tap).newIntent(again).newIntent(again);
        // Across the launch and three new intents, push 41 reaches the game twice and push 40
        // never does.
        assertEquals(Arrays.asList("41 2 500 slots", "41 2 500 slots"), ShadowGcmPushManager.calls);
    }

    @Test
    public void pushLogPostsIdAndType() throws Exception {
        NotificationModel model = new NotificationModel();
        model.setPushId(41);
        model.setType(2);
        GcmPushManager.sendPushLogToServer(model, false);
        GcmPushManager.sendPushLogToServer(model, true);
        // Passing false sends nothing; only the call with true posts a body.
        assertEquals(Arrays.asList("pushId=41&type=2"), bodies);
        status = 500;
        // A 500 status from the server makes the call throw IOException.
        assertThrows(IOException.class, () -> GcmPushManager.sendPushLogToServer(model, true));
    }
}
