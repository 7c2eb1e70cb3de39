/*
 * Stand-in for Google Analytics' Tracker: a hit is built and logged, not sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;
    private boolean exceptionReporting;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        // Only recorded; unlike the library, it installs no handler for uncaught exceptions.
        exceptionReporting = enable;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(hit);
        sent.put("screen", screenName);
        sent.put("exceptionReporting", String.valueOf(exceptionReporting));
        Log.i("Analytics", trackingId + " " + sent);
    }
}
