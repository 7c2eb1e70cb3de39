/*
 * Lets the user pick a time of day and one or more weekdays for a stop alert, then sets a weekly
 * repeating alarm for each chosen day and stores the alert. The fragment gets its alert either
 * from the four-argument constructor or, after the system recreates it, from the JSON in its
 * arguments. onCreateView restores the route IDs and, in edit mode, the checked days and the saved
 * time. The shared calendar field carries the chosen time from the picker dialog to the done
 * button and then into forday, which works out each day's first firing. When editing, the done
 * handler cancels the old alarms before setting new ones, and both steps build request codes the
 * same way, from the alert's currentMiliSec and the weekday.
 */
package com.syronix.fragments;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.alaram.AlaramManager;
import com.syronix.common.ConstantData;
import com.syronix.common.DayObject;
import com.syronix.service.StopAlert;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchedualAlarmView extends Fragment {
    private Button btnTimePicker;
    /**
     * Holds the chosen alarm time. Only hour and minute are set on purpose; the date, seconds and
     * milliseconds come from the moment setCalendar last ran.
     */
    Calendar calendar;
    public String notificationRouteID = "", notificationRouteStopID = "";
    private ListView lvday;
    /**
     * Filled with seven entries in Sunday-to-Saturday order by onCreateView. The edit restore
     * depends on index 0 being Sunday through index 6 being Saturday.
     */
    private List<DayObject> dayList = new ArrayList<>();
    private boolean isEdit = false;
    private TimeDurationArrayAdapter timeDurationArrayAdapter;
    private String[] timeArray = {"5 Min", "10 Min", "15 Min", "20 Min", "30 Min", "45 Min", "60 Min"};
    /**
     * Collects the Calendar day constants of the checked days (Sunday is 1 through Saturday is 7)
     * and is stored under Key_SchedualDays.
     */
    private JSONArray days = new JSONArray();
    /**
     * Index into timeArray of the only row whose checkbox is shown; -1 matches no row, so every
     * checkbox is hidden.
     */
    private int selected_position = 0;
    private StopAlert schedualAlarm;
    private LandingActivity landingActivity;

    /**
     * Leaves every field at its default. onCreateView then reads the alert, the mode and the IDs
     * back from the arguments.
     */
    public SchedualAlarmView() {
    }

    public SchedualAlarmView(LandingActivity landingActivity, StopAlert schedualAlarm, boolean isEdits) {
        this.schedualAlarm = schedualAlarm;
        this.landingActivity = landingActivity;
        this.isEdit = isEdits;
        // The route and stop reach this screen only inside the alert it is given.
        this.notificationRouteID = schedualAlarm.getRouteID();
        this.notificationRouteStopID = schedualAlarm.getRouteStopID();
        // Starts at midnight today with the current seconds kept; onCreateView later replaces it
        // with the current hour and minute.
        setCalendar(0, 0);
        // The alert and mode are kept as arguments too, for the screen that the system recreates
        // through the no-arg constructor.
        Bundle arguments = new Bundle();
        arguments.putString(ConstantData.KEY_alaramIntentKey, new Gson().toJson(schedualAlarm));
        arguments.putBoolean("isEdit", isEdits);
        setArguments(arguments);
    }

    /**
     * Formats a duration as hours and leftover minutes. For example, 5,400,000 ms gives 1 hour and
     * 90 − 60 = 30 minutes, so "01:30". Hours are not wrapped at 24, so 90,000,000 ms gives
     * "25:00".
     */
    public static String getTime(long milliSeconds) {
        String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toHours(milliSeconds), TimeUnit.MILLISECONDS.toMinutes(milliSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds)));
        return hms;
    }

    /**
     * Replaces the calendar with a fresh instance for today and overwrites only minute and hour.
     * The previous date is not kept.
     */
    public void setCalendar(int hh, int mm) {
        calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, mm);
        calendar.set(Calendar.HOUR_OF_DAY, hh);
    }

    /**
     * Builds the seven day rows, sets the button text and calendar to now, and in edit mode
     * overwrites both from the stored alert. It then wires the close menu, the time picker dialog
     * and the done button.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.day_dialogbox, container, false);
        // The field is null only when the no-arg constructor was used. The four-argument
        // constructor's values are used as they are and the arguments are not read.
        if (schedualAlarm == null && getArguments() != null) {
            schedualAlarm = new Gson().fromJson(getArguments().getString(ConstantData.KEY_alaramIntentKey), StopAlert.class);
            isEdit = getArguments().getBoolean("isEdit");
            notificationRouteID = schedualAlarm.getRouteID();
            notificationRouteStopID = schedualAlarm.getRouteStopID();
        }
        // Rebinds to the current host activity, because after recreation the no-arg constructor
        // left this field null.
        landingActivity = (LandingActivity) getActivity();

        ((LandingActivity) getActivity()).imgRightMenu.setVisibility(View.VISIBLE);

        findID(view);
        DayAdapter dayAdapter = new DayAdapter();
        lvday.setAdapter(dayAdapter);
        // Default shown before any pick: the current time, formatted the same way as every later
        // update.
        btnTimePicker.setText(ConstantData.SelectTimeForStopAlert.format(Calendar.getInstance().getTime()));
        setCalendar(Calendar.getInstance().getTime().getHours(), Calendar.getInstance().getTime().getMinutes());

        dayList.add(new DayObject("Sunday", false));
        dayList.add(new DayObject("Monday", false));
        dayList.add(new DayObject("Tuesday", false));
        dayList.add(new DayObject("Wednesday", false));
        dayList.add(new DayObject("Thursday", false));
        dayList.add(new DayObject("Friday", false));
        dayList.add(new DayObject("Saturday", false));
        // Stored weekdays arrive as numbers "1" to "7" in Calendar order, so "1" is mapped to
        // Sunday and "7" to Saturday before comparing with the row names. Any value outside that
        // range stays as it is and matches no row.
        if (isEdit) {
            for (int i = 0; i < dayList.size(); i++) {
                for (int j = 0; j < schedualAlarm.getWeeklySchedualAlertDays().size(); j++) {
                    String dayName = schedualAlarm.getWeeklySchedualAlertDays().get(j).toString();
                    if (dayName.equalsIgnoreCase("1")) {
                        dayName = "Sunday";
                    } else if (dayName.equalsIgnoreCase("2")) {
                        dayName = "Monday";
                    } else if (dayName.equalsIgnoreCase("3")) {
                        dayName = "Tuesday";
                    } else if (dayName.equalsIgnoreCase("4")) {
                        dayName = "Wednesday";
                    } else if (dayName.equalsIgnoreCase("5")) {
                        dayName = "Thursday";
                    } else if (dayName.equalsIgnoreCase("6")) {
                        dayName = "Friday";
                    } else if (dayName.equalsIgnoreCase("7")) {
                        dayName = "Saturday";
                    }
                    // On a match, the row at index i is replaced with a checked DayObject of the
                    // same name, and the inner loop stops because that row is already settled.
                    if (dayList.get(i).getDay().equalsIgnoreCase(dayName)) {
                        DayObject dayObject = null;
                        if (i == 0) {
                            dayObject = new DayObject("Sunday", true);
                        } else if (i == 1) {
                            dayObject = new DayObject("Monday", true);
                        } else if (i == 2) {
                            dayObject = new DayObject("Tuesday", true);
                        } else if (i == 3) {
                            dayObject = new DayObject("Wednesday", true);
                        } else if (i == 4) {
                            dayObject = new DayObject("Thursday", true);
                        } else if (i == 5) {
                            dayObject = new DayObject("Friday", true);
                        } else if (i == 6) {
                            dayObject = new DayObject("Saturday", true);
                        }
                        dayList.set(i, dayObject);
                        break;
                    }
                }
            }

            // The stored firing time in milliseconds goes through the display formatter first. The
            // hour and minute are then parsed back out of that text, so the calendar matches what
            // the button shows.
            long currentMil = (long) schedualAlarm.getFireatmilisecondofday();
            btnTimePicker.setText(ConstantData.SelectTimeForStopAlert.format(currentMil));
            // The parse expects the formatted text to be hours:minutes, then a space, then AM or
            // PM. Index 0 holds "hh:mm" and index 1 holds the marker.
            String[] getselectedTime = btnTimePicker.getText().toString().split(" ");
            String[] getSelectedHoursAndTime = getselectedTime[0].split(":");
            int selectedHours = Integer.parseInt(getSelectedHoursAndTime[0]);
            // Convert the 12-hour clock text back to 24-hour
            if (getselectedTime[1].equalsIgnoreCase("PM")) {
                if (selectedHours != 12) {
                    selectedHours += 12;
                }
            } else if (selectedHours == 12) {
                selectedHours = 0;
            }
            setCalendar(selectedHours, Integer.parseInt(getSelectedHoursAndTime[1]));
        }

        ((LandingActivity) getActivity()).setRightMenuClose(new OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoBack();
            }
        });

        btnTimePicker.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 60 entries, "00" through "59". Index i holds value i, so the current minute can
                // be selected by index directly.
                ConstantData.pickup_min = new String[60];
                for (int i = 0; i < 60; i++) {
                    String tmpMin;
                    if (i < 10) {
                        tmpMin = "0" + String.valueOf(i);
                    } else {
                        tmpMin = String.valueOf(i);
                    }
                    ConstantData.pickup_min[i] = tmpMin;
                }
                // The dialog opens on the current time, not on the time already chosen. Index
                // selection works because each minute entry's index equals its value.
                final Dialog dialogTime = new Dialog(landingActivity);
                dialogTime.setContentView(R.layout.time_spinner);
                dialogTime.setTitle("Please select time");
                final Spinner spMinutes = (Spinner) dialogTime.findViewById(R.id.spMinutes);
                final Spinner spHours = (Spinner) dialogTime.findViewById(R.id.spHours);
                spMinutes.setAdapter(ConstantData.setSpinner(landingActivity, ConstantData.pickup_min));
                spHours.setAdapter(ConstantData.setSpinner(landingActivity, ConstantData.pickup_hour));
                int tmpMinute = Calendar.getInstance().get(Calendar.MINUTE);
                int tmpHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                spMinutes.setSelection(tmpMinute);
                spHours.setSelection(tmpHour);
                dialogTime.show();
                Button buttonSet = (Button) dialogTime.findViewById(R.id.buttonSet);
                buttonSet.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The pick is accepted only if the hour or the minute is above zero.
                        // Choosing 00:00 leaves the dialog open and the calendar unchanged.
                        if (Integer.parseInt(spMinutes.getSelectedItem().toString()) > 0 || Integer.parseInt(spHours.getSelectedItem().toString()) > 0) {
                            dialogTime.dismiss();
                            try {
                                setCalendar(Integer.parseInt(spHours.getSelectedItem().toString()), Integer.parseInt(spMinutes.getSelectedItem().toString()));
                                btnTimePicker.setText(ConstantData.SelectTimeForStopAlert.format(calendar.getTime()));
                                // Clears the duration row highlight so that no timeArray row shows
                                // its checkbox after a clock time is picked.
                                selected_position = -1;
                                timeDurationArrayAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Log.e("Error-->>", e.toString());
                            }
                        }
                    }
                });
            }
        });
        // This adapter is created here, after the picker listener that refreshes it. The listener
        // runs only on a later click, so by then the field is set.
        timeDurationArrayAdapter = new TimeDurationArrayAdapter();
        Button btn_done = (Button) view.findViewById(R.id.btn_done);
        if (isEdit) {
            btn_done.setText("Edit Alarm");
        }
        btn_done.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Two checks run before anything is scheduled: the time text must not be empty,
                // and at least one day must be checked. Each failure shows its own alert and
                // schedules nothing.
                if (!btnTimePicker.getText().toString().equalsIgnoreCase("")) {
                    boolean isDaySelectedOrNot = false;
                    for (int i = 0; i < dayList.size(); i++) {
                        if (dayList.get(i).isCheck()) {
                            isDaySelectedOrNot = true;
                            break;
                        }
                    }

                    if (!isDaySelectedOrNot) {
                        ConstantData.DisplayAlert("", "Please select at least a day for schedule reminder", landingActivity);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(ConstantData.KEY_routeID, notificationRouteID);
                            jsonObject.put(ConstantData.KEY_routeStopID, notificationRouteStopID);
                            jsonObject.put(ConstantData.KEY_stopName, "");
                            jsonObject.put(ConstantData.KEY_routeName, "");
                            // When editing, the old currentMiliSec is kept, so the new alarms
                            // reuse the old request codes and the saved alert keeps its identity.
                            // A new alert uses the current time instead. Both are stored as
                            // strings.
                            jsonObject.put(ConstantData.Key_currentMiliSec, isEdit ? ("" + schedualAlarm.getCurrentMiliSec()) : ("" + System.currentTimeMillis()));
                            // This is today's date at the chosen time. The per-day first firing is
                            // worked out separately in forday.
                            jsonObject.put(ConstantData.Key_FireAtMilliSec, calendar.getTimeInMillis());
                            jsonObject.put(ConstantData.Key_isSchedual, true);

                            // When editing, every day of the stored alert is cancelled first, its
                            // PendingIntent included, so each alarm set below carries the edited
                            // alert. The old request codes are rebuilt from the stored alert's
                            // currentMiliSec, which Key_currentMiliSec keeps on edit. PendingIntent
                            // matching ignores extras, so an intent without the JSON finds them.
                            if (isEdit) {
                                // Cancel Already Set Alarms Here
                                AlarmManager alarmManager = (AlarmManager) landingActivity.getSystemService(Context.ALARM_SERVICE);
                                // The AlarmManager null check guards only the alarm cancel. The
                                // PendingIntent itself is cancelled either way.
                                for (int week : schedualAlarm.getWeeklySchedualAlertDays()) {
                                    Intent myIntent = new Intent(landingActivity, AlaramManager.class);
                                    PendingIntent RemoveAlreadySetAlarm = PendingIntent.getBroadcast(landingActivity, ConstantData.getScheduleNotificationID(schedualAlarm.getCurrentMiliSec(), week), myIntent, 0);
                                    if (alarmManager != null) {
                                        alarmManager.cancel(RemoveAlreadySetAlarm);
                                    }
                                    RemoveAlreadySetAlarm.cancel();
                                }
                            }
                            // Each checked row is turned into its Calendar constant, added to days
                            // and scheduled. forday copies jsonObject.toString() at the time of
                            // the call, so each alarm's extra holds only the fields put before
                            // this loop.
                            for (DayObject dayObject : dayList) {
                                if (dayObject.isCheck()) {
                                    if (dayObject.getDay().equalsIgnoreCase("Sunday")) {
                                        days.put(Calendar.SUNDAY);
                                        forday(Calendar.SUNDAY, jsonObject);
                                    } else if (dayObject.getDay().equalsIgnoreCase("Monday")) {
                                        days.put(Calendar.MONDAY);
                                        forday(Calendar.MONDAY, jsonObject);
                                    } else if (dayObject.getDay().equalsIgnoreCase("Tuesday")) {
                                        days.put(Calendar.TUESDAY);
                                        forday(Calendar.TUESDAY, jsonObject);
                                    } else if (dayObject.getDay().equalsIgnoreCase("Wednesday")) {
                                        days.put(Calendar.WEDNESDAY);
                                        forday(Calendar.WEDNESDAY, jsonObject);
                                    } else if (dayObject.getDay().equalsIgnoreCase("Thursday")) {
                                        days.put(Calendar.THURSDAY);
                                        forday(Calendar.THURSDAY, jsonObject);
                                    } else if (dayObject.getDay().equalsIgnoreCase("Friday")) {
                                        days.put(Calendar.FRIDAY);
                                        forday(Calendar.FRIDAY, jsonObject);
                                    } else if (dayObject.getDay().equalsIgnoreCase("Saturday")) {
                                        days.put(Calendar.SATURDAY);
                                        forday(Calendar.SATURDAY, jsonObject);
                                    }
                                }
                            }
                            // The days array is attached only after all alarms are set. The saved
                            // StopAlert is then built from this full JSON.
                            jsonObject.put(ConstantData.Key_SchedualDays, days);
                            StopAlert stopAlert = ConstantData.getStopAlertObj(jsonObject.toString());
                            // Passes isEdit along, so the preference store gets the edit flag
                            // together with the rebuilt alert.
                            ConstantData.setAlertToPref(landingActivity, stopAlert, isEdit);
                            // Joins the checked day names in list order. For example, Monday and
                            // Friday give "Monday, Friday".
                            String selectedDayComaSep = "";
                            for (DayObject dayObject : dayList) {
                                if (dayObject.isCheck()) {
                                    if (selectedDayComaSep.equalsIgnoreCase("")) {
                                        selectedDayComaSep = dayObject.getDay();
                                    } else {
                                        selectedDayComaSep = selectedDayComaSep + ", " + dayObject.getDay();
                                    }
                                }
                            }
                            // The dialog's OK button goes back, so this is the last visible step.
                            // The arrival-time lookup below still runs right after the dialog is
                            // shown.
                            displayAlertWithFinish("You will be notified on " + selectedDayComaSep + " at " + ConstantData.SelectTimeForStopAlert.format(calendar.getTime()));
                            ConstantData.getAlertStopArrivalTimes(stopAlert, getActivity(), notificationRouteID, notificationRouteStopID);
                        } catch (Exception e) {
                            Log.e("exception", e.toString());
                        }

                    }
                } else {
                    ConstantData.DisplayAlert("", "Please set a reminder time", landingActivity);
                }
            }
        });
        return view;
    }

    private void gotoBack() {
        landingActivity.onBackPressed();
    }

    private void findID(View view) {
        lvday = (ListView) view.findViewById(R.id.day_list);
        btnTimePicker = (Button) view.findViewById(R.id.btnTimePicker);
    }

    /**
     * Sets one weekly repeating alarm for one weekday at the calendar's hour and minute. The JSON
     * is carried as a string extra, and the request code comes from Key_currentMiliSec and the
     * weekday.
     */
    public void forday(int week, JSONObject jsonObject) {
        long curremtMil = System.currentTimeMillis();
        // Works on a copy, so the shared calendar stays on today's date for the next weekday and
        // for the confirmation text.
        Calendar mCalendar = (Calendar) calendar.clone();
        mCalendar.set(Calendar.DAY_OF_WEEK, week);
        // Setting DAY_OF_WEEK moves within the calendar's current week, which can land in the
        // past. For example, choosing Monday at 08:00 on a Wednesday gives this week's Monday,
        // which is earlier than now, so 7 days are added to reach next Monday. A time equal to now
        // is also pushed a week ahead.
        if (mCalendar.getTimeInMillis() <= curremtMil) {
            mCalendar.add(Calendar.DATE, 7);
        }
        Intent intent = new Intent(landingActivity, AlaramManager.class);
        intent.putExtra(ConstantData.KEY_alaramIntentKey, jsonObject.toString());
        // If the key is missing or the ID helper throws, the exception is swallowed and request
        // code 0 is used.
        int notificationId = 0;
        try {
            notificationId = ConstantData.getScheduleNotificationID(jsonObject.getString(ConstantData.Key_currentMiliSec), week);
            Log.e("NotificationId-->>", "" + notificationId);
        } catch (Exception ee) {
        }

        // This uses the application context, while the edit cancel uses the activity. Matching
        // compares the package rather than the context, so the cancel still finds these alarms.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(landingActivity.getApplicationContext(), notificationId, intent, 0);
        AlarmManager alarmManager = (AlarmManager) landingActivity.getSystemService(Context.ALARM_SERVICE);
        Log.e("date-->>", ConstantData.dateFormat.format(mCalendar.getTime()));
        // Repeats every 7 × INTERVAL_DAY milliseconds from the first firing, so the alarm comes
        // back on the same weekday.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
    }

    /**
     * Shows the seven entries of timeArray as rows. Only the row at selected_position has its
     * checkbox visible.
     */
    public class TimeDurationArrayAdapter extends BaseAdapter {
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
            ViewHolder holder;
            LayoutInflater inflater = (LayoutInflater) landingActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recycled rows keep their ViewHolder in the tag, so the view lookups happen once per
            // inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.timer_adb, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.cbTimeSelect.setVisibility((position == selected_position) ? (View.VISIBLE) : (View.GONE));
            holder.tvTimeDuration.setText(timeArray[position]);
            return convertView;
        }

        private class ViewHolder {
            private LinearLayout layBack;
            private CheckBox cbTimeSelect;
            private TextView tvTimeDuration;

            public ViewHolder(View v) {
                cbTimeSelect = (CheckBox) v.findViewById(R.id.cbTimeSelect);
                tvTimeDuration = (TextView) v.findViewById(R.id.tvTimeDuration);
                layBack = (LinearLayout) v.findViewById(R.id.layBack);
            }
        }
    }

    /**
     * Shows dayList as tappable rows. Tapping either the row or its checkbox flips the day's check
     * state and redraws the list.
     */
    public class DayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dayList.size();
        }

        @Override
        public Object getItem(int i) {

            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and any recycled view is ignored. Each row
            // therefore gets fresh listeners bound to its own index i.
            View view1 = ((LayoutInflater) landingActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.daycheck, null, false);
            LinearLayout laybake = (LinearLayout) view1.findViewById(R.id.laybake);
            TextView textday = (TextView) view1.findViewById(R.id.textday);
            textday.setText(dayList.get(i).getDay());
            CheckBox checkbox = (CheckBox) view1.findViewById(R.id.cbTimeSelect);
            // The checkbox is shown only for checked days, so a visible checkbox is what marks a
            // selected day.
            checkbox.setVisibility(dayList.get(i).isCheck() ? View.VISIBLE : View.GONE);
            laybake.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    DayObject dayObject = dayList.get(i);
                    // The row and the checkbox share the same toggle, so tapping twice on either
                    // one returns the day to its earlier state.
                    dayObject.setCheck(!dayObject.isCheck());
                    dayList.set(i, dayObject);
                    notifyDataSetChanged();
                }
            });

            checkbox.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    DayObject dayObject = dayList.get(i);
                    dayObject.setCheck(!dayObject.isCheck());
                    dayList.set(i, dayObject);
                    notifyDataSetChanged();
                }
            });

            return view1;
        }

    }

    /**
     * The dialog is not cancelable, so it closes only through OK, which also leaves this screen
     * through the activity's back handling.
     */
    public void displayAlertWithFinish(String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(landingActivity);
        builder1.setTitle("Reminder Set");
        builder1.setMessage(message);
        builder1.setCancelable(false);
        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        gotoBack();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
}
