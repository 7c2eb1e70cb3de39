/*
 * Handles both the tap and the Dismiss action of a stop-alert notification. It cancels the
 * notification by the id in the intent. When alarm data is present, it sets isSnooze and opens
 * LandingActivity with the server data and the original alarm JSON.
 */
package com.syronix.alaram;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syronix.LandingActivity;
import com.syronix.common.ConstantData;

public class NotificationAction extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no id extra the default 0 is used, so cancel targets notification 0.
        int notificationId = intent.getIntExtra("notificationId", 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
        String alaramData = intent.getStringExtra(ConstantData.KEY_alaramIntentKey);
        String alaramIntentKeyOfJSON = intent.getStringExtra(ConstantData.KEY_alaramIntentKeyOfJSON);
        // A missing or empty payload only cancels the notification and does not open the app.
        if (alaramData != null && !alaramData.equalsIgnoreCase("")) {
            try {
                ConstantData.isSnooze = true;

                Intent in = new Intent(context, LandingActivity.class);
                in.putExtra(ConstantData.KEY_alaramIntentKey, alaramData);
                in.putExtra(ConstantData.KEY_alaramIntentKeyOfJSON, alaramIntentKeyOfJSON);
                // A new-task flag is required to start an activity from a receiver's non-activity
                // context.
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(in);


            } catch (Exception e) {
                Log.e("notification exception", e.toString());
            }
        }

    }
}
