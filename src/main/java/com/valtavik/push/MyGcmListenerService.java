/*
 * Turns each incoming GCM message into a system notification and then logs its delivery to the
 * server. onMessageReceived copies the data bundle, and the JSON in its custom field, into a
 * NotificationModel. sendNotification then builds the notification from getNotification,
 * getContentIntent and, when a background URL is present, getCustomNotificationView. Tapping the
 * notification reopens AppActivity with the model attached, and
 * GcmPushManager.handleNotificationAction reads it from there. A parse failure stops processing
 * before anything is shown, while a failed log post only logs an error after the notification is
 * already up.
 */
package com.valtavik.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.gamblinggames.casino.saga.poker.R;
import com.google.android.gms.gcm.GcmListenerService;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

    public MyGcmListenerService() {

    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d("Push", "Push notification: " + data.toString());

        NotificationModel notifyModel = new NotificationModel();

        try {
            String collapseKey = data.getString("collapse_key");
            // collapse_key must be an integer string such as "7". It becomes the notification id
            // and, plus one, the PendingIntent request code. A missing or non-numeric key throws
            // NumberFormatException, and nothing is shown.
            notifyModel.setMessageId(Integer.parseInt(collapseKey));
            notifyModel.setTitle(data.getString("title"));
            notifyModel.setMessage(data.getString("message"));
            String custom = data.getString("custom");
            // custom holds a JSON object in which value, game and type are required. A missing one
            // throws JSONException and drops the whole message.
            JSONObject customJson = new JSONObject(custom);
            notifyModel.setChipsValue(customJson.getString("value"));
            notifyModel.setGame(customJson.getString("game"));
            notifyModel.setType(customJson.getInt("type"));
            // id is optional and may be JSON null; in that case pushId keeps the model's default.
            if (customJson.has("id") && !customJson.isNull("id")) {
                notifyModel.setPushId(customJson.getInt("id"));
            }
            // background is optional. Without it the URL stays unset and the plain notification
            // layout is used.
            if(data.containsKey("background")) {
                notifyModel.setBackgroundImageUrl(data.getString("background"));
            }

            sendNotification(notifyModel);
            // Logging runs after the notification is posted, so a network failure here cannot
            // suppress the notification.
            GcmPushManager.sendPushLogToServer(notifyModel, true);
        }
        catch (IOException e) {
            Log.e("Push", "Push log failed", e);
        }
        catch (NumberFormatException ex) {
            System.out.println("parse value is not valid : " + ex);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendNotification(NotificationModel notifyModel) {
        if (notifyModel != null) {
            PendingIntent pendingIntent = getContentIntent(notifyModel);
            NotificationCompat.Builder notificationBuilder = getNotification(notifyModel);
            notificationBuilder.setContentIntent(pendingIntent);

            // An empty string counts the same as null, so only a non-empty URL swaps in the custom
            // RemoteViews layout.
            if(notifyModel.getBackgroundImageUrl() != null && !notifyModel.getBackgroundImageUrl().isEmpty()) {
                RemoteViews notifyView = getCustomNotificationView(notifyModel);
                notificationBuilder.setContent(notifyView);
            }

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Using messageId as the notification id means a later message with the same
            // collapse_key replaces this notification instead of adding a second one.
            notificationManager.notify(notifyModel.getMessageId(), notificationBuilder.build());
        }
    }

    private PendingIntent getContentIntent(NotificationModel notifyModel) {
        PendingIntent pendingIntent = null;

        if (notifyModel != null) {
            Intent intent = new Intent(this, AppActivity.class);
            Bundle b = new Bundle();
            b.putSerializable("casino_notificationMessageModel", notifyModel);
            intent.putExtra("casino_notificationMessageModel", b);
            // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing AppActivity in the
            // task when the notification is tapped.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The request code is messageId + 1, so message 7 uses code 8. Each message id gets
            // its own PendingIntent, and FLAG_ONE_SHOT lets it fire only once. FLAG_UPDATE_CURRENT
            // puts this message's model into one still pending from an earlier message.
            pendingIntent = PendingIntent.getActivity(this, notifyModel.getMessageId() + 1, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return pendingIntent;
    }

    private NotificationCompat.Builder getNotification(NotificationModel notifyModel) {
        NotificationCompat.Builder notificationBuilder = null;

        if (notifyModel != null) {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(notifyModel.getTitle())
                    .setContentText(notifyModel.getMessage())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notifyModel.getMessage()))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri);
        }

        return notificationBuilder;
    }

    private RemoteViews getCustomNotificationView(NotificationModel notifyModel) {
        RemoteViews notifyView = null;

        if (notifyModel != null) {
            notifyView = new RemoteViews(
                    getPackageName(),
                    R.layout.notification_view);

            try {
                // get() downloads synchronously, so onMessageReceived blocks here until the image
                // arrives or the load fails.
                Bitmap rb = Picasso.with(this).load(notifyModel.getBackgroundImageUrl()).get();
                if (rb != null) {
                    notifyView.setImageViewBitmap(R.id.background_image, rb);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return notifyView;
    }
}
