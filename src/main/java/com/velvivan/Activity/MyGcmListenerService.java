/*
 * Turns each incoming push message into a system notification. The "Type" and "Notify_Id" values
 * are copied onto an intent for Notification_Detail and wrapped in a PendingIntent. The
 * notification shows the "message" text with the default notification sound and is removed when
 * tapped.
 */
package com.velvivan.Activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.velvivan.R;

/**
 * Receives the clinic's push messages ("Type", "Notify_Id", "message") and posts a notice whose
 * tap opens Notification_Detail for that offer.
 */
public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Null if the push has no "message" key; the notification then has no body text.
        String message = data.getString("message");
        Log.d(TAG, "From: " + from + " Message: " + message);

        Intent intent = new Intent(this, Notification_Detail.class);
        // NEW_TASK is needed because the activity is started from a service, outside any activity
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Type", data.getString("Type"));
        intent.putExtra("Notify_Id", data.getString("Notify_Id"));
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The current time as request code and id keeps each offer's notice and extras apart.
        int id = (int) System.currentTimeMillis();
        PendingIntent pIntent = PendingIntent.getActivity(this, id, intent, 0);

        // The title is always the app name; only the body text comes from the push.
        Notification n = new Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setSmallIcon(R.mipmap.app_icon)
                .setSound(soundUri)
                .setContentIntent(pIntent)
                .setAutoCancel(true).build();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The same id serves as the notification id and the request code. Posting again with an id
        // that is still shown would replace that notice.
        notificationManager.notify(id, n);
    }
}
