/*
 * Stand-in for Firebase Messaging's topic subscriptions: off the main thread, in order, it adds or
 * removes the topic for this device's token on the IID service (stubs/server), as a device does,
 * without the app's server key.
 */
package com.google.firebase.messaging;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private static final String DEVICE_TOPICS = "https://iid.googleapis.com/iid/device/%s/rel/topics/%s";
    private final ExecutorService queue = Executors.newSingleThreadExecutor();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        send("POST", topic);
    }

    public void unsubscribeFromTopic(String topic) {
        send("DELETE", topic);
    }

    private void send(final String method, final String topic) {
        if (topic == null || !topic.matches("[a-zA-Z0-9\\-_.~%]{1,900}")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        final String token = FirebaseInstanceId.getInstance().getToken();
        queue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(String.format(DEVICE_TOPICS, token, topic)).openConnection();
                    conn.setRequestMethod(method);
                    Log.i("FirebaseMessaging", method + " " + topic + " -> " + conn.getResponseCode());
                    conn.disconnect();
                } catch (Exception e) {
                    Log.e("FirebaseMessaging", method + " " + topic + " failed: " + e);
                }
            }
        });
    }
}
