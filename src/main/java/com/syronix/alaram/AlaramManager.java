/*
 * Turns a stop-alert broadcast into an arrival-time reminder. onReceive reads a JSON extra holding
 * a route stop id and calls getAlertStopArrivalTimes. That method queries the agency's web service
 * through AQuery and builds a multi-line message from the returned routes and times. If the app is
 * in the background, sendNotification posts a notification whose tap and Dismiss actions both go
 * to NotificationAction. Otherwise the same data goes out as a local "testing" broadcast. In both
 * cases the device then vibrates and plays the notification sound. The fields carry state between
 * these steps: jsonObject and notificationTitle are set before the callback's results are sent
 * out.
 */
package com.syronix.alaram;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.common.ConstantData;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlaramManager extends BroadcastReceiver {
    /**
     * Holds the parsed alarm extra; the callback sends it back out unchanged under
     * KEY_alaramIntentKeyOfJSON.
     */
    JSONObject jsonObject;
    /**
     * The default title, replaced by the matched stop's description when the server response
     * contains that stop.
     */
    String notificationTitle = "RideSystems Stop Alert";
    /**
     * Set only in sendNotification; in the foreground branch it is broadcast with whatever value
     * it already holds.
     */
    int notificationId = 0;
    NotificationManager mNotificationManager = null;

    /**
     * Every extra is logged, but only the KEY_alaramIntentKey extra is parsed. Malformed JSON, a
     * missing routeStopID, or an exception thrown while starting the request is logged, and no
     * request is made.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("notification receive", "success");
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (key.equalsIgnoreCase(ConstantData.KEY_alaramIntentKey)) {
                    try {
                        jsonObject = new JSONObject(bundle.getString(key));
                        getAlertStopArrivalTimes(context, jsonObject.getString(ConstantData.KEY_routeStopID));
                    } catch (Exception e) {
                        Log.e("jsonError-->>", e.toString());
                    }

                }
                Log.e("keys-->>", "[" + key + "=" + bundle.get(key) + "]");
            }
            Log.e("intent", "Dumping Intent end");
        }
    }

    /**
     * Both the content tap and the Dismiss action are broadcasts to NotificationAction carrying
     * the notification id, the raw server array and the original alarm JSON, so either one cancels
     * this notification and can reopen the app with that data.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void sendNotification(Context context, String subMsg, String json, String jsonObjWhichISetToAlaram) {
        mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, LandingActivity.class);
        intent.putExtra(ConstantData.KEY_IS_FROM_NOTIFICATION, "true");
        PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);
        int color = context.getResources().getColor(android.R.color.transparent);

        // Raises the unread flag and mirrors the reminder as a local broadcast, the same way push
        // messages are handled.
        ConstantData.setUnreadNotification(context, true);

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.putExtra(ConstantData.KEY_NOTIFICATION_TITLE, notificationTitle);
        i.putExtra(ConstantData.KEY_NOTIFICATION_MSG, subMsg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);

        // The current time cut to an int serves as both the notification id and the Dismiss
        // request code, so separate alerts neither replace each other nor share a PendingIntent.
        notificationId = (int) System.currentTimeMillis();
        Intent buttonIntent = new Intent(context, NotificationAction.class);
        buttonIntent.putExtra("notificationId", notificationId);
        buttonIntent.putExtra(ConstantData.KEY_alaramIntentKey, json);
        buttonIntent.putExtra(ConstantData.KEY_alaramIntentKeyOfJSON, jsonObjWhichISetToAlaram);
        PendingIntent btPendingIntent = PendingIntent.getBroadcast(context, notificationId, buttonIntent, 0);

        Intent snoozIntent = new Intent(context, NotificationAction.class);
        snoozIntent.putExtra("notificationId", notificationId);
        snoozIntent.putExtra(ConstantData.KEY_alaramIntentKey, json);
        snoozIntent.putExtra(ConstantData.KEY_alaramIntentKeyOfJSON, jsonObjWhichISetToAlaram);
        PendingIntent pendingInoozIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), snoozIntent, 0);

        // Both branches set the message as the expanded big-text title at maximum priority. They
        // differ only in icons: the newer branch uses notification_logo plus a large icon.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.logo)
                            .setContentTitle(notificationTitle)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .setBigContentTitle("" + subMsg))
                            .setAutoCancel(true)
                            .setColor(color)
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setContentIntent(pendingInoozIntent)
                            .addAction(R.mipmap.ic_delete, "Dismiss", btPendingIntent);

            mNotificationManager.notify(notificationId,
                    mBuilder.build());
        } else {

            NotificationCompat.Builder notification = new NotificationCompat.Builder(context).setAutoCancel(true)
                    .setContentTitle(notificationTitle)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .setBigContentTitle("" + subMsg))
                    .setSmallIcon(R.drawable.notification_logo)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_logo))
                    .setAutoCancel(true)
                    .setColor(color)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(pendingInoozIntent)
                    .addAction(R.mipmap.ic_delete,
                            "Dismiss", btPendingIntent);

            mNotificationManager.notify(notificationId
                    , notification.build());
        }

    }

    /**
     * The server address comes from the selected agency's web address, normalised by
     * GetUrlWithWWWAndHttp, with the stop id and API key added as query parameters. A missing
     * selected agency throws here, and onReceive's catch handles it.
     */
    public void getAlertStopArrivalTimes(final Context context, String routeStopId) {
        String urlstr = ConstantData.GetUrlWithWWWAndHttp(ConstantData.getSelectedAgency(context).getWebAddress());
        String finalUrl = String.format("%s/Services/jsonprelay.svc/GetAlertStopArrivalTimes?routeStopIds=%s&ApiKey=%s", urlstr, routeStopId,
                ConstantData.getApiKey(context));
        AQuery aq = new AQuery(context);
        aq.ajax(finalUrl, JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray array, AjaxStatus status) {
                super.callback(url, array, status);
                // A response that cannot be read as a JSON array is treated as an empty list. The
                // alert still fires, with an empty message, vibration and sound.
                if (status.getMessage().equalsIgnoreCase("transform error")) {
                    array = new JSONArray();
                }
                // A null array from any other failure only logs the status; there is no
                // notification or vibration.
                if (array != null) {
                    JSONArray busStopData = array;
                    try {
                        String busStatusStr = "";
                        // Each route entry adds one line "Description - times". The times are
                        // joined from every stop listed for that route, not only the matching
                        // stop. For example, with route "Blue", matched stop "Main St" and times
                        // "5 min" and "12 min", the message is "Reminder for Main St\nBlue - 5
                        // min, 12 min".
                        if (busStopData.length() > 0) {
                            for (int i = 0; i < busStopData.length(); i++) {
                                JSONObject busRoughtDic = busStopData.getJSONObject(i);
                                String colorBusStatus = busRoughtDic.getString("Description");

                                JSONArray stops = busRoughtDic.getJSONArray("Stops");

                                if (stops.length() > 0) {

                                    String csvStatus = "";
                                    JSONArray stopArray = busRoughtDic.getJSONArray("Stops");

                                    for (int k1 = 0; k1 < stopArray.length(); k1++) {
                                        JSONArray Times = stopArray.getJSONObject(k1).getJSONArray("Times");

                                        // The scan for the requested RouteStopId runs again for
                                        // every stop, but the heading is written only while
                                        // busStatusStr is empty. If no stop matches, the message
                                        // starts directly with the route lines.
                                        for (int k = 0; k < stops.length(); k++) {
                                            JSONObject jsonObjectForRouteStopId = stops.getJSONObject(k);
                                            // When the stop matches, the title becomes the stop
                                            // description; the "Reminder for" heading is set once,
                                            // before the first route's line.
                                            if (jsonObjectForRouteStopId.getString("RouteStopId").equalsIgnoreCase(routeStopId)) {
                                                // set description to notification title
                                                notificationTitle = jsonObjectForRouteStopId.getString("Description");
                                                if (busStatusStr.length() == 0) {
                                                    busStatusStr = "Reminder for " + notificationTitle;
                                                }
                                            }
                                        }

                                        // A time's "Text" is used when it is non-empty. Otherwise
                                        // its raw "Time" value is formatted through
                                        // getDateFromJsonForNotification.
                                        for (int j = 0; j < Times.length(); j++) {

                                            JSONObject timeDic = Times.getJSONObject(j);
                                            String timeStr = ConstantData.Removenullfromstring(timeDic.getString("Text"));
                                            if (timeStr.length() > 0) {
                                                csvStatus = "" + csvStatus + "" + (csvStatus.length() > 0 ? ", " : "") + timeStr;
                                            } else {
                                                csvStatus = "" + csvStatus + "" + (csvStatus.length() > 0 ? ", " : "") + ConstantData.getDateFromJsonForNotification(timeDic.getString("Time"));
                                            }

                                        }
                                    }
                                    // Lines are separated by newlines, and " - " is left out when
                                    // the route has no times.
                                    busStatusStr = "" + busStatusStr + "" + (busStatusStr.length() > 0 ? "\n" : "") + colorBusStatus + (csvStatus.length() > 0 ? " - " : "") + csvStatus;
                                }

                            }
                        }
                        Log.d("stopalert message", busStatusStr);
                        // The foreground branch sets isSnooze and sends the same extras as a local
                        // broadcast with action "testing" instead of posting a notification.
                        if (ConstantData.isAppIsInBackground(context)) {
                            sendNotification(context, busStatusStr, array.toString(), jsonObject.toString());
                        } else {
                            ConstantData.isSnooze = true;

                            Intent buttonIntent = new Intent("testing");
                            buttonIntent.putExtra("notificationId", notificationId);
                            buttonIntent.putExtra(ConstantData.KEY_alaramIntentKey, array.toString());
                            buttonIntent.putExtra(ConstantData.KEY_alaramIntentKeyOfJSON, jsonObject.toString());
                            LocalBroadcastManager.getInstance(context).sendBroadcast(buttonIntent);
                        }


                        // Get instance of Vibrator from current Context
                        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        // The vibration lasts 2000 ms, and the ringtone is posted with the same
                        // 2000 ms delay so the sound follows it.
                        v.vibrate(2000);

                        // Play the notification sound once the vibration is over
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    Ringtone r = RingtoneManager.getRingtone(context, notification);
                                    r.play();
                                } catch (Exception e) {
                                    Log.e("ringError-->>", e.toString());
                                }
                            }
                        }, 2000);


                    } catch (Exception e) {
                        // A missing key in any route, stop or time object aborts the whole alert,
                        // including the notification, broadcast, vibration and sound.
                        Log.e("background condition", "exception");
                    }

                } else {
                    Log.e("finalUrl-->", "json null " + status.getMessage());
                }
            }

        });
    }

}
