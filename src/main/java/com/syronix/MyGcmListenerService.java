/*
 * Shows incoming push messages as system notifications, but only when a selected agency exists and
 * that agency has push notifications enabled. Title and body come from the message's notification
 * payload, or from the data map when that payload is absent, and both default to empty text.
 * Before posting, it marks an unread notification in ConstantData and broadcasts the message text
 * locally. Tapping the notification opens LandingActivity flagged as coming from a notification.
 */
package com.syronix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syronix.common.ConstantData;
import com.syronix.service.Utils;

public class MyGcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // When no agency is selected or pushes are off for it, the message is dropped without any
        // notification, flag or broadcast.
        if ((ConstantData.getSelectedAgency(this) != null && ConstantData.getSelectedAgency(this).isHasPushNotifications())) {


            NotificationManager mNotificationManager;
            String message1 = null, title = null;
            // getNotification() is null for data-only messages, so the resulting exception sends
            // control to the data-map fallback with the keys "body" and "title".
            try {
                message1 = message.getNotification().getBody();
                title = message.getNotification().getTitle();
            } catch (Exception e) {
                Log.e("database--error", e.toString());
                message1 = message.getData().get("body");
                title = message.getData().get("title");

            }


            // A missing title or body is blanked rather than shown as the text "null".
            if (title == null) {
                title = "";
            }
            if (message1 == null) {
                message1 = "";
            }

            mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = new Intent(this, LandingActivity.class);
            intent.putExtra(ConstantData.KEY_IS_FROM_NOTIFICATION, "true");
            // A request code taken from the current time gives each message its own PendingIntent
            // instead of reusing an earlier one.
            PendingIntent pIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, 0);
            int color = getResources().getColor(android.R.color.transparent);

            // Set before posting so that screens reading this flag in ConstantData can show an
            // unread marker.
            ConstantData.setUnreadNotification(this, true);

            // Any local receiver registered for ACTION_MAIN gets the message under the fixed title
            // "Announcements", whatever the push title was.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.putExtra(Utils.KEY_NOTIFICATION_TITLE, "Announcements");
            i.putExtra(Utils.KEY_NOTIFICATION_MSG, message1);
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);

            // Before Lollipop the compat builder is used with a big-text style so long bodies can
            // expand; newer versions use the framework builder with a large icon.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Notification mNotification = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.notification_logo)
                        .setContentTitle(title)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText("" + message1))
                        .setAutoCancel(true)
                        .setContentText("" + message1)
                        .setColor(color)
                        .setContentIntent(pIntent)
                        .setSound(null)
                        .setAutoCancel(true)
                        .setNumber(2)
                        .build();
                // The fixed id 1000 means each new message replaces the previous one instead of
                // stacking.
                mNotificationManager.notify(1000, mNotification);
            } else {


                Notification notification = new Notification.Builder(this).setAutoCancel(true)
                        .setContentTitle(title)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setContentText("" + message1)
                        .setSmallIcon(R.drawable.notification_logo)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_logo))
                        .setNumber(3)
                        .setContentIntent(pIntent)
                        .setColor(color)
                        .setSound(null)
                        .setAutoCancel(true)
                        .build();
                mNotificationManager.notify(1000, notification);
            }

        }
    }


}
