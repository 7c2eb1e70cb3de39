/*
 * Robolectric tests for the Announcements screen, per-topic messages, topic settings and incoming
 * push messages. Before each test the stub servers are reset. A Harbor or Valley screen is then
 * started, and the test waits until topicMessageList or topicList has been filled from the
 * servers. Read and delete states are checked through ConstantData. Topic subscriptions are
 * checked through ConstantData and also through the stub's IID topic list and request log, which
 * deviceCalls counts. Push tests build MyGcmListenerService directly and pass it RemoteMessage
 * objects made by push.
 */
package com.syronix;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.syronix.common.ConstantData;
import com.syronix.fragments.NotificationFrag;
import com.syronix.fragments.NotificationSettingFrag;
import com.syronix.service.Topic;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Announcements, topic messages, topic settings, push messages. */
public class NotificationsTest extends AppTestBase {

    @Before
    public void freshServers() {
        TestSupport.resetServers();
        ConstantData.setopenTutorialScreen(app, "1");
    }

    /**
     * Opens the notifications screen from the bell and returns its view; the 200 ms idle lets the
     * fragment attach, and getView throws if no screen is open.
     */
    private static View openNotifications(LandingActivity activity) {
        activity.findViewById(R.id.imgNotification).performClick();
        TestSupport.idleFor(200);
        return TestSupport.screen(activity).getView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationsScreenShowsAnnouncementsAndTopicMessages() throws Exception {
        // Subscribing to the red line topic makes its two messages count toward the badge.
        ConstantData.setScribeTopic(app, "harbor_red_line");
        LandingActivity activity = TestSupport.startHarbor();
        TestSupport.waitFor(() -> activity.topicMessageList.size() == 2);
        assertEquals("2", activity.tvTotalNotification.getText().toString());

        List<Topic> before = activity.topicMessageList;
        View screen = openNotifications(activity);
        // Opening the screen reloads the messages into a new list, so the test waits until the old
        // reference has been replaced.
        TestSupport.waitFor(() -> activity.topicMessageList != before);
        assertEquals("Announcements", activity.app_title.getText().toString());
        RecyclerView announcements = screen.findViewById(R.id.lvGeneralNotification);
        TestSupport.waitFor(() -> announcements.getChildCount() == 2);
        assertEquals("Blue Line detour on Pier Ave this weekend.", text(announcements.getChildAt(0), R.id.tvDeascriptionOfGeneral));
        // The expected time comes from parsing a server-style timestamp and formatting it in the
        // JVM's default zone, so the check holds in any time zone.
        String posted = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US).format(
                new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse("Mon Dec 14 16:30:00 +0000 2026"));
        assertEquals(posted, text(announcements.getChildAt(0), R.id.tvTime));
        assertEquals(View.GONE, screen.findViewById(R.id.tvNoAnnouncement).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layPushnotification).getVisibility());

        RecyclerView messages = screen.findViewById(R.id.lvSubsribedNotification);
        TestSupport.waitFor(() -> messages.getChildCount() == 2);
        View newest = messages.getChildAt(0);
        assertEquals("Red Line back on schedule.", text(newest, R.id.tvDeascription));
        assertEquals("Red Line alerts", text(newest, R.id.tvnTitle));
        // Unread messages have a bold title; tapping a row marks it read, and the title turns
        // normal.
        assertEquals(Typeface.DEFAULT_BOLD, ((TextView) newest.findViewById(R.id.tvnTitle)).getTypeface());
        newest.findViewById(R.id.backLay).performClick();
        TestSupport.idleFor(100);
        assertEquals(Typeface.DEFAULT, ((TextView) messages.getChildAt(0).findViewById(R.id.tvnTitle)).getTypeface());

        // The first delete tap shows the row checkboxes and the second deletes the checked rows;
        // checking only the older row leaves m-102.
        screen.findViewById(R.id.imgDelete).performClick();
        TestSupport.idleFor(100);
        View older = messages.getChildAt(1);
        assertEquals(View.VISIBLE, older.findViewById(R.id.checkDelete).getVisibility());
        older.findViewById(R.id.checkDelete).performClick();
        screen.findViewById(R.id.imgDelete).performClick();
        TestSupport.idleFor(100);
        assertEquals(1, activity.topicMessageList.size());
        assertEquals("m-102", activity.topicMessageList.get(0).getMessageid());

        activity.onBackPressed();
        TestSupport.idleFor(100);
        assertEquals(View.GONE, activity.tvTotalNotification.getVisibility());
        // Reloading from the server shows that the states persist: m-101 stays DELETED and out of
        // the list, and m-102 stays READ.
        activity.getRecentTopicMessages(false);
        TestSupport.waitFor(() -> ConstantData.getNotificationState(app, "m-101").equals("DELETED")
                && activity.topicMessageList.size() == 1);
        assertEquals("READ", ConstantData.getNotificationState(app, "m-102"));
    }

    @Test
    public void aSwipeDeletesATopicMessage() {
        ConstantData.setScribeTopic(app, "harbor_red_line");
        LandingActivity activity = TestSupport.startHarbor();
        TestSupport.waitFor(() -> activity.topicMessageList.size() == 2);
        List<Topic> before = activity.topicMessageList;
        RecyclerView messages = openNotifications(activity).findViewById(R.id.lvSubsribedNotification);
        // the screen reloads the messages when it opens; a reload during a swipe would void it
        TestSupport.waitFor(() -> activity.topicMessageList != before && messages.getChildCount() == 2);

        View row = messages.getChildAt(0);
        // The gesture starts at the vertical middle of the first row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        messages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Ten moves of 30 px each drag from x = 5 to x = 305 over 100 ms, and the up at t + 110
        // ends a 300 px rightward swipe.
        for (int i = 1; i <= 10; i++) {
            messages.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 5 + i * 30, y, 0));
        }
        messages.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 305, y, 0));
        TestSupport.waitFor(() -> activity.topicMessageList.size() == 1, 50);
        // The swiped row was the newest message, m-102, and it is marked DELETED.
        assertEquals("DELETED", ConstantData.getNotificationState(app, "m-102"));
    }

    @Test
    public void agencyWithoutPushHasNoMessagesNorSettings() {
        ConstantData.setSelectedAgency(app, TestSupport.agency(TestSupport.VALLEY));
        LandingActivity activity = TestSupport.build(LandingActivity.class).setup().get();
        View screen = openNotifications(activity);
        // Valley shows the no-announcements text and hides the push section; its settings button
        // shows a message and stays on the notifications screen.
        TestSupport.waitFor(() -> screen.findViewById(R.id.tvNoAnnouncement).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.layPushnotification).getVisibility());

        screen.findViewById(R.id.imgSetting).performClick();
        assertEquals("There is no push notification setting available",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(TestSupport.screen(activity) instanceof NotificationFrag);
    }

    @Test
    public void settingsOpenedBeforeTopicsArriveSayThereAreNone() {
        LandingActivity activity = TestSupport.startHarbor();
        View screen = openNotifications(activity);
        // Emptying topicList before the settings click mimics topics that have not loaded yet, and
        // the settings screen then shows the empty text in place of the list.
        activity.topicList = new ArrayList<>();
        screen.findViewById(R.id.imgSetting).performClick();
        TestSupport.idleFor(100);
        View settings = TestSupport.screen(activity).getView();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tvNoTopicsFound).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.lvTopic).getVisibility());
        // Two Backs leave settings and then announcements.
        activity.onBackPressed();
        activity.onBackPressed();
    }

    private static CompoundButton topicSwitch(ListView topics, int position) {
        // Returns the on/off switch of the visible topic row at the given position.
        return topics.getChildAt(position).findViewById(R.id.checkBoxOfOnOff);
    }

    /** How often the device has asked IID to add or remove the topic so far. */
    private static int deviceCalls(String topic) {
        try {
            // Counts log lines for the topic: split with limit -1 keeps trailing pieces, so n
            // matches give n + 1 parts; two matches give three parts and a count of 2. The
            // trailing space stops a longer topic name that starts the same way from being
            // counted.
            return Files.readString(Paths.get("target/stub-server/server.log")).split("/rel/topics/" + topic + " ", -1).length - 1;
        } catch (java.io.IOException e) {
            // A missing or unreadable log fails the test at once.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aSwitchMadeBeforeIidAnswersStaysAsSet() {
        LandingActivity activity = TestSupport.startHarbor();
        TestSupport.waitFor(() -> activity.topicList.size() == 4 && ReflectionHelpers.getField(activity, "topicMap") != null);
        openNotifications(activity).findViewById(R.id.imgSetting).performClick();
        TestSupport.idleFor(200);
        ListView topics = TestSupport.screen(activity).getView().findViewById(R.id.lvTopic);
        // With topicMap cleared, the switch is pressed without IID's subscription state, and the
        // local subscription still follows the switch.
        ReflectionHelpers.setField(activity, "topicMap", null); // as before IID's answer comes
        topicSwitch(topics, 3).performClick();
        TestSupport.idleFor(200);
        assertTrue(ConstantData.isScribeTopicOrNot(app, "harbor_ferry"));
    }

    @Test
    public void topicSwitchesSubscribeUntilIidAgrees() throws Exception {
        LandingActivity activity = TestSupport.startHarbor();
        // The user switches once the screen knows IID's subscriptions.
        TestSupport.waitFor(() -> activity.topicList.size() == 4 && ReflectionHelpers.getField(activity, "topicMap") != null);
        View screen = openNotifications(activity);
        screen.findViewById(R.id.imgSetting).performClick();
        TestSupport.idleFor(200);
        assertTrue(TestSupport.screen(activity) instanceof NotificationSettingFrag);
        assertEquals("Notification Settings", activity.app_title.getText().toString());
        ListView topics = TestSupport.screen(activity).getView().findViewById(R.id.lvTopic);

        TextView invalid = topics.getChildAt(2).findViewById(R.id.tvTitle);
        // The third topic has an invalid name, so it is shown with that suffix, in a fixed text
        // color, and with a disabled switch.
        assertEquals("Service changes :Invalide name", invalid.getText().toString());
        assertEquals(0xFF696969, invalid.getCurrentTextColor());
        assertFalse(topicSwitch(topics, 2).isEnabled());

        // Switching the fourth topic on subscribes locally at once; IID and the switch follow
        // asynchronously.
        topicSwitch(topics, 3).performClick();
        assertTrue(ConstantData.isScribeTopicOrNot(app, "harbor_ferry"));
        TestSupport.waitFor(() -> TestSupport.iidTopics().contains("harbor_ferry") && topicSwitch(topics, 3).isChecked(), 500);
        // calls starts at -1, below any real count, so the first poll always fails and the wait
        // ends only when two polls in a row read the same count.
        int[] calls = {-1}; // the retrying stops: the device's calls stay the same over 15 s
        TestSupport.waitFor(() -> {
            int before = calls[0];
            calls[0] = deviceCalls("harbor_ferry");
            return before == calls[0];
        }, 15000);
        assertTrue(topicSwitch(topics, 3).isChecked());

        // Switching off clears the local subscription at once, and then IID and the switch follow.
        topicSwitch(topics, 3).performClick();
        assertFalse(ConstantData.isScribeTopicOrNot(app, "harbor_ferry"));
        TestSupport.waitFor(() -> !TestSupport.iidTopics().contains("harbor_ferry"), 500);
        TestSupport.waitFor(() -> !topicSwitch(topics, 3).isChecked(), 500);

        // Fetching the topics again must change the second topic's status away from "1", and the
        // log must show the device's harbor_blue_line call answered with 200.
        activity.getTopicFromRideSystem(false);
        TestSupport.waitFor(() -> !activity.topicList.get(1).getTopicStatusId().equals("1"), 500);
        assertTrue(Files.readString(Paths.get("target/stub-server/server.log")).contains("/iid/v1/"
                + ConstantData.getNotificationToken(app) + "/rel/topics/harbor_blue_line -> 200"));

        // With the connection cut, pressing a switch brings up the internet dialog.
        TestSupport.disconnect();
        topicSwitch(topics, 3).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("Please check your Internet settings", ((TextView) warning.findViewById(R.id.tvTitle)).getText().toString());
    }

    /**
     * Builds a push message: asNotification puts the title and body in a notification payload with
     * empty data; otherwise they go into the data map, and a null body is left out.
     */
    private static RemoteMessage push(String title, String body, boolean asNotification) {
        Map<String, String> data = new HashMap<>();
        if (asNotification) {
            return new RemoteMessage(data, new RemoteMessage.Notification(title, body));
        }
        data.put("title", title);
        if (body != null) {
            data.put("body", body);
        }
        return new RemoteMessage(data, null);
    }

    @Test
    public void pushMessageIsNotifiedAndRefreshesTheOpenMap() {
        ConstantData.setScribeTopic(app, "harbor_red_line");
        LandingActivity activity = TestSupport.startHarbor();
        TestSupport.waitFor(() -> activity.topicMessageList.size() == 2);
        // The list is emptied, so the open map refilling it to two shows that the push triggered a
        // reload.
        activity.topicMessageList = new ArrayList<>();
        MyGcmListenerService service = Robolectric.buildService(MyGcmListenerService.class).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(push("Red Line", "Red Line delayed 10 minutes", true));
        // The notification is posted under id 1000 with the push's title and text and opens
        // LandingActivity; the unread flag is stored in transitPrefs.
        Notification notification = shadowOf(manager).getNotification(1000);
        assertEquals("Red Line", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Red Line delayed 10 minutes", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(LandingActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        SharedPreferences prefs = app.getSharedPreferences("transitPrefs", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("unreadNotification", false));
        TestSupport.waitFor(() -> activity.topicMessageList.size() == 2);

        // A data-only push with no body gives a notification with empty text under the same id.
        service.onMessageReceived(push("Blue Line", null, false));
        notification = shadowOf(manager).getNotification(1000);
        assertEquals("Blue Line", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushMessageIsDroppedWithoutAnAgencyWithPush() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MyGcmListenerService service = Robolectric.buildService(MyGcmListenerService.class).create().get();
        // The first push arrives before the test selects an agency and the second arrives with
        // Valley; neither posts a notification or sets the unread flag.
        service.onMessageReceived(push("Red Line", "delayed", true));
        ConstantData.setSelectedAgency(app, TestSupport.agency(TestSupport.VALLEY));
        service.onMessageReceived(push("Red Line", "delayed", true));
        assertEquals(0, shadowOf(manager).size());
        assertNull(shadowOf(manager).getNotification(1000));
        assertFalse(app.getSharedPreferences("transitPrefs", Context.MODE_PRIVATE).getBoolean("unreadNotification", false));
    }
}
