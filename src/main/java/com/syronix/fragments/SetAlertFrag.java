/*
 * Lets the user pick how long from now a stop reminder should fire, either from a fixed list of
 * minute durations or from a custom hours:minutes value chosen in a spinner dialog, and schedules
 * a one-shot alarm for it. The two choices exclude each other through selected_position and the
 * picker button's text: choosing a list row clears the text, and choosing a custom time sets
 * selected_position to -1. setAlaram reads that shared state, saves the reminder as a StopAlert,
 * registers an AlarmManager broadcast to AlaramManager and shows a confirmation whose OK button
 * leaves through goToHome. A second button opens the scheduled-alarm screen for the same route and
 * stop instead.
 */
package com.syronix.fragments;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.alaram.AlaramManager;
import com.syronix.common.ConstantData;
import com.syronix.service.StopAlert;

import java.util.Calendar;

import org.json.JSONObject;

public class SetAlertFrag extends Fragment {

    private ListView lvItem;
    private Button btnSet, btnSchedualAlert, btnTimePicker;
    /**
     * Public and never assigned inside this class, so they stay empty unless set from outside;
     * both are copied into every alert this screen creates.
     */
    public String notificationRouteID = "";
    public String notificationRouteStopID = "";
    private TimeDurationArrayAdapter timeDurationArrayAdapter;
    /**
     * Labels shown in the list, index-aligned with timeArrayValue, so both arrays must keep the
     * same length and order.
     */
    private String[] timeArray = new String[]{
            "5 Min",
            "10 Min",
            "15 Min",
            "20 Min",
            "30 Min",
            "45 Min",
            "60 Min"};

    /**
     * Minutes for each label in timeArray; e.g. index 2 gives 15, which is scheduled as 15 * 60 *
     * 1000 = 900000 ms.
     */
    private Integer[] timeArrayValue = new Integer[]{
            5,
            10,
            15,
            20,
            30,
            45,
            60};
    // -1 means no preset duration is selected (a custom time is used instead)
    private int selected_position = 0;
    /**
     * Tick shown beside the custom-time button while a custom time is the active choice; it is
     * hidden when a list row is picked.
     */
    private ImageView imgTimeTrue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.set_alert_fragment, container, false);
        // Builds the minute choices "00" to "60" (61 entries) for the custom-time dialog, e.g. i =
        // 7 gives "07"; the array is shared ConstantData state and is rebuilt each time the view
        // is created.
        ConstantData.pickup_min = new String[61];
        for (int i = 0; i <= 60; i++) {
            String tmpMin;
            if (i < 10) {
                tmpMin = "0" + String.valueOf(i);
            } else {
                tmpMin = String.valueOf(i);
            }
            ConstantData.pickup_min[i] = tmpMin;
        }

        ((LandingActivity) getActivity()).app_title.setText("Stop Reminder");
        ((LandingActivity) getActivity()).imgLeftMenu.setVisibility(View.GONE);
        ((LandingActivity) getActivity()).setRightMenuClose(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHome();
            }
        });

        // The views must be looked up before the listeners below are attached, because those
        // listeners read these fields.
        findID(v);


        btnTimePicker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialogTime = new Dialog(getActivity());
                dialogTime.setContentView(R.layout.time_spinner);
                dialogTime.setTitle("Please select time");
                final Spinner spMinutes = (Spinner) dialogTime.findViewById(R.id.spMinutes);
                final Spinner spHours = (Spinner) dialogTime.findViewById(R.id.spHours);
                spMinutes.setAdapter(ConstantData.setSpinner(getActivity(), ConstantData.pickup_min));
                spHours.setAdapter(ConstantData.setSpinner(getActivity(), ConstantData.pickup_hour));
                dialogTime.show();
                Button buttonSet = (Button) dialogTime.findViewById(R.id.buttonSet);
                buttonSet.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Accepts only a nonzero duration; with both spinners at zero the dialog
                        // stays open and nothing changes. On accept the button shows
                        // "hours:minutes", which setAlaram later splits on ':', and setting
                        // selected_position to -1 then refreshing the list removes the checkbox
                        // from every preset row.
                        if (Integer.parseInt(spMinutes.getSelectedItem().toString()) > 0 || Integer.parseInt(spHours.getSelectedItem().toString()) > 0) {
                            dialogTime.dismiss();
                            btnTimePicker.setText(spHours.getSelectedItem().toString() + ":" + spMinutes.getSelectedItem().toString());
                            imgTimeTrue.setVisibility(View.VISIBLE);
                            selected_position = -1;
                            timeDurationArrayAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        // Assigned before the view is returned, so it already exists when the picker's Set
        // listener refreshes it.
        timeDurationArrayAdapter = new TimeDurationArrayAdapter();
        lvItem.setAdapter(timeDurationArrayAdapter);

        // Clears the shared snooze flag whenever this screen is opened.
        if (ConstantData.isSnooze) {
            ConstantData.isSnooze = false;
        }

        btnSet.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setAlaram();
            }
        });

        btnSchedualAlert.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setFragMent();
            }
        });
        // Starts with no preset selected and the custom tick visible, so unless the picker button
        // already carries text, setAlaram asks for a time until a row or a custom time is chosen.
        imgTimeTrue.setVisibility(View.VISIBLE);
        selected_position = -1;
        return v;
    }

    /**
     * Opens the scheduled-alarm screen for the current route and stop. It closes the end drawer,
     * makes the overlay frame visible, records ScheduleAlertFrag as the activity's current
     * fragment and adds SchedualAlarmView on top of framLay with a fade.
     */
    private void setFragMent() {
        StopAlert stopAlert = new StopAlert();
        stopAlert.setRouteID(notificationRouteID);
        stopAlert.setRouteStopID(notificationRouteStopID);
        stopAlert.setStopName("");
        stopAlert.setRouteName("");

        ((LandingActivity) getActivity()).mDrawerLayout.closeDrawer(Gravity.END);
        if (((LandingActivity) getActivity()).framLay.getVisibility() == View.GONE) {
            ((LandingActivity) getActivity()).framLay.setVisibility(View.VISIBLE);
        }
        try {
            ((LandingActivity) getActivity()).selectedFrag_2 = "" + ConstantData.selectedFrag.ScheduleAlertFrag;
            ((LandingActivity) getActivity()).fragmentManager.beginTransaction().add(R.id.framLay, new SchedualAlarmView(((LandingActivity) getActivity()), stopAlert, false), ConstantData.FRAGMENT_SCHEDUALALARM).setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
        } catch (Exception e) {
        }
    }

    /**
     * Works out the delay in milliseconds from whichever choice is active, then saves and
     * schedules the reminder. Custom text takes priority over a preset: e.g. "1:05" gives 5 *
     * 60000 + 1 * 3600000 = 3900000 ms. Text that cannot be split and parsed leaves the delay at
     * -1, which is only logged, and nothing is scheduled.
     */
    void setAlaram() {
        String customMinit = "", customHour = "";

        customMinit = btnTimePicker.getText().toString();
        if (btnTimePicker.getText().toString().equalsIgnoreCase("") && selected_position == -1) {
            ConstantData.DisplayAlert("", "Please set a reminder time", getActivity());
        } else {
            int selectedTimeInMilisec = -1;
            if (!(btnTimePicker.getText().toString().equalsIgnoreCase(""))) {
                // custom time is shown as "hours:minutes"
                try {
                    String[] tmpCustomMint = customMinit.split(":");
                    customHour = tmpCustomMint[0];
                    customMinit = tmpCustomMint[1];
                    selectedTimeInMilisec = ((Integer.parseInt(customMinit) * 60 * 1000) + (Integer.parseInt(customHour) * 60 * 60 * 1000));
                } catch (Exception ex) {
                    Log.e("convertData-->>", ex.toString());
                    selectedTimeInMilisec = -1;
                }
            } else {
                // customMinit is reused so that the confirmation time below adds preset minutes
                // the same way as custom ones; customHour stays empty in this branch.
                customMinit = "" + (timeArrayValue[selected_position]);
                selectedTimeInMilisec = (timeArrayValue[selected_position] * 60 * 1000);
            }
            if (selectedTimeInMilisec == -1) {
                Log.e("convertData-->>", "please selecte proper alert value");
            } else {
                try {
                    // This one JSON, holding the IDs, the creation time and the absolute fire
                    // time, becomes both the StopAlert saved to preferences and the broadcast
                    // extra, so the stored reminder and the fired alarm carry the same data.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(ConstantData.KEY_routeID, notificationRouteID);
                    jsonObject.put(ConstantData.KEY_routeStopID, notificationRouteStopID);
                    jsonObject.put(ConstantData.KEY_stopName, "");
                    jsonObject.put(ConstantData.KEY_routeName, "");
                    jsonObject.put(ConstantData.Key_currentMiliSec, ""
                            + System.currentTimeMillis());

                    jsonObject.put(ConstantData.Key_FireAtMilliSec,
                            System.currentTimeMillis() + selectedTimeInMilisec);
                    StopAlert stopAlert = ConstantData.getStopAlertObj(jsonObject.toString());
                    ConstantData.setAlertToPref(getActivity(),
                            stopAlert, false);

                    Intent intent = new Intent(getActivity(), AlaramManager.class);
                    intent.putExtra(ConstantData.KEY_alaramIntentKey, jsonObject.toString());
                    // The PendingIntent request code is derived from the creation-time string
                    // stored in the JSON.
                    int _id =
                            ConstantData.getNonScheduleNotificationID(jsonObject
                                    .getString(ConstantData.Key_currentMiliSec));
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            getActivity().getApplicationContext(), _id, intent, 0);
                    // RTC_WAKEUP uses wall-clock time and wakes the device when the delay elapses.
                    // The fire time is recomputed from currentTimeMillis here, so it can differ by
                    // a few milliseconds from Key_FireAtMilliSec.
                    AlarmManager alarmManager = (AlarmManager) getActivity()
                            .getSystemService(Context.ALARM_SERVICE);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                            + selectedTimeInMilisec, pendingIntent);

                    // The displayed time adds the minutes, and the hours for a custom time, to
                    // now. Calendar is lenient by default, so e.g. 14:50 plus 15 minutes rolls
                    // over to 15:05.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.MINUTE,
                            calendar.get(Calendar.MINUTE) + (Integer.parseInt(customMinit)));
                    if (!customHour.equalsIgnoreCase("")) {
                        calendar.set(Calendar.HOUR_OF_DAY,
                                calendar.get(Calendar.HOUR_OF_DAY) + (Integer.parseInt(customHour)));
                    }


                    // The confirmation appears before stop arrival times are requested; its OK
                    // button calls goToHome.
                    displayAlertWithFinish("You will be notified at " +
                            ConstantData.SelectTimeForStopAlert.format(calendar.getTime()));
                    ConstantData.getAlertStopArrivalTimes(stopAlert, getActivity(),
                            notificationRouteID, notificationRouteStopID);
                } catch (Exception ex) {
                    Log.e("exception", ex.toString());
                }

            }
        }
    }

    /**
     * Restores the activity title, marks ShowAlertFrag as the current fragment, then pops this
     * screen with the back action; the close button and the confirmation dialog both use it.
     */
    void goToHome() {
        ((LandingActivity) getActivity()).setTitle();
        ((LandingActivity) getActivity()).selectedFrag_2 = ""
                + ConstantData.selectedFrag.ShowAlertFrag;
        getActivity().onBackPressed();
    }

    void findID(View v) {
        lvItem = (ListView) v.findViewById(R.id.lvItem);
        btnSet = (Button) v.findViewById(R.id.btnSet);
        btnSchedualAlert = (Button) v
                .findViewById(R.id.btnSchedualAlert);
        imgTimeTrue = (ImageView) v.findViewById(R.id.imgTimeTrue);
        btnTimePicker = (Button) v.findViewById(R.id.btnTimePicker);
    }


    /**
     * Lists the preset durations. A row shows its checkbox only when its position equals
     * selected_position, and tapping a row makes that preset the active choice.
     */
    public class TimeDurationArrayAdapter extends BaseAdapter {
        public TimeDurationArrayAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return timeArray.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            // Row views are recycled and the holder caches the child lookups, so everything that
            // depends on the row is reset below on every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.timer_adb, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.cbTimeSelect.setVisibility((position == selected_position) ? View.VISIBLE : View.GONE);
            holder.tvTimeDuration.setText(timeArray[position]);
            // Picking a preset hides the custom tick and clears the picker text, and the empty
            // text is what makes setAlaram take the preset branch.
            holder.layBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected_position = position;
                    imgTimeTrue.setVisibility(View.GONE);
                    btnTimePicker.setText("");
                    timeDurationArrayAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private CheckBox cbTimeSelect;
            private TextView tvTimeDuration;
            private LinearLayout layBack;

            public ViewHolder(View v) {
                cbTimeSelect = (CheckBox) v.findViewById(R.id.cbTimeSelect);
                tvTimeDuration = (TextView) v.findViewById(R.id.tvTimeDuration);
                layBack = (LinearLayout) v.findViewById(R.id.layBack);
            }
        }
    }

    /**
     * Not cancelable, so the dialog can only be left through OK, which then returns to the
     * previous screen.
     */
    public void displayAlertWithFinish(String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setTitle("Reminder Set");
        builder1.setMessage(message);
        builder1.setCancelable(false);
        builder1.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        goToHome();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
}
