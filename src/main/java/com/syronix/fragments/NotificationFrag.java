/*
 * Builds the notifications screen inside LandingActivity's frame from three lists: stop alerts
 * read from preferences, subscribed topic messages shown through the host's adpterNotification,
 * and general announcements fetched over HTTP as JSON. onCreateView finds the views, wires the
 * click handlers, sets up the host's title bar and menus, and fills the stop alert list.
 * onActivityCreated registers a local broadcast receiver, and onDestroyView removes it. Much of
 * the shared state lives on the host activity (topicMessageList, selectedDeleteItem,
 * isDeleteActive, both adapters), so getActivity() must be a LandingActivity whenever these
 * methods run. Deleting a stop alert cancels its pending alarms before the entry is removed from
 * preferences.
 */
package com.syronix.fragments;

import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.syronix.ClickInterFAce;
import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.alaram.AlaramManager;
import com.syronix.common.ConstantData;
import com.syronix.common.CustomScrollview;
import com.syronix.common.FullScreenListview;
import com.syronix.service.RouteNotification;
import com.syronix.service.StopAlert;
import com.syronix.service.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFrag extends Fragment {
    /**
     * Swipe-menu list of stop alerts; it sits inside scrollViewNotifications, which is why swipes
     * toggle that scroll view.
     */
    private SwipeMenuListView lvStopAlerts;
    private TextView tvStopReminders, tvNoStopAlerts;
    private StopAlertAdapter stopAlertAdapter;
    /**
     * Snapshot of the alerts in preferences; StopAlertAdapter reads this field directly, so
     * reassigning it and calling notifyDataSetChanged refreshes the rows.
     */
    private List<StopAlert> stopAlertList;
    private RecyclerView lvGeneralNotification, lvSubsribedNotification;
    private CustomScrollview scrollViewNotifications;
    /**
     * Created in setUpBroadCastReceiver but only registered in onActivityCreated, for ACTION_MAIN
     * local broadcasts.
     */
    private BroadcastReceiver mReceiverForNotification;
    private TextView tvNoAnnouncement;
    private ImageView imgSetting, imgDelete;
    /**
     * Shown only when the selected agency reports push notification support.
     */
    public LinearLayout layPushnotification;
    public ClickInterFAce clickInterFAce;

    public void setTabInterFace(ClickInterFAce clickInterFAce) {
        this.clickInterFAce = clickInterFAce;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.notification_frag, container, false);
        // findID must run first, because setUpAllEvents and setUpLandingActivityComponent
        // dereference imgSetting and imgDelete, which it assigns.
        findID(v);
        setUpAllEvents();
        setUpLandingActivityComponent();
        setUpBroadCastReceiver();

        // Stores the unread flag as false in preferences each time this view is created.
        ConstantData.setUnreadNotification(getActivity(), false);
        setUpStopAlertList();

        // When the agency has no push support, the push section is set to GONE, so it takes no
        // layout space.
        if (ConstantData.getSelectedAgency(getActivity()).isHasPushNotifications())
            layPushnotification.setVisibility(View.VISIBLE);
        else
            layPushnotification.setVisibility(View.GONE);
        return v;
    }

    private void setUpBroadCastReceiver() {

        // A broadcast whose KEY_TITLE extra equals the Notifications string, ignoring case, only
        // resets the host's title text; every other broadcast, including one with no KEY_TITLE
        // extra, makes the host refetch topics with getTopicFromRideSystem(true).
        mReceiverForNotification = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The outer catch also covers getActivity() being null or not a LandingActivity
                // when a broadcast arrives; such failures are only logged.
                try
                {
                    if(intent.hasExtra(Utils.KEY_TITLE) && intent.getStringExtra(Utils.KEY_TITLE)
                            .equalsIgnoreCase(getString(R.string.Notifications)))
                    ((LandingActivity) getActivity()).app_title
                            .setText(NotificationFrag.this.getString(R.string.Notifications));
                    else
                    {
                        try {
                            ((LandingActivity) getActivity()).getTopicFromRideSystem(true);

                        } catch (Exception e) {
                            Log.e("error-->>33", e.toString());
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.e("error-->>34", e.toString());
                }


            }
        };


    }

    /**
     * Sets up the host activity's title bar for this screen and starts loading the data shown by
     * all three lists.
     */
    private void setUpLandingActivityComponent() {
        // Depends on imgDelete, so it must follow findID.
        manageDeleteIconVisibility();
        // Starts the announcement download; its results arrive later on the main thread in
        // onPostExecute, after this method has returned.
        getTwitterJSON();
        ((LandingActivity) getActivity()).app_title.setText(getString(R.string.Notifications));
        ((LandingActivity) getActivity()).imgRightMenu.setVisibility(View.VISIBLE);
        ((LandingActivity) getActivity()).getTopicFromRideSystem(true);
        // Recent topic messages are requested only when a non-zero offline topic is stored.
        if (ConstantData.getOfflineTopic(getActivity()) != 0)
            ((LandingActivity) getActivity()).getRecentTopicMessages(true);
        ((LandingActivity) getActivity()).imgLeftMenu.setImageResource(R.mipmap.back_arrow);
        ((LandingActivity) getActivity()).imgLeftMenu.setVisibility(View.GONE);
        ((LandingActivity) getActivity()).imgLeftMenu.setOnClickListener(new View.OnClickListener() {
            // The left button is given the back arrow but then hidden; both it and the host's
            // right-menu close action lead to goToHome.
            @Override
            public void onClick(View v) {
                goToHome();
            }
        });
        ((LandingActivity) getActivity()).setRightMenuClose(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHome();
            }
        });
    }

    /**
     * Shows the delete icon only while the host's topicMessageList has at least one message.
     */
    public void manageDeleteIconVisibility() {
        if (((LandingActivity) getActivity()).topicMessageList.isEmpty()) {
            imgDelete.setVisibility(View.GONE);
        } else {
            imgDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads alerts from preferences, updates the header count and the empty label, then installs
     * the swipe menu and its listeners; a new adapter is created only when the list is non-empty.
     */
    public void setUpStopAlertList() {
        stopAlertList = ConstantData.getAlertFromPref(getActivity());
        setStopAlertCount();
        if (stopAlertList.isEmpty()) {
            tvNoStopAlerts.setVisibility(View.VISIBLE);
            lvStopAlerts.setVisibility(View.GONE);
        } else {
            tvNoStopAlerts.setVisibility(View.GONE);
            lvStopAlerts.setVisibility(View.VISIBLE);
            stopAlertAdapter = new StopAlertAdapter();
            lvStopAlerts.setAdapter(stopAlertAdapter);
            // Runs after setAdapter, so it works with the rows of the new adapter.
            FullScreenListview.getListViewSize(lvStopAlerts);

        }

        // create the swipe menu creator (Edit and Delete items)
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // The Edit item is added first and the Delete item second, which gives the indexes
                // 0 and 1 that onMenuItemClick switches on.
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getActivity());

                openItem.setBackground(R.color.green);

                openItem.setWidth(350);
                openItem.setTitleColor(getResources().getColor(R.color.white));

                openItem.setTitle(getString(R.string.stopalert_Edit));

                openItem.setTitleSize(20);
                menu.addMenuItem(openItem);


                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                deleteItem.setBackground(R.color.red);

                // set item width
                deleteItem.setWidth(350);

                // set item title
                deleteItem.setTitle(getString(R.string.stopalert_Delete));
                deleteItem.setTitleSize(20);
                deleteItem.setTitleColor(getResources().getColor(R.color.white));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        lvStopAlerts.setMenuCreator(creator);
        // Turns off the outer CustomScrollview's scrolling for the length of a row swipe and turns
        // it back on when the swipe ends.
        lvStopAlerts.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                scrollViewNotifications.setScrollingEnabled(false);
            }

            @Override
            public void onSwipeEnd(int position) {
                scrollViewNotifications.setScrollingEnabled(true);
            }
        });

        lvStopAlerts.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The index is the menu item's position in the order create added it, and position
                // is the row in stopAlertList.
                switch (index) {
                    case 0:// Edit
                        // Only scheduled alerts can be edited; a one-shot alert shows a message
                        // instead.
                        if (!stopAlertAdapter.getItem(position).isSchedualAlert()) {
                            ConstantData.DisplayAlert("Alert..!!!", getString(R.string.not_schedule_alert_message), getActivity());

                        } else {
                            setScheduleAlertFragment(stopAlertAdapter.getItem(position));
                        }
                        break;
                    case 1:// Delete
                        if (!stopAlertAdapter.getItem(position).isSchedualAlert()) {
                            // One-shot alert: the PendingIntent is rebuilt with a request code
                            // derived from the alert's getCurrentMiliSec value and an intent for
                            // AlaramManager. AlarmManager.cancel only matches an alarm with the
                            // same request code and an equal intent.
                            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

                            int _notificationID = ConstantData.getNonScheduleNotificationID(stopAlertAdapter.getItem(position).getCurrentMiliSec());
                            Intent myIntent = new Intent(getActivity(), AlaramManager.class);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), _notificationID, myIntent, 0);
                            if (alarmManager != null) {
                                alarmManager.cancel(pendingIntent);
                            }
                        } else {
                            // Scheduled alert: there is one alarm ID per selected weekday, each
                            // derived from the creation time and the day, so days [2, 4] cancel
                            // two PendingIntents.
                            List<Integer> weeklySchedualAlertDays = stopAlertAdapter.getItem(position).getWeeklySchedualAlertDays();
                            for (Integer day : weeklySchedualAlertDays) {
                                int _notificationID = ConstantData.getScheduleNotificationID(stopAlertAdapter.getItem(position).getCurrentMiliSec(), day);
                                AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                                Intent myIntent = new Intent(getActivity(), AlaramManager.class);
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), _notificationID, myIntent, 0);
                                if (alarmManager != null) {
                                    alarmManager.cancel(pendingIntent);
                                }
                            }

                        }
                        // Removes the preference entry at this position, then rereads the list.
                        // This works because stopAlertList was read from the same preferences in
                        // the same order, so row positions match entries.
                        ConstantData.removeAlertToPrefSchedule(getActivity(), position);
                        stopAlertList = ConstantData.getAlertFromPref(getActivity());
                        setStopAlertCount();
                        // After the last alert is deleted, the empty label replaces the list; the
                        // adapter is still notified so it reads the new, empty stopAlertList.
                        if (stopAlertList.isEmpty()) {
                            tvNoStopAlerts.setVisibility(View.VISIBLE);
                            lvStopAlerts.setVisibility(View.GONE);
                        } else {
                            tvNoStopAlerts.setVisibility(View.GONE);
                            lvStopAlerts.setVisibility(View.VISIBLE);
                        }
                        stopAlertAdapter.notifyDataSetChanged();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * With no alerts the header shows the stopreminder text alone; with three alerts it shows that
     * text followed by "(3)".
     */
    private void setStopAlertCount() {
        if (stopAlertList.isEmpty()) {
            tvStopReminders.setText(getString(R.string.stopreminder));
        } else {
            tvStopReminders.setText(getString(R.string.stopreminder) + "(" + stopAlertList.size() + ")");
        }
    }

    /**
     * Opens the schedule editor for one alert: closes the end drawer, makes framLay visible,
     * records EditScheduleAlertFrag in selectedFrag_2 and adds SchedualAlarmView. Because it uses
     * add rather than replace, this fragment stays beneath the editor in framLay.
     */
    private void setScheduleAlertFragment(StopAlert stopAlert) {

        ((LandingActivity) getActivity()).mDrawerLayout.closeDrawer(Gravity.END);
        if (((LandingActivity) getActivity()).framLay.getVisibility() == View.GONE)
            ((LandingActivity) getActivity()).framLay.setVisibility(View.VISIBLE);

        // Any exception during the transaction is swallowed, so a failed commit leaves the drawer
        // closed and framLay visible.
        try {

            ((LandingActivity) getActivity()).selectedFrag_2 = "" + ConstantData.selectedFrag.EditScheduleAlertFrag;
            ((LandingActivity) getActivity()).fragmentManager.beginTransaction()
                    .add(R.id.framLay, new SchedualAlarmView(((LandingActivity) getActivity()), stopAlert, true), ConstantData.FRAGMENT_SCHEDUALALARM)
                    .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

        } catch (Exception e) {

        }

    }


    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Any earlier registration is removed first so the same receiver is never registered
            // twice; removing one that was not registered does nothing.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiverForNotification);
        } catch (Exception e) {
        }

        try {
            // Only intents with action ACTION_MAIN sent through LocalBroadcastManager within this
            // app's process reach the receiver.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                    mReceiverForNotification, new IntentFilter(
                            Intent.ACTION_MAIN));
        } catch (Exception e) {
            Log.e("error-->>32", e.toString());
        }
    }

    /**
     * Looks up the views and binds the subscribed list to the host's adpterNotification, so that
     * list's data belongs to LandingActivity rather than to this fragment.
     */
    void findID(View v) {
        scrollViewNotifications = (CustomScrollview) v.findViewById(R.id.scrollViewNotifications);
        lvStopAlerts = (SwipeMenuListView) v.findViewById(R.id.lvShowAlert);
        tvNoStopAlerts = (TextView) v.findViewById(R.id.tvNoreminders);
        tvStopReminders = (TextView) v.findViewById(R.id.tvStopReminders);

        lvSubsribedNotification = (RecyclerView) v.findViewById(R.id.lvSubsribedNotification);
        layPushnotification = (LinearLayout) v.findViewById(R.id.layPushnotification);

        // The layout manager is built with the application context rather than the activity.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        lvSubsribedNotification.setLayoutManager(layoutManager);

        lvSubsribedNotification.setAdapter(((LandingActivity) getActivity()).adpterNotification);

        // Must come after lvSubsribedNotification is assigned, because initSwipe attaches its
        // touch helper to that list.
        initSwipe();


        lvGeneralNotification = (RecyclerView) v.findViewById(R.id.lvGeneralNotification);
        tvNoAnnouncement = (TextView) v.findViewById(R.id.tvNoAnnouncement);
        imgSetting = (ImageView) v.findViewById(R.id.imgSetting);
        imgDelete = (ImageView) v.findViewById(R.id.imgDelete);
    }

    /**
     * Returns to the map screen: leaves delete mode with an empty selection and restores the
     * title. It then clears selectedFrag_2, refreshes the unread state, closes the drawer, hides
     * framLay, rebuilds the drawer and removes the fragment found in framLay. Last, it restores
     * the navigation icon, its click handler and the right menu for the selected agency.
     */
    void goToHome() {

        ((LandingActivity) getActivity()).isDeleteActive = false;
        ((LandingActivity) getActivity()).selectedDeleteItem = new HashMap<>();
        ((LandingActivity) getActivity()).setTitle();


        ((LandingActivity) getActivity()).imgLeftMenu.setVisibility(View.VISIBLE);
        ((LandingActivity) getActivity()).selectedFrag_2 = "";
        ((LandingActivity) getActivity()).getUnreadNotification();
        ((LandingActivity) getActivity()).mDrawerLayout.closeDrawer(Gravity.END);
        ((LandingActivity) getActivity()).framLay.setVisibility(View.GONE);
        ((LandingActivity) getActivity()).initDrawer();
        // Removes whichever fragment findFragmentById returns for framLay at the moment goToHome
        // runs.
        getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.framLay)).commit();
        ((LandingActivity) getActivity()).imgLeftMenu.setImageResource(R.mipmap.navigation_icon);
        ((LandingActivity) getActivity()).imgLeftMenu.setOnClickListener((((LandingActivity) getActivity()).leftMenuOnclick));
        ((LandingActivity) getActivity()).setRightMenuQuickRide(ConstantData.getSelectedAgency(getActivity()));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered with each view in onActivityCreated; a screen left behind on the back stack
        // would otherwise keep resetting the map's title.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiverForNotification);
        } catch (Exception e) {
        }
    }

    /**
     * Fetches announcements with a local AsyncTask. URL building runs on the main thread in
     * onPreExecute, the request runs on a worker thread, and parsing and view updates run back on
     * the main thread.
     */
    private void getTwitterJSON() {
        class getTwitterJSONAsync extends AsyncTask<String, Void, String> {
            String urlstr;

            @Override
            protected void onPreExecute() {
                if (ConstantData.getSelectedAgency(getActivity()) != null) {
                    if (ConstantData.getSelectedAgency(getActivity()).getClientId().equalsIgnoreCase("73"))
                        urlstr = ConstantData.GetUrlWithOutWWWAddHttp(ConstantData.getSelectedAgency(getActivity()).getWebAddress() + ConstantData.getTwitterURL);
                    else
                        urlstr = ConstantData.GetUrlWithWWWAndHttp(ConstantData.getSelectedAgency(getActivity()).getWebAddress() + ConstantData.getTwitterURL);
                }
            }

            @Override
            protected String doInBackground(String... urls) {
                // The result is the response body for status 200 with an entity, an empty string
                // for any other status or a missing entity, and "error:" followed by the exception
                // text on failure.
                String responceStr = "";
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpGet httpGet;
                    // When ConstantData.isTesting is set, a fixed URL is used instead of the
                    // agency URL.
                    if (ConstantData.isTesting)
                        httpGet = new HttpGet("http://www.transit-agency.example/Services/JSONPRelay.svc/GetTwitterJSON");
                    else
                        httpGet = new HttpGet(urlstr);
                    httpGet.setHeader(new BasicHeader("Content-Type", "application/json"));
                    HttpResponse response = httpclient.execute(httpGet);
                    Log.d("WebInvoke", "Saving: " + response.getStatusLine().getStatusCode());
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            responceStr = EntityUtils.toString(entity);
                        }
                    } else {
                        Log.e("error code", "" + response.getStatusLine().getStatusCode());
                    }
                    // Only reached when execute and reading the body did not throw.
                    httpclient.getConnectionManager().shutdown();
                } catch (Exception e) {
                    responceStr = "error:" + e.toString();
                }
                return responceStr;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // An empty result changes nothing. An "error:" string is not valid JSON, so
                    // new JSONArray throws and the message is only logged.
                    if (result != null && !result.equalsIgnoreCase("")) {
                        // Each successful fetch replaces the host's generalNotificationList with a
                        // fresh list; an element that lacks "text" or "created_at" throws and
                        // stops the loop, keeping the entries already added.
                        JSONArray jsonArray = new JSONArray(result);
                        ((LandingActivity) getActivity()).generalNotificationList = new ArrayList<RouteNotification>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is turned back into text and parsed again as an object,
                            // so an element that is not a JSON object throws.
                            JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                            RouteNotification routeNotification = new RouteNotification();
                            routeNotification.setText(jsonObject.getString("text"));
                            routeNotification.setCreated_at(jsonObject.getString("created_at"));
                            ((LandingActivity) getActivity()).generalNotificationList.add(routeNotification);
                        }
                        // The adapter is attached only when at least one notification was parsed,
                        // while visibility depends on the array length; for [] the no-announcement
                        // label is shown and the list is hidden.
                        if (!((LandingActivity) getActivity()).generalNotificationList.isEmpty()) {

                            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                            lvGeneralNotification.setLayoutManager(layoutManager);

                            lvGeneralNotification.setAdapter(((LandingActivity) getActivity()).adpterGeneralNotification);
                        }
                        if (jsonArray.length() == 0) {
                            tvNoAnnouncement.setVisibility(View.VISIBLE);
                            lvGeneralNotification.setVisibility(View.GONE);
                        } else {
                            tvNoAnnouncement.setVisibility(View.GONE);
                            lvGeneralNotification.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    Log.e("Topic", "1-->>" + e.getMessage());
                }
            }
        }
        getTwitterJSONAsync task = new getTwitterJSONAsync();
        task.execute("");
    }


    /**
     * Reads the fragment's stopAlertList field on every call, so it always shows the latest list
     * assigned; item IDs are simply positions.
     */
    public class StopAlertAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stopAlertList.size();
        }

        @Override
        public StopAlert getItem(int position) {
            return stopAlertList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recycled rows keep their ViewHolder in the view's tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adb_show_alert, parent,
                        false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                String routName = getItem(position).getRouteName();
                String stopName = getItem(position).getStopName();
                long currentMil = (long) getItem(position).getFireatmilisecondofday();

                holder.tvRouteDetail.setText(routName + " - " + stopName);

                // The text is exactly " - " only when both route and stop names are empty, and
                // then a fallback label is used. For a one-shot alert, a difference of 600000 ms
                // between fire time and creation time reads "10 Min_Alert on " followed by the
                // date.
                if (holder.tvRouteDetail.getText().toString().equalsIgnoreCase(" - ")) {

                    if (getItem(position).isSchedualAlert()) {
                        holder.tvRouteDetail.setText("Schedule_Alert on " + ConstantData.SelectTimeForStopAlert.format(currentMil));

                    } else {
                        // getCurrentMiliSec is text parsed as a long; a non-numeric value throws,
                        // and the catch leaves the row with only the text set so far.
                        long WhenStopAlertSetTime = Long.parseLong(getItem(position).getCurrentMiliSec());
                        long tmpDiffrence = currentMil - WhenStopAlertSetTime;
                        holder.tvRouteDetail.setText(TimeUnit.MILLISECONDS.toMinutes(tmpDiffrence) + " Min_Alert" +
                                " on " + new SimpleDateFormat("dd MMM yy", Locale.US).format(currentMil));

                    }
                }
                holder.tvStopTime.setText("at " + ConstantData.SelectTimeForStopAlert.format(currentMil));

                // All seven day buttons are reset to unselected first, because a recycled row may
                // still show the previous alert's days. Then each day from 1 to 7 highlights index
                // day - 1, so day 2 highlights btnArrayDay[1], the Monday button.
                if (getItem(position).isSchedualAlert()) {
                    holder.layDays.setVisibility(View.VISIBLE);
                    for (int day = 1; day < 8; day++) {

                        holder.btnArrayDay[day - 1].setBackgroundResource(R.drawable.day_unselected_background);
                        holder.btnArrayDay[day - 1]
                                .setTextColor(getResources().getColor(R.color.black));
                    }

                    for (int day : getItem(position).getWeeklySchedualAlertDays()) {
                        // Day values outside 1..7 are skipped, which keeps the array index in
                        // range.
                        if (day >= 1 && day <= 7) {
                            holder.btnArrayDay[day - 1].setBackgroundResource(R.drawable.day_selected_background);
                            holder.btnArrayDay[day - 1]
                                    .setTextColor(getResources().getColor(R.color.white));
                        }
                    }

                } else
                    holder.layDays.setVisibility(View.GONE);

            } catch (Exception e) {
                Log.e("error-->>", e.toString());
            }
            // Set outside the try so the striping still applies when binding fails: even positions
            // get lightG and odd positions white.
            if (position % 2 == 0) {
                holder.layBack.setBackgroundColor(getResources().getColor(R.color.lightG));
            } else {
                holder.layBack.setBackgroundColor(getResources().getColor(R.color.white));
            }
            return convertView;
        }


        /**
         * Caches one row's views; btnArrayDay runs from Sunday at index 0 to Saturday at index 6,
         * matching the day - 1 mapping in getView.
         */
        private class ViewHolder {
            private TextView tvRouteDetail, tvStopTime;
            private LinearLayout layBack, layDays;
            private TextView[] btnArrayDay;

            public ViewHolder(View v) {
                tvRouteDetail = (TextView) v.findViewById(R.id.tvShowTime);
                tvStopTime = (TextView) v.findViewById(R.id.tvRouteId);
                layBack = (LinearLayout) v.findViewById(R.id.layBack);
                layDays = (LinearLayout) v.findViewById(R.id.layDays);
                btnArrayDay = new TextView[7];
                btnArrayDay[0] = (TextView) v.findViewById(R.id.btnSunDay);
                btnArrayDay[1] = (TextView) v.findViewById(R.id.btnMonday);
                btnArrayDay[2] = (TextView) v.findViewById(R.id.btnTuesday);
                btnArrayDay[3] = (TextView) v.findViewById(R.id.btnWednessday);
                btnArrayDay[4] = (TextView) v.findViewById(R.id.btnThusDay);
                btnArrayDay[5] = (TextView) v.findViewById(R.id.btnFriday);
                btnArrayDay[6] = (TextView) v.findViewById(R.id.btnSaturday);

            }
        }
    }

    // swipe left or right on a subscribed notification marks it deleted
    private void initSwipe() {
        // Drag flags are 0, so rows cannot be reordered, and onMove returning false agrees with
        // that; swipes are accepted in both directions.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                //Remove swiped item from list and notify the RecyclerView
                int position = viewHolder.getAdapterPosition();

                ((LandingActivity) getActivity()).adpterNotification.removeItem(position);

                // The message ID is read from the host's topicMessageList at the swiped position
                // and stored with state DELETED. removeDeletedMsg then returns the list that
                // replaces topicMessageList.
                String msgId = ((LandingActivity) getActivity()).topicMessageList.get(position).getMessageid();
                Log.v("msg-->>", ((LandingActivity) getActivity()).topicMessageList.get(position).getMessage() + "<<>>" +
                        ((LandingActivity) getActivity()).topicMessageList.get(position).getMessageid());
                ConstantData.setNotificationState(getActivity(), msgId, "" + ConstantData.messageSatus.DELETED);
                ((LandingActivity) getActivity()).topicMessageList = ((LandingActivity) getActivity()).removeDeletedMsg(((LandingActivity) getActivity()).topicMessageList);
                ((LandingActivity) getActivity()).adpterNotification.removeItem(position);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        // The helper takes effect only once it is attached to the subscribed-notification list.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(lvSubsribedNotification);
    }

    private void setUpAllEvents() {
        imgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings opens NotificationSettingFrag through the host's setFrag, after leaving
                // delete mode, clearing the selection and hiding the right menu. Agencies without
                // push support get a message instead.
                if (ConstantData.getSelectedAgency(getActivity()).isHasPushNotifications()) {
                    ((LandingActivity) getActivity()).isDeleteActive = false;
                    ((LandingActivity) getActivity()).selectedDeleteItem = new HashMap<>();
                    ((LandingActivity) getActivity()).imgRightMenu.setVisibility(View.GONE);
                    ((LandingActivity) getActivity()).imgLeftMenu.setVisibility(View.VISIBLE);
                    ((LandingActivity) getActivity()).getUnreadNotification();
                    ((LandingActivity) getActivity()).selectedFrag_2 = "" + ConstantData.selectedFrag.NotificationSettingFrag;
                    ((LandingActivity) getActivity()).setFrag(new NotificationSettingFrag(), ConstantData.COMMAN_FRAGMENT_TAG);
                } else
                    ConstantData.showMessageOKCancel("There is no push notification setting available", getActivity());
            }
        });

        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete icon toggles delete mode. The first tap switches it on and refreshes
                // the subscribed list; the next tap switches it off and deletes the selected
                // messages.
                if (((LandingActivity) getActivity()).isDeleteActive) {
                    ((LandingActivity) getActivity()).isDeleteActive = false;
                    // The host's selection is replaced with an empty map before the loop, so it is
                    // empty again afterwards whatever the loop does.
                    HashMap<String, String> tmpSelectedDeleteItem = ((LandingActivity) getActivity()).selectedDeleteItem;
                    ((LandingActivity) getActivity()).selectedDeleteItem = new HashMap<>();
                    if (tmpSelectedDeleteItem != null || tmpSelectedDeleteItem.size() > 0) {
                        // Each key is a message ID that is stored as DELETED; removeDeletedMsg
                        // then rebuilds topicMessageList and the adapter is refreshed.
                        for (Map.Entry<String, String> entry : tmpSelectedDeleteItem.entrySet()) {
                            ConstantData.setNotificationState(getActivity(), entry.getKey().toString(), "" + ConstantData.messageSatus.DELETED);
                        }
                        ((LandingActivity) getActivity()).topicMessageList = ((LandingActivity) getActivity()).removeDeletedMsg(((LandingActivity) getActivity()).topicMessageList);
                        ((LandingActivity) getActivity()).adpterNotification.notifyDataSetChanged();
                    }
                } else {
                    ((LandingActivity) getActivity()).isDeleteActive = true;
                    ((LandingActivity) getActivity()).adpterNotification.notifyDataSetChanged();
                }
            }
        });
    }

}
