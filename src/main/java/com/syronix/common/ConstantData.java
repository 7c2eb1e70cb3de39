/*
 * Keeps the app's stored settings, the keys that carry stop-alert data between screens and alarms,
 * and small text, date and dialog helpers, all as static members. Most settings live in one
 * private preferences file reached through getPref, while subscribed topics and message states
 * each have their own file. The message-state file is named after the selected agency's token, so
 * what getNotificationState returns depends on which agency setSelectedAgency stored last. Stop
 * alerts are kept as one Gson JSON list that is read, changed and rewritten whole on every change.
 * getAlertStopArrivalTimes fills in names later, from a network reply, and saves through
 * setAlertToPref in edit mode, which only replaces an alert that is already stored.
 */
package com.syronix.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syronix.R;
import com.syronix.service.Agency;
import com.syronix.service.StopAlert;
import com.syronix.service.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared constants, the app's stored settings (selected agency, topics, message states, stop
 * alerts), alarm request codes, text and date helpers and the small dialogs the screens show.
 */
public class ConstantData {

    /**
     * Tags that the screens use to put and find fragments; changing one means any code that looks
     * a fragment up by the old tag no longer finds it.
     */
    public static final String COMMAN_FRAGMENT_TAG = "commanFragment";
    public static final String NOTIFICATION_FRAGMENT_TAG = "fragment";
    public static final String FRAGMENT_SCHEDUALALARM = "schedualAlarm";

    /**
     * Extra names for intents; the two message keys reuse the values from Utils, so both classes
     * always read and write the same extras.
     */
    public static final String KEY_IS_FROM_NOTIFICATION = "isFromNotification";
    public static final String KEY_NOTIFICATION_MSG = Utils.KEY_NOTIFICATION_MSG;
    public static final String KEY_NOTIFICATION_TITLE = Utils.KEY_NOTIFICATION_TITLE;
    /**
     * Two extra names for alarm data, one of them for the alert in its JSON form.
     */
    public static final String KEY_alaramIntentKey = "alaramData";
    public static final String KEY_alaramIntentKeyOfJSON = "alaramDataOfJSON";
    /**
     * These key names are also the JSON field names that getStopAlertObj reads an alert from, so
     * renaming one changes the JSON that has to be handed to it.
     */
    public static final String KEY_routeID = "routeID";
    public static final String KEY_routeStopID = "routeStopID";
    public static final String KEY_routeName = "routeName";
    public static final String KEY_stopName = "stopName";
    public static final String Key_currentMiliSec = "currentMiliSec";
    public static final String Key_FireAtMilliSec = "fireAtMilliSec";
    public static final String Key_isSchedual = "isSchedual";
    public static final String Key_SchedualDays = "schedualDays";

    /** The R.string.url value of the build that lists all public agencies. */
    public static final String RIDESYSTEMMAIN = "main";
    public static final String TASKBARVERSION = "2";
    public static final String getMapConfig = "/Services/JSONPRelay.svc/GetMapConfig";
    public static final String getTwitterURL = "/Services/JSONPRelay.svc/GetTwitterJSON";
    private static final String getAlertStopArrivalTimes = "/Services/JSONPRelay.svc/GetAlertStopArrivalTimes";

    /**
     * Mutable flags and the timer shared by all screens; they live only as long as the process and
     * start again from these values after a restart.
     */
    public static boolean isOldTaskBar = false;
    public static boolean isTesting = false;
    public static boolean isSnooze = false;
    public static CountDownTimer countDownTimer;
    /**
     * Null until some code assigns it; nothing in this class fills it.
     */
    public static String[] pickup_min;
    /** Hour h at index h, so a spinner selects an hour by its index. */
    public static final String[] pickup_hour = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11",
            "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};

    /** Reminder times; SchedualAlarmView parses this form back into hour and minute. */
    public static final SimpleDateFormat SelectTimeForStopAlert = new SimpleDateFormat("hh:mm a", Locale.US);
    /**
     * 24-hour date and time with seconds; Locale.US keeps the digits and separators the same
     * whatever the device language is.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * The display pattern that reformat uses for both server time helpers, so every converted time
     * reads like "MMM dd, yyyy hh:mm a".
     */
    private static final String DISPLAY_DATE = "MMM dd, yyyy hh:mm a";

    public enum selectedFrag {
        ChangeAgencyFrag, NotificationFrag, NotificationSettingFrag, ShowAlertFrag, ScheduleAlertFrag,
        EditScheduleAlertFrag, TourTheApp, QuickRide, EMoney
    }

    /**
     * The states are stored by their constant names; setNotificationState compares against the
     * name of UNREAD, so renaming a constant changes what gets written and stops matching states
     * that were stored before.
     */
    public enum messageSatus {
        UNREAD, READ, DELETED
    }

    /**
     * Name of the main preferences file; every key below is read and written through getPref
     * except the topics and the message states.
     */
    private static final String PREF_NAME = "transitPrefs";
    /**
     * A separate file in which each subscribed topic is a key whose value is the topic name
     * itself.
     */
    private static final String PREF_SUBSCRIBED_TOPICS = "subscribedTopics";
    private static final String KEY_SELECTED_AGENCY = "selectedAgency";
    private static final String KEY_OFFLINE_AGENCY = "offlineAgency";
    private static final String KEY_OFFLINE_TOPIC = "offlineTopic";
    private static final String KEY_SITE_TITLE = "siteTitle";
    private static final String KEY_API_KEY = "apiKey";
    private static final String KEY_ENABLE_FIND_ME = "enableFindMe";
    private static final String KEY_ENABLE_FAVORITES = "enableFavorites";
    private static final String KEY_TUTORIAL = "openTutorialScreen";
    private static final String KEY_PUSH_TOKEN = "pushNotificationToken";
    private static final String KEY_UNREAD = "unreadNotification";
    private static final String KEY_STOP_ALERTS = "stopAlerts";
    private static final String KEY_RATING_DONE = "ratingDone";

    /**
     * Looks the file up on every call; edits made with apply are visible at once to later reads in
     * the same process, while the write to disk finishes in the background.
     */
    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- agency and map settings

    /** The stored agency, or null when none has been chosen. */
    public static Agency getSelectedAgency(Context context) {
        // A missing key gives the "" default, which is the same value setSelectedAgency writes for
        // a null agency; both cases come back as null.
        String json = getPref(context).getString(KEY_SELECTED_AGENCY, "");
        if (json.equalsIgnoreCase("")) {
            return null;
        }
        // Agency rebuilds itself from the JSON that its own toJson produced in setSelectedAgency.
        Agency agency = new Agency();
        agency.fromJson(json);
        return agency;
    }

    public static void setSelectedAgency(Context context, Agency agency) {
        // The old agency is read before the new one is written, otherwise the comparison would
        // always see the new agency.
        Agency stored = getSelectedAgency(context);
        SharedPreferences.Editor editor = getPref(context).edit();
        // A null agency or an empty store also clears the four settings. For example, going from
        // client id 101 to 102 removes the title and API key, so they read "" again, and Find Me
        // and Favourites read true again through their defaults.
        if (agency == null || stored == null || !agency.getClientId().equalsIgnoreCase(stored.getClientId())) {
            // Another agency: the settings of its map config start afresh until that config is read.
            editor.remove(KEY_SITE_TITLE).remove(KEY_API_KEY).remove(KEY_ENABLE_FIND_ME).remove(KEY_ENABLE_FAVORITES);
        }
        // Storing "" for null means getSelectedAgency returns null afterwards; with no agency,
        // message states go to the file named "msgStat" with no token after it.
        editor.putString(KEY_SELECTED_AGENCY, agency == null ? "" : agency.toJson()).apply();
    }

    /**
     * A list of agencies kept as one string; "" means nothing has been stored.
     */
    public static String getOfflineAgency(Context context) {
        return getPref(context).getString(KEY_OFFLINE_AGENCY, "");
    }

    public static void setOfflineAgency(Context context, String agencies) {
        getPref(context).edit().putString(KEY_OFFLINE_AGENCY, agencies).apply();
    }

    /**
     * A stored topic count; 0 when nothing has been stored.
     */
    public static int getOfflineTopic(Context context) {
        return getPref(context).getInt(KEY_OFFLINE_TOPIC, 0);
    }

    public static void setOfflineTopic(Context context, int topicCount) {
        getPref(context).edit().putInt(KEY_OFFLINE_TOPIC, topicCount).apply();
    }

    public static String getSiteTitle(Context context) {
        return getPref(context).getString(KEY_SITE_TITLE, "");
    }

    public static void setSiteTitle(Context context, String title) {
        getPref(context).edit().putString(KEY_SITE_TITLE, title).apply();
    }

    public static String getApiKey(Context context) {
        return getPref(context).getString(KEY_API_KEY, "");
    }

    public static void setApiKey(Context context, String apiKey) {
        getPref(context).edit().putString(KEY_API_KEY, apiKey).apply();
    }

    public static boolean getEnableFindMe(Context context) {
        // Defaults to true whenever the key is absent, including right after setSelectedAgency has
        // removed it for another agency.
        return getPref(context).getBoolean(KEY_ENABLE_FIND_ME, true);
    }

    public static void setEnableFindMe(Context context, boolean enable) {
        getPref(context).edit().putBoolean(KEY_ENABLE_FIND_ME, enable).apply();
    }

    public static boolean getEnableFavorites(Context context) {
        return getPref(context).getBoolean(KEY_ENABLE_FAVORITES, true);
    }

    /** Turns Favourites off. */
    public static void setEnableFavorites(Context context) {
        // Only false is ever written here; the setting reads true again only once
        // setSelectedAgency removes the key for a different agency.
        getPref(context).edit().putBoolean(KEY_ENABLE_FAVORITES, false).apply();
    }

    /** "0" until the tour has been shown once. */
    public static String getopenTutorialScreen(Context context) {
        // Kept as a string, not a boolean, so callers compare the text.
        return getPref(context).getString(KEY_TUTORIAL, "0");
    }

    public static void setopenTutorialScreen(Context context, String value) {
        getPref(context).edit().putString(KEY_TUTORIAL, value).apply();
    }

    // ---------------------------------------------------------------- push notifications

    public static void setPushnotificationToken(Context context, String token) {
        getPref(context).edit().putString(KEY_PUSH_TOKEN, token).apply();
    }

    public static String getNotificationToken(Context context) {
        return getPref(context).getString(KEY_PUSH_TOKEN, "");
    }

    public static void setUnreadNotification(Context context, boolean unread) {
        getPref(context).edit().putBoolean(KEY_UNREAD, unread).apply();
    }

    /** The topics the user switched on, by topic name. */
    public static HashMap<String, String> getAllSubscribeTopic(Context context) {
        // Builds a new map from the whole topics file on each call; changing the returned map does
        // not change what is stored.
        HashMap<String, String> topics = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(PREF_SUBSCRIBED_TOPICS, Context.MODE_PRIVATE)
                .getAll().entrySet()) {
            // toString turns a value of any stored type into text, although setScribeTopic only
            // stores strings.
            topics.put(entry.getKey(), entry.getValue().toString());
        }
        return topics;
    }

    public static void setScribeTopic(Context context, String topicName) {
        // Subscribing twice to a topic only overwrites the same key, so the file never holds
        // duplicates.
        context.getSharedPreferences(PREF_SUBSCRIBED_TOPICS, Context.MODE_PRIVATE).edit().putString(topicName, topicName).apply();
    }

    public static void setUnsubscribeTopic(Context context, String topicName) {
        context.getSharedPreferences(PREF_SUBSCRIBED_TOPICS, Context.MODE_PRIVATE).edit().remove(topicName).apply();
    }

    public static boolean isScribeTopicOrNot(Context context, String topicName) {
        return getAllSubscribeTopic(context).containsKey(topicName);
    }

    /**
     * Message states live in "msgStat" + the agency token, the file LandingActivity counts the
     * unread ones from. Marking a message UNREAD never undoes READ or DELETED.
     */
    public static void setNotificationState(Context context, String messageId, String state) {
        // The current state is read first, so the UNREAD check below can see whether any state has
        // been stored yet.
        String current = getNotificationState(context, messageId);
        // "" + messageSatus.UNREAD is "UNREAD". With "READ" stored, a call with "UNREAD" returns
        // here; with nothing stored, "UNREAD" is written. Any other state always overwrites, so
        // READ after DELETED does store READ.
        if (state.equalsIgnoreCase("" + messageSatus.UNREAD) && !current.equalsIgnoreCase("")) {
            return;
        }
        getMessageStatePref(context).edit().putString(messageId, state).apply();
    }

    /** The stored state of a message, "" when it has none. */
    public static String getNotificationState(Context context, String messageId) {
        return getMessageStatePref(context).getString(messageId, "");
    }

    private static SharedPreferences getMessageStatePref(Context context) {
        Agency agency = getSelectedAgency(context);
        // Each agency token gets its own file, so message ids only need to be unique within one
        // agency, and switching agencies shows a different set of states.
        return context.getSharedPreferences("msgStat" + (agency == null ? "" : agency.getToken()), Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- stop alerts

    /** Reads an alert from the JSON that is also handed to its alarm. */
    public static StopAlert getStopAlertObj(String json) {
        // The returned object is never null. A field missing from the JSON gives "", 0 or false,
        // and a JSON parse error is logged and returns whatever had been set before the error.
        StopAlert stopAlert = new StopAlert();
        try {
            JSONObject jsonObject = new JSONObject(json);
            stopAlert.setRouteID(jsonObject.optString(KEY_routeID));
            stopAlert.setRouteStopID(jsonObject.optString(KEY_routeStopID));
            stopAlert.setRouteName(jsonObject.optString(KEY_routeName));
            stopAlert.setStopName(jsonObject.optString(KEY_stopName));
            stopAlert.setCurrentMiliSec(jsonObject.optString(Key_currentMiliSec));
            stopAlert.setFireatmilisecondofday(jsonObject.optDouble(Key_FireAtMilliSec, 0));
            stopAlert.setSchedualAlert(jsonObject.optBoolean(Key_isSchedual, false));
            List<Integer> days = new ArrayList<Integer>();
            // With no day array the list stays empty. A day entry that is not a number throws into
            // the catch before the list is set on the alert.
            JSONArray jsonDays = jsonObject.optJSONArray(Key_SchedualDays);
            for (int i = 0; jsonDays != null && i < jsonDays.length(); i++) {
                days.add(jsonDays.getInt(i));
            }
            stopAlert.setWeeklySchedualAlertDays(days);
        } catch (Exception e) {
            Log.e("stopAlert", e.toString());
        }
        return stopAlert;
    }

    public static List<StopAlert> getAlertFromPref(Context context) {
        // "[]" is the default, so with no alerts stored yet the result is an empty list.
        String json = getPref(context).getString(KEY_STOP_ALERTS, "[]");
        List<StopAlert> alerts = new Gson().fromJson(json, new TypeToken<List<StopAlert>>() {
        }.getType());
        // Gson gives null for a stored "null", and this turns it into an empty list that callers
        // can add to.
        return alerts == null ? new ArrayList<StopAlert>() : alerts;
    }

    /** Adds the alert or, editing, replaces the stored one with the same currentMiliSec. */
    public static void setAlertToPref(Context context, StopAlert stopAlert, boolean isEdit) {
        // Read, change and write back of the whole list; two saves running at the same time can
        // lose the earlier one.
        List<StopAlert> alerts = getAlertFromPref(context);
        if (isEdit) {
            for (int i = 0; i < alerts.size(); i++) {
                // Every stored alert with the same currentMiliSec is replaced. When none matches
                // in edit mode the list is saved unchanged, so the alert is not added.
                if (alerts.get(i).getCurrentMiliSec().equalsIgnoreCase(stopAlert.getCurrentMiliSec())) {
                    alerts.set(i, stopAlert);
                }
            }
        } else {
            alerts.add(stopAlert);
        }
        saveAlerts(context, alerts);
    }

    public static void removeAlertToPrefSchedule(Context context, int index) {
        List<StopAlert> alerts = getAlertFromPref(context);
        // The index follows the stored order; an index out of range throws before anything is
        // saved.
        alerts.remove(index);
        saveAlerts(context, alerts);
    }

    private static void saveAlerts(Context context, List<StopAlert> alerts) {
        // Gson writes StopAlert's own field names, not the key constants above.
        getPref(context).edit().putString(KEY_STOP_ALERTS, new Gson().toJson(alerts)).apply();
    }

    /** Request code of a one-off alert's alarm, from the alert's creation time. */
    public static int getNonScheduleNotificationID(String currentMiliSec) {
        // Example: "123456789012" gives 123456789 seconds, which the remainder keeps as 123456789,
        // times 10 is 1234567890. The largest result, 1999999990, stays below the int limit, and
        // the last digit is always 0. Alerts created in the same second get the same code, and a
        // text that is not a number throws NumberFormatException.
        return (int) ((Long.parseLong(currentMiliSec) / 1000) % 200000000L) * 10;
    }

    /** Request code of a weekly alert's alarm on one day (1 = Sunday to 7 = Saturday). */
    public static int getScheduleNotificationID(String currentMiliSec, int day) {
        // The one-off code ends in 0, so the days 1 to 7 give seven codes that follow it; for the
        // example above these are 1234567891 to 1234567897, which do not clash with the one-off
        // code of the same alert.
        return getNonScheduleNotificationID(currentMiliSec) + day;
    }

    /**
     * Reads the agency's arrival times for the stop and stores the route and stop names into the
     * saved alert.
     */
    public static void getAlertStopArrivalTimes(final StopAlert stopAlert, Context context, final String routeId,
                                                final String stopId) {
        // The application context lets the callback outlive the calling screen, and it reads the
        // same preferences.
        final Context appContext = context.getApplicationContext();
        Agency agency = getSelectedAgency(appContext);
        // With no agency no request is made, and the alert keeps the names it already had.
        if (agency == null) {
            return;
        }
        // Uri.encode escapes the stop id and the API key, so characters such as & or spaces cannot
        // break the query.
        String url = String.format("%s%s?routeStopIds=%s&ApiKey=%s", GetUrlWithWWWAndHttp(agency.getWebAddress()),
                getAlertStopArrivalTimes, Uri.encode(stopId), Uri.encode(getApiKey(appContext)));
        // The reply comes later, so the alert is saved after this method has already returned, not
        // before.
        new AQuery(appContext).ajax(url, JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray routes, AjaxStatus status) {
                // A failed request, or a reply that is not a JSON array, gives null and nothing is
                // saved.
                if (routes == null) {
                    return;
                }
                for (int i = 0; i < routes.length(); i++) {
                    JSONObject route = routes.optJSONObject(i);
                    // Only the first route whose RouteId matches, ignoring case, is used.
                    if (route != null && route.optString("RouteId").equalsIgnoreCase(routeId)) {
                        stopAlert.setRouteName(route.optString("Description"));
                        JSONArray stops = route.optJSONArray("Stops");
                        for (int j = 0; stops != null && j < stops.length(); j++) {
                            // If more than one stop matches, the last match sets the stop name.
                            if (stops.optJSONObject(j).optString("RouteStopId").equalsIgnoreCase(stopId)) {
                                stopAlert.setStopName(stops.optJSONObject(j).optString("Description"));
                            }
                        }
                        // Saving in edit mode replaces the stored alert with the same
                        // currentMiliSec; an alert that was never stored is not added here.
                        setAlertToPref(appContext, stopAlert, true);
                        return;
                    }
                }
            }
        });
    }

    // ---------------------------------------------------------------- text and dates

    /** Adds http:// and www. when they are missing. */
    public static String GetUrlWithWWWAndHttp(String url) {
        String scheme = "http://";
        // Surrounding spaces are trimmed before the checks.
        String rest = url.trim();
        if (rest.startsWith("http://") || rest.startsWith("https://")) {
            // The text up to and including "//" is kept as it was typed, so an https address keeps
            // https.
            scheme = rest.substring(0, rest.indexOf("//") + 2);
            rest = rest.substring(scheme.length());
        }
        return scheme + (rest.startsWith("www.") ? rest : "www." + rest);
    }

    /** Adds http:// when it is missing, and no www. */
    public static String GetUrlWithOutWWWAddHttp(String url) {
        String rest = url.trim();
        // Only the scheme is added; the host is never changed.
        return rest.startsWith("http://") || rest.startsWith("https://") ? rest : "http://" + rest;
    }

    public static boolean isValidUrl(String url) {
        // The whole string has to match Patterns.WEB_URL, and null gives false.
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    public static String RemoveHtml(String html) {
        // Html.fromHtml drops the tags and decodes entities, and null gives "".
        return html == null ? "" : Html.fromHtml(html).toString().trim();
    }

    public static String Removenullfromstring(String value) {
        // The literal text "null", in any case, is treated like a null value.
        return value == null || value.equalsIgnoreCase("null") ? "" : value;
    }

    /** A WCF date such as "/Date(1700000000000-0500)/" as a time of day, "" when unreadable. */
    public static String getDateFromJsonForNotification(String jsonDate) {
        try {
            // Takes the text between the parentheses; if either one is missing, substring throws
            // and the catch returns "".
            String inner = jsonDate.substring(jsonDate.indexOf('(') + 1, jsonDate.indexOf(')'));
            // The last sign marks the time zone offset. For "/Date(123-0500)/" the inner text is
            // "123-0500" and the sign sits at index 3, so 123 milliseconds are parsed. A sign at
            // index 0 is part of the number itself, so "> 0" keeps it.
            int zone = Math.max(inner.lastIndexOf('+'), inner.lastIndexOf('-'));
            long milliSeconds = Long.parseLong(zone > 0 ? inner.substring(0, zone) : inner);
            // The offset is dropped, and the time is shown in the device's time zone.
            return SelectTimeForStopAlert.format(new Date(milliSeconds));
        } catch (Exception e) {
            return "";
        }
    }

    /** A server time in UTC ("yyyy-MM-dd'T'HH:mm:ss") in local time. */
    public static String getNotificationTimeFromServer(String utcTime) {
        // A new format on each call, set to UTC, so the text is read as UTC; reformat then prints
        // it in the device's zone. For example, 10:00:00 from the server shows as 12:00 PM on a
        // device two hours ahead of UTC.
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        server.setTimeZone(TimeZone.getTimeZone("UTC"));
        return reformat(server, utcTime);
    }

    /** An announcement time ("EEE MMM dd HH:mm:ss Z yyyy") in local time. */
    public static String getNotificationTimeForAnnouncement(String time) {
        // Z reads offsets such as -0500, and Locale.US lets English day and month names parse on
        // any device.
        return reformat(new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US), time);
    }

    private static String reformat(SimpleDateFormat from, String time) {
        try {
            // Text that cannot be parsed is returned unchanged, so callers may show the raw server
            // string.
            return new SimpleDateFormat(DISPLAY_DATE, Locale.US).format(from.parse(time));
        } catch (Exception e) {
            return time;
        }
    }

    public static boolean validateTopicName(String topicName) {
        // One or more letters, digits or the characters - _ . ~ %; "route-12" passes, while "route
        // 12" and "" fail.
        return topicName != null && topicName.matches("[a-zA-Z0-9\\-_.~%]+");
    }

    // ---------------------------------------------------------------- views and dialogs

    public static ArrayAdapter<String> setSpinner(Context context, String[] values) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, values);
        // The standard platform layouts for the closed spinner and for its drop-down list.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    public static void DisplayAlert(String title, String message, Context context) {
        // A null listener means the button only closes the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    public static void showMessageOKCancel(String message, Context context) {
        // Both buttons only close the dialog; nothing reports which one was pressed.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null)
                .setNegativeButton(context.getString(R.string.Cancel), null).show();
    }

    /** Asks for a denied permission again, through this app's page in the system settings. */
    public static void ShowForcefullyRequestPermissionDialog(final Activity activity) {
        new AlertDialog.Builder(activity).setTitle("Permission needed")
                .setMessage("Location permission is needed to show where you are on the map. Please allow it in the settings.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page, where the user grants the permission
                        // themselves; nothing here checks the result afterwards.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(activity.getString(R.string.Cancel), null).show();
    }

    public static void HideKeyBoard(Activity activity) {
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Asks to rate the app until the user rated it or said no; Later asks again next start. */
    public static void displayRatingDialog(final Activity activity) {
        final SharedPreferences pref = getPref(activity);
        // Returns once Rate or No thanks has been chosen; a finishing activity is skipped because
        // a dialog cannot be shown on it.
        if (pref.getBoolean(KEY_RATING_DONE, false) || activity.isFinishing()) {
            return;
        }
        String appName = activity.getString(R.string.app_name);
        new AlertDialog.Builder(activity).setTitle("Rate " + appName)
                .setMessage("If you enjoy " + appName + ", please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is written before the store opens, so the app does not ask
                        // again even if the user leaves the store without rating.
                        pref.edit().putBoolean(KEY_RATING_DONE, true).apply();
                        String pkg = activity.getPackageName();
                        try {
                            // Tries the store app through the market scheme first; if no app
                            // handles it, the catch opens the web page instead.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                        }
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Later writes nothing, so only Rate and No thanks end the asking.
                        pref.edit().putBoolean(KEY_RATING_DONE, true).apply();
                    }
                }).show();
    }

    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Returns false only when a process at foreground importance lists this package; a
                // null process list, or no such process, gives true.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (pkg.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public static boolean isEmulator() {
        // True when any of these build values has the form used by emulator or SDK images.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }
}
