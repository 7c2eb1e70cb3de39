/*
 * Shows the arrival times of the routes serving a stop when an alarm opens this screen, removes
 * the fired one-off alert and offers a snooze. onCreate reads the alarm's JSON and the routes
 * array from the intent. displayDialogOfStops then resolves route and stop names, drops the
 * matching stored alert and cancels its broadcast, builds one StopAlert row per route and wires
 * the close and snooze buttons. onResume and a chain of 15-second timers refetch the times from
 * the agency's web service, replace stopAlertsData and notify the list adapter. setSnoozeData
 * stores a new alert, sets a wake-up alarm and shows a dialog whose OK closes the screen.
 */
package com.syronix.alaram;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.syronix.R;
import com.syronix.common.ConstantData;
import com.syronix.service.StopAlert;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StopStatusActivity extends Activity {
	String routeId = "";
	String stopId = "";
	String strData = "";
	/**
	 * Shared by the row builders and the adapter. The fetch callback replaces the list object, and
	 * the adapter reads this field on every call, so it always sees the newest list.
	 */
	List<StopAlert> stopAlertsData = new ArrayList<StopAlert>();
	AdpStopAlertDatas adpStopAlertDatas;
	private String routeName = "";
	private String stopName = "";
	/**
	 * The JSON of the alarm that opened the screen, holding route id, stop id and creation millis,
	 * plus a schedule flag on scheduled alerts. Both displayDialogOfStops and the snooze's
	 * identity rely on it.
	 */
	private JSONObject jsonObjWhichISetToAlaram;
	/** This screen's own refresh timer; ConstantData's may be another instance's by now. */
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stop_status);
		adpStopAlertDatas = new AdpStopAlertDatas();
		// The refresh timer starts before the intent is read. finishActivity() and onDestroy()
		// cancel it.
		set15SecTimer();
		Intent _intent = getIntent();
		if (_intent != null) {
			strData = _intent.getStringExtra(ConstantData.KEY_alaramIntentKey);
			String strObjWhichISetToAlaram = _intent.getStringExtra(ConstantData.KEY_alaramIntentKeyOfJSON);
			Log.d("strObjWhichAlaram ", strObjWhichISetToAlaram);
			stopId = _intent.getStringExtra(ConstantData.KEY_routeStopID);
			if (strData != null) {
				// A parse failure in either extra, or in the work inside displayDialogOfStops that
				// is not caught there, ends in a dialog that closes the screen.
				try {
					jsonObjWhichISetToAlaram = new JSONObject(strObjWhichISetToAlaram);
					displayDialogOfStops(new JSONArray(strData));
				} catch (Exception e) {
					displayAlertWithFinish("There is no value for jsonObj");
				}
			}
		}
	}

	private void displayDialogOfStops(JSONArray stopAlertJson) {
		JSONArray busStopData = stopAlertJson;
		{
			try {
				// If either key is missing, the catch leaves that id as it was, so stopId keeps
				// the intent extra from onCreate.
				routeId = jsonObjWhichISetToAlaram.getString(ConstantData.KEY_routeID);
				stopId = jsonObjWhichISetToAlaram.getString(ConstantData.KEY_routeStopID);
			} catch (Exception e) {
			}
			// Finds stored alerts whose creation millis equal the fired alarm's. Only alerts
			// without the schedule key are removed and have their alarm cancelled; scheduled ones
			// keep recurring.
			for (int i = 0; i < ConstantData.getAlertFromPref(StopStatusActivity.this).size(); i++) {
				try {
					if (ConstantData.getAlertFromPref(StopStatusActivity.this).get(i).getCurrentMiliSec().equalsIgnoreCase
							(jsonObjWhichISetToAlaram.getString(ConstantData.Key_currentMiliSec)) && !jsonObjWhichISetToAlaram.has(ConstantData.Key_isSchedual)) {
						ConstantData.removeAlertToPrefSchedule(StopStatusActivity.this, i);
						AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
						Intent myIntent = new Intent(StopStatusActivity.this, AlaramManager.class);
						// Uses the same request code as setSnoozeData. Intent matching ignores
						// extras, so this bare intent matches the pending broadcast that was set
						// with its JSON extra and cancels it.
						PendingIntent pendingIntent = PendingIntent.getBroadcast(StopStatusActivity.this, ConstantData.getNonScheduleNotificationID(jsonObjWhichISetToAlaram.getString(ConstantData
								.Key_currentMiliSec)), myIntent, 0);
						if (alarmManager != null) {
							alarmManager.cancel(pendingIntent);
						}
					}
				} catch (Exception e) {
					Log.e("error-->>", e.toString());
				}
			}

			if (busStopData.length() > 0) {

				// Takes routeName from the first route whose RouteId equals routeId ignoring case,
				// and stopName from that route's first stop with a matching RouteStopId. Both stay
				// empty when nothing matches.
				for (int i = 0; i < busStopData.length(); i++) {
					JSONObject busRoughtDic = null;

					try {
						busRoughtDic = busStopData.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// When getJSONObject failed, busRoughtDic is null, and the resulting exception
					// is swallowed here, skipping that entry.
					try {
						if (busRoughtDic.getString("RouteId").equalsIgnoreCase(routeId)) {
							routeName = busRoughtDic.getString("Description");
							JSONArray stopsArray = busRoughtDic.getJSONArray("Stops");
							for (int j = 0; j < stopsArray.length(); j++) {
								JSONObject tmpObj = stopsArray.getJSONObject(j);
								if (tmpObj.getString("RouteStopId").equalsIgnoreCase(stopId)) {
									stopName = tmpObj.getString("Description");
									break;
								}
							}
							break;
						}
					} catch (Exception e) {
					}
				}
			}

			ListView lvStops = (ListView) findViewById(R.id.lvStops);
			TextView tvReminderFor = (TextView) findViewById(R.id.tvReminderFor);
			ImageView imgClose = (ImageView) findViewById(R.id.imgClose);
			TextView tvNotData = (TextView) findViewById(R.id.tvNotData);
			final Button btnSnooze = (Button) findViewById(R.id.btnSnooze);
			final EditText etCustomTimeForSnooze = (EditText) findViewById(R.id.etCustomTimeForSnooze);

			btnSnooze.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty field means a 5 minute snooze. A value that is no whole number of
					// minutes is refused with a message.
					if (!etCustomTimeForSnooze.getText().toString().equalsIgnoreCase("")) {
						try {
							setSnoozeData(Integer.parseInt(etCustomTimeForSnooze.getText().toString()));
						} catch (NumberFormatException e) {
							ConstantData.DisplayAlert("", "Please enter the snooze minutes as a whole number", StopStatusActivity.this);
						}
					} else {
						setSnoozeData(5);
					}
				}
			});

			String reminderFor = "";
			try {
				if (busStopData.length() > 0) {

					for (int i = 0; i < busStopData.length(); i++) {
						// csvStatus is not reset per stop. After the last stop, the row's time
						// holds every stop's times, e.g. stop A "5 min", "12 min" and stop B "3
						// min" give "5 min, 12 min, 3 min".
						String csvStatus = "";
						StopAlert sa = new StopAlert();
						JSONObject busRoughtDic = busStopData.getJSONObject(i);
						sa.setColor(busRoughtDic.getString("Color"));
						sa.setRouteName(busRoughtDic.getString("Description"));
						if (busRoughtDic.getJSONArray("Stops").length() > 0) {
							JSONArray stopArray = busRoughtDic.getJSONArray("Stops");
							for (int j = 0; j < stopArray.length(); j++) {
								JSONArray Times = stopArray.getJSONObject(j).getJSONArray("Times");
								// Only the first route sets the heading, from its first stop, e.g.
								// "Reminder for Main St".
								if (i == 0) {
									reminderFor = "Reminder for " + busRoughtDic.getJSONArray("Stops").getJSONObject(0).getString("Description");
								}
								for (int k = 0; k < Times.length(); k++) {
									JSONObject timeDic = Times.getJSONObject(k);
									// Prefers the server's Text. When that is empty, it formats
									// the raw Time field instead.
									String timeStr = ConstantData.Removenullfromstring(timeDic.getString("Text"));
									if (timeStr.length() > 0) {
										csvStatus = csvStatus + (csvStatus.length() > 0 ? ", " : "") + timeStr;
									} else {
										csvStatus = csvStatus + (csvStatus.length() > 0 ? ", " : "") + ConstantData.getDateFromJsonForNotification(timeDic.getString("Time"));
									}
								}
								sa.setRouteTime(csvStatus);
							}
						}
						// Exactly one row per route, even for a route with no stops.
						stopAlertsData.add(sa);
					}
				}
			} catch (Exception e) {

			}
			if (reminderFor.equalsIgnoreCase("")) {
				reminderFor = "Reminder for stop";
			}
			tvReminderFor.setText(reminderFor);
			lvStops.setAdapter(adpStopAlertDatas);
			imgClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finishActivity();
				}
			});
			// Shows the empty-state text in place of the list when no route produced a row.
			if (stopAlertsData.isEmpty()) {
				tvNotData.setVisibility(View.VISIBLE);
				lvStops.setVisibility(View.GONE);
			} else {
				tvNotData.setVisibility(View.GONE);
				lvStops.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The dialog cannot be dismissed with Back or an outside tap, so OK is the only way out, and
	 * it closes the screen.
	 */
	public void displayAlertWithFinish(String message) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setTitle("Alert....!!!");
		builder1.setMessage(message);
		builder1.setCancelable(false);
		builder1.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				finishActivity();
			}
		});
		builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				finishActivity();
			}
		});
		AlertDialog alert11 = builder1.create();
		alert11.show();
	}

	/**
	 * Stops this screen's countdown first. Otherwise onFinish would keep refetching and
	 * rescheduling itself after the activity is gone.
	 */
	private void finishActivity() {
		countDownTimer.cancel();
		finish();
	}

	@Override
	protected void onDestroy() {
		// Left by Back or by the system: the countdown stops with the screen.
		countDownTimer.cancel();
		super.onDestroy();
	}

	private void setSnoozeData(int minute) {
		// Converts minutes to milliseconds, e.g. 5 becomes 300000.
		int selectedTimeInMilisec = minute * 60 * 1000;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(ConstantData.KEY_routeID, routeId);
			jsonObject.put(ConstantData.KEY_routeStopID, stopId);
			jsonObject.put(ConstantData.KEY_stopName, stopName);
			jsonObject.put(ConstantData.KEY_routeName, routeName);
			// The snooze's creation time becomes its identity. A later firing matches it through
			// Key_currentMiliSec in displayDialogOfStops.
			jsonObject.put(ConstantData.Key_currentMiliSec, "" + System.currentTimeMillis());
			jsonObject.put(ConstantData.Key_FireAtMilliSec, System.currentTimeMillis() + selectedTimeInMilisec);
			ConstantData.setAlertToPref(StopStatusActivity.this, ConstantData.getStopAlertObj(jsonObject.toString()), false);
			Intent intent = new Intent(StopStatusActivity.this, AlaramManager.class);
			intent.putExtra(ConstantData.KEY_alaramIntentKey, jsonObject.toString());
			// The request code comes from the snooze's creation time, as for every one-off alert,
			// so a new snooze does not replace an earlier pending one and deleting it cancels it.
			int _id = ConstantData.getNonScheduleNotificationID(jsonObject.getString(ConstantData.Key_currentMiliSec));
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(), _id, intent, 0);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// The alarm fires at wall-clock time and wakes the device.
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (selectedTimeInMilisec), pendingIntent);
			// Only the confirmation text uses this. A lenient Calendar rolls minutes over the
			// hour, e.g. 10:58 plus 5 shows 11:03.
			Calendar cali = Calendar.getInstance();
			cali.set(Calendar.MINUTE, cali.get(Calendar.MINUTE) + minute);
			displayAlertWithFinish("Thanks, you will be reminded about this Stop's arrival times at " + ConstantData.SelectTimeForStopAlert.format
					(cali.getTime()));
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches on every resume, so fresh times arrive without waiting for the first 15-second
		// tick. stopId is the value left by onCreate.
		getAlertStopArrivalTimes(StopStatusActivity.this, stopId);
	}

	public void getAlertStopArrivalTimes(final Context context, String routeStopId) {
		// The agency's web address is normalised to a full http URL, and the single stop id goes
		// in routeStopIds together with the API key.
		String urlstr = ConstantData.GetUrlWithWWWAndHttp(ConstantData.getSelectedAgency(context).getWebAddress());
		String finalUrl = String.format("%s/Services/jsonprelay.svc/GetAlertStopArrivalTimes?routeStopIds=%s&ApiKey=%s", urlstr,
				routeStopId, ConstantData.getApiKey(context));

		AQuery aq = new AQuery(context);
		aq.ajax(finalUrl, JSONArray.class, new AjaxCallback<JSONArray>() {

			@Override
			public void callback(String url, JSONArray json, AjaxStatus status) {
				super.callback(url, json, status);

				// A null result, e.g. on a network or parse failure, leaves the current rows as
				// they are and only logs.
				if (json != null) {
					try {
						// The list is replaced before parsing. If parsing fails partway, the rows
						// built so far are what is shown.
						stopAlertsData = new ArrayList<StopAlert>();
						JSONArray busStopData = json;

						try {

							if (busStopData.length() > 0) {

								for (int i = 0; i < busStopData.length(); i++) {
									String csvStatus = "";
									StopAlert sa = new StopAlert();
									JSONObject busRoughtDic = busStopData.getJSONObject(i);
									sa.setColor(busRoughtDic.getString("Color"));
									sa.setRouteName(busRoughtDic.getString("Description"));
									// The rows are built the same way as in displayDialogOfStops:
									// times from all stops are concatenated per route, Text first
									// and formatted Time otherwise.
									JSONArray stops = busRoughtDic.getJSONArray("Stops");
									if (stops.length() > 0) {
										JSONArray stopArray = busRoughtDic.getJSONArray("Stops");
										for (int j = 0; j < stopArray.length(); j++) {

											JSONArray Times = stopArray.getJSONObject(j).getJSONArray("Times");
											String reminderFor = "";
											if (i == 0) {
												reminderFor = "Reminder for " + busRoughtDic.getJSONArray("Stops").getJSONObject(0).getString
														("Description");
											}
											for (int k = 0; k < Times.length(); k++) {

												JSONObject timeDic = Times.getJSONObject(k);
												String timeStr = ConstantData.Removenullfromstring(timeDic.getString("Text"));
												if (timeStr.length() > 0) {
													csvStatus = csvStatus + (csvStatus.length() > 0 ? ", " : "") + timeStr;
												} else {
													csvStatus = csvStatus + (csvStatus.length() > 0 ? ", " : "") + ConstantData
															.getDateFromJsonForNotification(timeDic.getString
																	("Time"));
												}
											}
											sa.setRouteTime(csvStatus);
										}
									}

									stopAlertsData.add(sa);
								}
							}

						} catch (Exception e) {
							Log.e("error-->>", e.toString());
						}

						// Makes the adapter re-read getCount and redraw with the new list.
						adpStopAlertDatas.notifyDataSetChanged();
						findViewById(R.id.tvNotData).setVisibility(stopAlertsData.isEmpty() ? View.VISIBLE : View.GONE);
						findViewById(R.id.lvStops).setVisibility(stopAlertsData.isEmpty() ? View.GONE : View.VISIBLE);

					} catch (Exception e) {
						Log.e("background condition", "exception");
					}
				} else {
					Log.e("success", "error");
				}

			}
		});
	}

	/**
	 * Runs 15 seconds, then fetches and starts a fresh timer, so times refresh every 15 seconds
	 * until finishActivity or onDestroy cancels this screen's current one.
	 */
	private void set15SecTimer() {
		// Stores the timer both here and in ConstantData's static field. Only this instance's
		// field is used for cancelling.
		ConstantData.countDownTimer = countDownTimer = new CountDownTimer(1000 * 15, 1000) {

			public void onTick(long millisUntilFinished) {
				Log.e("seconds remaining: ", "" + millisUntilFinished / 1000);
			}

			// Each cycle makes one request and then starts the next timer, so refreshing continues
			// until cancelled.
			public void onFinish() {
				getAlertStopArrivalTimes(StopStatusActivity.this, stopId);
				set15SecTimer();
			}
		}.start();

	}

	/**
	 * Draws one row per StopAlert, reading the outer stopAlertsData directly.
	 */
	private class AdpStopAlertDatas extends BaseAdapter {

		/**
		 * These hold the views of whichever row getView is filling. findId must run for a row
		 * before fillData uses them.
		 */
		private LinearLayout layBack;
		private TextView tvRouteTitle;
		private TextView tvRouteTime;
		private ImageView imgStopAlert;

		@Override
		public int getCount() {
			return stopAlertsData.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = view;
			// Inflates only when there is no recycled row to reuse.
			if (view == null) {
				rowView = inflater.inflate(R.layout.adp_of_stopalert, viewGroup, false);
			}
			findId(rowView);
			fillData(position);

			return rowView;
		}

		private void fillData(int i) {
			tvRouteTitle.setText(stopAlertsData.get(i).getRouteName());
			// An empty time string shows a placeholder instead.
			if (stopAlertsData.get(i).getRouteTime().equalsIgnoreCase("")) {
				tvRouteTime.setText("No info for stop");
			} else {
				tvRouteTime.setText(stopAlertsData.get(i).getRouteTime());
			}
			// Tints the icon with the route's colour. Color.parseColor accepts "#RRGGBB",
			// "#AARRGGBB" or colour names and throws otherwise.
			imgStopAlert.setColorFilter(Color.parseColor(stopAlertsData.get(i).getColor()));
			// Alternates the row background: even positions white, odd positions light grey.
			if (i % 2 == 0) {
				layBack.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				layBack.setBackgroundColor(Color.parseColor("#f2f2f2"));
			}

		}

		private void findId(View rowView) {
			tvRouteTitle = (TextView) rowView.findViewById(R.id.tvRouteTitle);
			layBack = (LinearLayout) rowView.findViewById(R.id.layBack);
			tvRouteTime = (TextView) rowView.findViewById(R.id.tvRouteTime);
			imgStopAlert = (ImageView) rowView.findViewById(R.id.imgStopAlert);
		}
	}
}
