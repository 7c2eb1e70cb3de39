/*
 * Drives reminder alarms end to end. A reminder is set through the landing screen and its alarm is
 * fired through the shadow alarm manager. The test then checks that the app starts the stop status
 * screen when in the foreground, or posts a notification when in the background. The stop status
 * screen is also built directly from intent extras: arrival-times JSON from the stub server plus
 * alert JSON. That checks how it clears fired reminders and cancels their alarms, refreshes times
 * on a timer, snoozes and reports unreadable data.
 */
package com.syronix;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syronix.alaram.AlaramManager;
import com.syronix.alaram.StopStatusActivity;
import com.syronix.common.ConstantData;
import com.syronix.service.StopAlert;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A reminder's alarm going off, its notification and the stop screen. */
public class AlarmTest extends AppTestBase {

    /**
     * Shadow of the system alarm manager, captured before each test so tests can fire the
     * reminder's alarm and inspect what was scheduled or cancelled.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void tourSeen() {
        ConstantData.setopenTutorialScreen(app, "1");
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Sets a 5-minute reminder for Harbor Station on the Red Line through the stop reminder screen. */
    private LandingActivity setReminder() {
        LandingActivity activity = TestSupport.startHarbor();
        View screen = TestSupport.openStopReminder(activity).getView();
        ListView presets = screen.findViewById(R.id.lvItem);
        // Clicking the first preset row's background selects it before Set is pressed; the short
        // idle lets posted work that schedules the alarm run.
        presets.getChildAt(0).findViewById(R.id.layBack).performClick();
        screen.findViewById(R.id.btnSet).performClick();
        TestSupport.idleFor(100);
        return activity;
    }

    /**
     * Makes the app look backgrounded: the activity manager shadow reports one process for this
     * package with cached importance, so the fired alarm posts a notification instead of starting
     * the stop screen.
     */
    private void inBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.pkgList = new String[]{app.getPackageName()};
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void alarmInTheForegroundOpensTheStopScreenAndVibrates() throws Exception {
        LandingActivity activity = setReminder();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());

        // The stop screen is started asynchronously, so the test waits until the landing activity
        // records a started activity.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent stopScreen = TestSupport.nextStarted(activity);
        assertEquals(StopStatusActivity.class.getName(), stopScreen.getComponent().getClassName());
        // The extras carry the alert as a JSON object for stop 502 and the arrival times as a JSON
        // array with one entry per route, here two; the vibration lasts 2000 ms.
        JSONObject alert = new JSONObject(stopScreen.getStringExtra(ConstantData.KEY_alaramIntentKeyOfJSON));
        assertEquals("502", alert.optString(ConstantData.KEY_routeStopID));
        assertEquals(2, new JSONArray(stopScreen.getStringExtra(ConstantData.KEY_alaramIntentKey)).length());
        assertEquals(2000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void alarmInTheBackgroundNotifiesEveryRouteAndATapOpensTheStopScreen() throws Exception {
        setReminder();
        inBackground();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitFor(() -> shadowOf(manager).size() == 1);

        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Harbor Station", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The expanded title holds a header line, then one line per route: Red Line times as
        // minutes away and Blue Line times as clock times, so both are checked by pattern.
        String[] lines = notification.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString().split("\n");
        assertEquals(3, lines.length);
        assertEquals("Reminder for Harbor Station", lines[0]);
        assertTrue(lines[1], lines[1].matches("Red Line - \\d+ min, \\d+ min"));
        assertTrue(lines[2], lines[2].matches("Blue Line - \\d\\d:\\d\\d [AP]M, \\d\\d:\\d\\d [AP]M"));
        assertEquals("Dismiss", notification.actions[0].title.toString());

        // Sending the tap intent clears the notification and opens the landing activity; building
        // that activity from the same intent makes it start the stop screen in turn.
        notification.contentIntent.send();
        TestSupport.idleFor(100);
        assertEquals(0, shadowOf(manager).size());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), opened.getComponent().getClassName());
        LandingActivity fromNotification = TestSupport.build(LandingActivity.class, opened).setup().get();
        assertEquals(StopStatusActivity.class.getName(), TestSupport.nextStarted(fromNotification).getComponent().getClassName());
    }

    private static String arrivalTimes(String routeStopId) throws Exception {
        try (InputStream in = new URL("http://www.harborcity.transit.example/Services/JSONPRelay.svc/GetAlertStopArrivalTimes?routeStopIds="
                + routeStopId + "&ApiKey=harbor-api-key").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static int arrivalRequests() throws Exception {
        // Splitting with limit -1 keeps a trailing empty piece, so a log "…X…X" gives three pieces
        // and a count of two even when it ends right after a match.
        return Files.readString(Paths.get("target/stub-server/server.log")).split("GetAlertStopArrivalTimes", -1).length - 1;
    }

    /**
     * Leaves the lifecycle to the caller, which can stop at create() to see the state before any
     * refresh or run setup() for a full start.
     */
    private ActivityController<StopStatusActivity> stopScreen(String times, JSONObject alert) {
        Intent intent = new Intent(app, StopStatusActivity.class).putExtra(ConstantData.KEY_alaramIntentKey, times)
                .putExtra(ConstantData.KEY_alaramIntentKeyOfJSON, alert.toString());
        return TestSupport.build(StopStatusActivity.class, intent);
    }

    private static JSONObject alertJson(String created, boolean weekly) throws Exception {
        JSONObject alert = new JSONObject().put(ConstantData.KEY_routeID, "11").put(ConstantData.KEY_routeStopID, "502")
                .put(ConstantData.Key_currentMiliSec, created);
        return weekly ? alert.put(ConstantData.Key_isSchedual, true) : alert;
    }

    @Test
    public void stopScreenShowsEveryRouteClearsTheFiredReminderAndRefreshes() throws Exception {
        TestSupport.startHarbor();
        // The weekly alert is created 5000 ms later so its creation time, and the request codes
        // derived from it, differ from the one-off's.
        String oneOff = "" + System.currentTimeMillis();
        String weekly = "" + (System.currentTimeMillis() + 5000);
        ConstantData.setAlertToPref(app, ConstantData.getStopAlertObj(alertJson(oneOff, false).toString()), false);
        // An alarm is then registered under the one-off alert's request code; after create() only
        // the weekly alert and no alarm remain, so opening the screen for the fired one-off
        // removes it and cancels its alarm.
        ConstantData.setAlertToPref(app, ConstantData.getStopAlertObj(alertJson(weekly, true).toString()), false);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,
                PendingIntent.getBroadcast(app, ConstantData.getNonScheduleNotificationID(oneOff), new Intent(app, AlaramManager.class), 0));

        // Empties the first route's Times array, so before any refresh the first row shows "No
        // info for stop"; the refresh run by start() fills it.
        String times = new JSONArray(arrivalTimes("502")).toString()
                .replaceFirst("\"Times\":\\[[^\\]]*\\]", "\"Times\":[]");
        ActivityController<StopStatusActivity> controller = stopScreen(times, alertJson(oneOff, false)).create();
        StopStatusActivity activity = controller.get();
        ListView rows = activity.findViewById(R.id.lvStops);
        assertEquals("Reminder for Harbor Station", ((TextView) activity.findViewById(R.id.tvReminderFor)).getText().toString());
        assertEquals(1, ConstantData.getAlertFromPref(app).size());
        assertEquals(weekly, ConstantData.getAlertFromPref(app).get(0).getCurrentMiliSec());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("No info for stop", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tvRouteTime)).getText().toString());

        // Starting makes exactly one request, and 15 seconds of idle time later exactly one more
        // is expected, showing the fetch repeats on a timer.
        int before = arrivalRequests();
        controller.start().resume().visible();
        TestSupport.waitFor(() -> ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tvRouteTime)).getText().toString()
                .matches("\\d+ min, \\d+ min"));
        assertEquals("Red Line", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tvRouteTitle)).getText().toString());
        assertEquals("Blue Line", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tvRouteTitle)).getText().toString());
        assertEquals(before + 1, arrivalRequests());
        TestSupport.idleFor(15000);
        TestSupport.waitFor(() -> {
            try {
                return arrivalRequests() == before + 2;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        activity.findViewById(R.id.imgClose).performClick();
        assertTrue(activity.isFinishing());

        // An empty arrival array first shows the no-data view; once the refresh brings rows the
        // list appears and the no-data view is hidden.
        ActivityController<StopStatusActivity> empty = stopScreen("[]", alertJson(weekly, true)).create();
        assertEquals(View.VISIBLE, empty.get().findViewById(R.id.tvNotData).getVisibility());
        empty.start().resume().visible();
        TestSupport.waitFor(() -> empty.get().findViewById(R.id.lvStops).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.get().findViewById(R.id.tvNotData).getVisibility());
        empty.get().onBackPressed();
        empty.pause().stop().destroy();
        CountDownTimer timer = ConstantData.countDownTimer;
        TestSupport.idleFor(16000);
        assertSame(timer, ConstantData.countDownTimer); // no further round once the screen is gone
    }

    @Test
    public void snoozeSetsANewReminderForTheGivenMinutes() throws Exception {
        TestSupport.startHarbor();
        // 99999999999 does not fit in an int, so the snooze is refused with an error dialog and
        // nothing is scheduled.
        StopStatusActivity refused = stopScreen(arrivalTimes("502"), alertJson("" + System.currentTimeMillis(), true)).setup().get();
        ((EditText) refused.findViewById(R.id.etCustomTimeForSnooze)).setText("99999999999");
        refused.findViewById(R.id.btnSnooze).performClick();
        assertEquals("Please enter the snooze minutes as a whole number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(alarms.getNextScheduledAlarm());
        // An empty field falls back to 5 minutes and "12" gives 12, so the alarm is due at now +
        // 720000 ms, checked within 1000 ms for the click's own time.
        for (String minutes : new String[]{"", "12"}) {
            StopStatusActivity activity = stopScreen(arrivalTimes("502"), alertJson("" + System.currentTimeMillis(), true)).setup().get();
            ((EditText) activity.findViewById(R.id.etCustomTimeForSnooze)).setText(minutes);
            long now = System.currentTimeMillis();
            activity.findViewById(R.id.btnSnooze).performClick();

            int wait = minutes.isEmpty() ? 5 : 12;
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            assertEquals(now + wait * 60000, alarm.triggerAtTime, 1000);
            // The snooze is stored as the last alert with stop and route names from the arrival
            // data; its alarm uses the non-schedule request code of the new alert's creation time,
            // like any one-off reminder.
            StopAlert snoozed = ConstantData.getAlertFromPref(app).get(ConstantData.getAlertFromPref(app).size() - 1);
            assertEquals("Harbor Station", snoozed.getStopName());
            assertEquals("Red Line", snoozed.getRouteName());
            assertEquals(now + wait * 60000, (long) snoozed.getFireatmilisecondofday(), 1000);
            assertEquals(ConstantData.getNonScheduleNotificationID(snoozed.getCurrentMiliSec()), shadowOf(alarm.operation).getRequestCode());
            // The confirmation text uses the current time plus the same minutes, in the app's
            // stop-alert time format; OK finishes the screen.
            Calendar at = Calendar.getInstance();
            at.add(Calendar.MINUTE, wait);
            AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Thanks, you will be reminded about this Stop's arrival times at " + ConstantData.SelectTimeForStopAlert.format(at.getTime()),
                    shadowOf(thanks).getMessage().toString());
            thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestSupport.idleFor(100);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void unreadableAlarmDataIsReportedAndClosesTheScreen() {
        TestSupport.startHarbor();
        // Times that are not JSON produce an error dialog; the screen stays open until OK, then
        // finishes without starting another activity.
        Intent intent = new Intent(app, StopStatusActivity.class).putExtra(ConstantData.KEY_alaramIntentKey, "not json")
                .putExtra(ConstantData.KEY_alaramIntentKeyOfJSON, "{}");
        StopStatusActivity activity = TestSupport.build(StopStatusActivity.class, intent).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("There is no value for jsonObj", shadowOf(alert).getMessage().toString());
        assertFalse(activity.isFinishing());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
