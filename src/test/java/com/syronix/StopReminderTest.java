/*
 * Tests drive the stop reminder, weekly schedule and notifications screens through their views.
 * They then check the alarms recorded by AlarmManager's shadow and the alerts stored through
 * ConstantData. The @Before method marks the tour as seen, so that the map page opens the
 * reminder, and it keeps the alarm shadow for the tests. Helpers read the latest dialog, set the
 * time picker's spinners, find list rows by adapter position and build swipe gestures for the
 * swipe menu. A stored alert's stop name is filled in later by background work, so tests wait for
 * it before relying on the stored entry.
 */
package com.syronix;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.syronix.alaram.AlaramManager;
import com.syronix.common.ConstantData;
import com.syronix.fragments.NotificationFrag;
import com.syronix.fragments.SchedualAlarmView;
import com.syronix.service.StopAlert;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Setting, editing and deleting stop reminders. */
public class StopReminderTest extends AppTestBase {

    /**
     * Shadow of the application's AlarmManager; tourSeen sets it before each test, and all
     * scheduled and cancelled alarms can be read through it.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void tourSeen() {
        // Without "1", the first finished map page opens TakeTourFrag, as PageNavigationTest
        // shows, and the reminder screen would not be on top.
        ConstantData.setopenTutorialScreen(app, "1");
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * The 200 ms of looper time lets the dismissal and any screen change posted by the button run.
     */
    private static void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(200);
    }

    /**
     * The spinner positions match the values, so pickTime(1, 30) shows "01:30", pickTime(7, 5)
     * shows "07:05 AM" and pickTime(17, 40) shows "05:40 PM"; pickTime(0, 0) leaves the dialog
     * open.
     */
    private static void pickTime(int hours, int minutes) {
        Dialog picker = ShadowDialog.getLatestDialog();
        ((Spinner) picker.findViewById(R.id.spHours)).setSelection(hours);
        ((Spinner) picker.findViewById(R.id.spMinutes)).setSelection(minutes);
        picker.findViewById(R.id.buttonSet).performClick();
    }

    /**
     * A ListView has child views only for visible rows, counted from the first visible one, so the
     * adapter position is shifted by getFirstVisiblePosition.
     */
    private static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void oneOffReminderSetsAnAlarmAndStoresTheAlert() throws Exception {
        LandingActivity activity = TestSupport.startHarbor();
        View screen = TestSupport.openStopReminder(activity).getView();
        Button picker = screen.findViewById(R.id.btnTimePicker);

        // Pressing Set with neither a preset nor a picked time gives the prompt and no alarm.
        screen.findViewById(R.id.btnSet).performClick();
        assertEquals("Please set a reminder time", dialogMessage());

        picker.performClick();
        pickTime(0, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        pickTime(1, 30);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("01:30", picker.getText().toString());

        ListView presets = screen.findViewById(R.id.lvItem);
        // Choosing preset row 1 checks it, unchecks row 0 and clears the picked time, so a preset
        // and a custom time never both apply.
        row(presets, 1).findViewById(R.id.layBack).performClick();
        TestSupport.idleFor(100);
        assertEquals(View.VISIBLE, row(presets, 1).findViewById(R.id.cbTimeSelect).getVisibility());
        assertEquals(View.GONE, row(presets, 0).findViewById(R.id.cbTimeSelect).getVisibility());
        assertEquals("", picker.getText().toString());

        // Taken before Set, so the expected trigger of now + 10 minutes is matched within one
        // second.
        long now = System.currentTimeMillis();
        screen.findViewById(R.id.btnSet).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(now + 10 * 60000, alarm.triggerAtTime, 1000);
        // The alarm's PendingIntent carries the alert as JSON under KEY_alaramIntentKey, with the
        // route and stop ids taken from the map URL.
        JSONObject sent = new JSONObject(shadowOf(alarm.operation).getSavedIntent().getStringExtra(ConstantData.KEY_alaramIntentKey));
        assertEquals("11", sent.getString(ConstantData.KEY_routeID));
        assertEquals("502", sent.getString(ConstantData.KEY_routeStopID));
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 10);
        assertEquals("You will be notified at " + ConstantData.SelectTimeForStopAlert.format(at.getTime()), dialogMessage());

        // The stop name arrives after the alert is stored, so the test polls until it appears, for
        // up to 750 rounds.
        TestSupport.waitFor(() -> "Harbor Station".equals(ConstantData.getAlertFromPref(app).get(0).getStopName()));
        StopAlert stored = ConstantData.getAlertFromPref(app).get(0);
        assertEquals("Red Line", stored.getRouteName());
        // The creation stamp in the alarm's JSON equals the stamp of the stored alert, which ties
        // the alarm to its stored entry.
        assertEquals(sent.getString(ConstantData.Key_currentMiliSec), stored.getCurrentMiliSec());
        clickOk();
        // After OK on the confirmation, the reminder screen is gone and the map is shown again.
        assertNull(TestSupport.screen(activity));
    }

    private SchedualAlarmView openWeekly(LandingActivity activity) {
        TestSupport.openStopReminder(activity).getView().findViewById(R.id.btnSchedualAlert).performClick();
        TestSupport.idleFor(200);
        // The scheduler is found by its tag, so the test gets it whether or not it is the fragment
        // that framLay reports.
        return (SchedualAlarmView) activity.getFragmentManager().findFragmentByTag(ConstantData.FRAGMENT_SCHEDUALALARM);
    }

    @Test
    public void weeklyReminderRecreatedByTheSystemKeepsItsStop() {
        LandingActivity activity = TestSupport.startHarbor();
        openWeekly(activity);
        // recreate tears the activity down and builds it again as the system would; the restored
        // scheduler must still hold stop 502.
        LandingActivity recreated = (LandingActivity) TestSupport.controller(activity).recreate().get();
        View screen = recreated.getFragmentManager().findFragmentByTag(ConstantData.FRAGMENT_SCHEDUALALARM).getView();
        // Row 3 is Wednesday, which puts Sunday at row 0.
        toggleDay(screen, 3);
        screen.findViewById(R.id.btnTimePicker).performClick();
        pickTime(7, 5);
        screen.findViewById(R.id.btn_done).performClick();
        assertEquals("You will be notified on Wednesday at 07:05 AM", dialogMessage());
        assertEquals("502", ConstantData.getAlertFromPref(app).get(0).getRouteStopID());
    }

    private static void toggleDay(View screen, int day) {
        ListView days = screen.findViewById(R.id.day_list);
        // A new row view comes from adapter.getView rather than from the visible children, so rows
        // that are off screen can be toggled too; the click on laybake flips that day.
        days.getAdapter().getView(day, null, days).findViewById(R.id.laybake).performClick();
        TestSupport.idleFor(100);
    }

    @Test
    public void weeklyReminderSetsOneAlarmPerDayAndCanBeEdited() {
        LandingActivity activity = TestSupport.startHarbor();
        View screen = openWeekly(activity).getView();
        // Pressing done with no day chosen gives the prompt.
        screen.findViewById(R.id.btn_done).performClick();
        assertEquals("Please select at least a day for schedule reminder", dialogMessage());

        toggleDay(screen, 1);
        toggleDay(screen, 5);
        screen.findViewById(R.id.btnTimePicker).performClick();
        pickTime(8, 15);
        long now = System.currentTimeMillis();
        screen.findViewById(R.id.btn_done).performClick();

        assertEquals("You will be notified on Monday, Friday at 08:15 AM", dialogMessage());
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        // There is one repeating alarm per chosen day, each a week apart and first firing within
        // the coming week at 08:15 on its day.
        assertEquals(2, set.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
            assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY * 7);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(15, at.get(Calendar.MINUTE));
            assertTrue(Arrays.asList(Calendar.MONDAY, Calendar.FRIDAY).contains(at.get(Calendar.DAY_OF_WEEK)));
        }
        StopAlert stored = ConstantData.getAlertFromPref(app).get(0);
        assertTrue(stored.isSchedualAlert());
        // Days are stored as Calendar constants, the row index plus one: row 1 gives 2 (MONDAY)
        // and row 5 gives 6 (FRIDAY).
        assertEquals(Arrays.asList(2, 6), stored.getWeeklySchedualAlertDays());
        assertEquals("11", stored.getRouteID());
        assertEquals("502", stored.getRouteStopID());
        TestSupport.waitFor(() -> "Harbor Station".equals(ConstantData.getAlertFromPref(app).get(0).getStopName()));
        clickOk();

        // The true argument opens the scheduler in edit mode for the stored alert, which changes
        // the done button's text and fills in the saved time and days.
        SchedualAlarmView edit = new SchedualAlarmView(activity, ConstantData.getAlertFromPref(app).get(0), true);
        activity.fragmentManager.beginTransaction().add(R.id.framLay, edit, ConstantData.FRAGMENT_SCHEDUALALARM).commit();
        TestSupport.idleFor(200);
        View editScreen = edit.getView();
        assertEquals("Edit Alarm", ((Button) editScreen.findViewById(R.id.btn_done)).getText().toString());
        assertEquals("08:15 AM", ((Button) editScreen.findViewById(R.id.btnTimePicker)).getText().toString());
        ListView days = editScreen.findViewById(R.id.day_list);
        for (int day = 0; day < 7; day++) {
            assertEquals(day == 1 || day == 5, days.getAdapter().getView(day, null, days).findViewById(R.id.cbTimeSelect)
                    .getVisibility() == View.VISIBLE);
        }

        // Unticking Monday and ticking Saturday leaves Friday and Saturday, stored as [6, 7].
        toggleDay(editScreen, 1);
        toggleDay(editScreen, 6);
        editScreen.findViewById(R.id.btnTimePicker).performClick();
        pickTime(17, 40);
        editScreen.findViewById(R.id.btn_done).performClick();
        StopAlert edited = ConstantData.getAlertFromPref(app).get(0);
        assertEquals(Arrays.asList(6, 7), edited.getWeeklySchedualAlertDays());
        set = alarms.getScheduledAlarms();
        // Still two alarms: the edit replaces the old day alarms rather than adding to them, and
        // each new one carries the edited fire time.
        assertEquals(2, set.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            assertEquals(17, at.get(Calendar.HOUR_OF_DAY));
            assertTrue(Arrays.asList(Calendar.FRIDAY, Calendar.SATURDAY).contains(at.get(Calendar.DAY_OF_WEEK)));
            String carried = shadowOf(alarm.operation).getSavedIntent().getStringExtra(ConstantData.KEY_alaramIntentKey);
            assertEquals(edited.getFireatmilisecondofday(), ConstantData.getStopAlertObj(carried).getFireatmilisecondofday(), 0);
        }
        // The edit replaces the stored entry in place, keeping one alert and its creation stamp.
        assertEquals(1, ConstantData.getAlertFromPref(app).size());
        assertEquals(stored.getCurrentMiliSec(), edited.getCurrentMiliSec());
    }

    private static void swipe(SwipeMenuListView list, int position) {
        View row = row(list, position);
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // A leftward drag from x 250 to 40 across the row's vertical middle, over 150 ms, which
        // opens that row's swipe menu.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 40, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 40, y, 0));
        TestSupport.idleFor(100);
    }

    /** The swipe menu's item of that row, by its title. */
    private static View menuItem(SwipeMenuListView list, int position, String title) {
        // The swipe menu is the row's second child, and its items are TextViews matched by their
        // text.
        ViewGroup menu = (ViewGroup) ((ViewGroup) row(list, position)).getChildAt(1);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(title)) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Builds an alert for route 11, stop 502, with days given as Calendar constants and fireAt in
     * epoch milliseconds.
     */
    private static StopAlert alert(String created, long fireAt, boolean weekly, String route, String stop, Integer... days) {
        StopAlert alert = new StopAlert();
        alert.setCurrentMiliSec(created);
        alert.setFireatmilisecondofday(fireAt);
        alert.setSchedualAlert(weekly);
        alert.setWeeklySchedualAlertDays(Arrays.asList(days));
        alert.setRouteName(route);
        alert.setStopName(stop);
        alert.setRouteID("11");
        alert.setRouteStopID("502");
        return alert;
    }

    @Test
    public void notificationsScreenListsRemindersWithSwipeEditAndDelete() {
        long now = System.currentTimeMillis();
        String oneOff = "" + now;
        // The two stamps differ by 1000 ms, so the notification ids derived from them differ too.
        String weekly = "" + (now + 1000);
        ConstantData.setAlertToPref(app, alert(oneOff, now + 20 * 60000, false, "", ""), false);
        ConstantData.setAlertToPref(app, alert(weekly, now + 3600000, true, "Red Line", "Harbor Station", 2, 4), false);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The request codes are derived the same way the app derives them, so the app's cancels
        // match these PendingIntents: one alarm for the one-off reminder and one for each weekly
        // day, three in all.
        alarmManager.set(AlarmManager.RTC_WAKEUP, now + 20 * 60000, reminderAlarm(ConstantData.getNonScheduleNotificationID(oneOff)));
        for (int day : new int[]{2, 4}) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, now + day * 3600000, AlarmManager.INTERVAL_DAY * 7,
                    reminderAlarm(ConstantData.getScheduleNotificationID(weekly, day)));
        }
        LandingActivity activity = TestSupport.startHarbor();
        activity.findViewById(R.id.imgNotification).performClick();
        TestSupport.idleFor(300);
        View screen = TestSupport.screen(activity).getView();
        SwipeMenuListView list = screen.findViewById(R.id.lvShowAlert);

        // The header counts the stored reminders, and at zero it drops the count.
        assertEquals("Stop reminders(2)", ((TextView) screen.findViewById(R.id.tvStopReminders)).getText().toString());
        assertTrue(((TextView) row(list, 0).findViewById(R.id.tvShowTime)).getText().toString().startsWith("20 Min_Alert on "));
        assertEquals("Red Line - Harbor Station", ((TextView) row(list, 1).findViewById(R.id.tvShowTime)).getText().toString());
        assertEquals("at " + ConstantData.SelectTimeForStopAlert.format(now + 3600000),
                ((TextView) row(list, 1).findViewById(R.id.tvRouteId)).getText().toString());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.layDays).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.layDays).getVisibility());
        // Monday (2) is one of the weekly days, so it shows in white, and Tuesday, which is not,
        // shows in black.
        assertEquals(activity.getColor(R.color.white), ((TextView) row(list, 1).findViewById(R.id.btnMonday)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.black), ((TextView) row(list, 1).findViewById(R.id.btnTuesday)).getCurrentTextColor());

        swipe(list, 0);
        menuItem(list, 0, "Edit").performClick();
        // Editing a one-off reminder shows a message instead of opening the scheduler.
        assertEquals(activity.getString(R.string.not_schedule_alert_message), dialogMessage());

        swipe(list, 1);
        menuItem(list, 1, "Edit").performClick();
        TestSupport.idleFor(200);
        SchedualAlarmView edit = (SchedualAlarmView) activity.getFragmentManager().findFragmentByTag(ConstantData.FRAGMENT_SCHEDUALALARM);
        edit.getView().findViewById(R.id.btnTimePicker).performClick();
        pickTime(17, 40);
        edit.getView().findViewById(R.id.btn_done).performClick();
        clickOk();
        assertTrue(TestSupport.screen(activity) instanceof NotificationFrag);
        // The list row shows the edited time, and the alarm count is still three because the edit
        // replaced the weekly alarms.
        assertEquals("at 05:40 PM", ((TextView) row(list, 1).findViewById(R.id.tvRouteId)).getText().toString());
        assertEquals(3, alarms.getScheduledAlarms().size());

        swipe(list, 0);
        // Deleting row 0 moves the remaining reminder up to row 0, so the second delete targets
        // row 0 again.
        menuItem(list, 0, "Delete").performClick();
        TestSupport.idleFor(100);
        assertEquals("Stop reminders(1)", ((TextView) screen.findViewById(R.id.tvStopReminders)).getText().toString());
        assertEquals(1, ConstantData.getAlertFromPref(app).size());
        swipe(list, 0);
        menuItem(list, 0, "Delete").performClick();
        TestSupport.idleFor(100);
        assertEquals("Stop reminders", ((TextView) screen.findViewById(R.id.tvStopReminders)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNoreminders).getVisibility());
        assertTrue(ConstantData.getAlertFromPref(app).isEmpty());
        // Deleting both reminders cancels all three alarms, which works only because the request
        // codes match the app's.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    private PendingIntent reminderAlarm(int requestCode) {
        // A PendingIntent is matched by its request code and an equal intent, so cancelling one
        // built the same way removes these alarms.
        return PendingIntent.getBroadcast(app, requestCode, new Intent(app, AlaramManager.class), 0);
    }
}
