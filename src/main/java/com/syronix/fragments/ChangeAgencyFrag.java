/*
 * Shows the list of transit agencies inside the landing activity, lets the user filter it by name,
 * and sorts it by distance from the current GPS fix. The fragment keeps no list of its own. It
 * reads and replaces agencyList (the full set) and filterAgencyList (what the adapter renders) on
 * the hosting LandingActivity. onCreateView loads the list and wires the search box, filter icon,
 * refresh, row click and back arrow, and every onResume re-sorts by distance. Picking an agency
 * stores it, builds the activity's web URL and restarts LandingActivity; the back arrow returns
 * home only once an agency is stored.
 */
package com.syronix.fragments;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.common.ConstantData;
import com.syronix.gps.GPSTracker;
import com.syronix.service.Agency;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class ChangeAgencyFrag extends Fragment {

	TextView tvSelecterdAgency;
	LinearLayout laySelectedAgency;
	ImageView imgAgencyFilter;
	ListView lvChangeAgency;
	private AdpterAgency adpterAgency;
	EditText agencyEditText;
	/**
	 * isEnterprises is copied from the static flag on LandingActivity. The adapter shows rows only
	 * while both flags are true, and row clicks act only while isChangeAgency is true.
	 */
	private boolean isEnterprises, isChangeAgency;
	GPSTracker gpsTracker;
	/**
	 * Read from the url string resource and compared against fixed values to decide whether
	 * distance sorting runs and how the selected agency's URL is built.
	 */
	private String appWebViewUrlPreFix;
	private ImageView imgRefresh;

	public ChangeAgencyFrag() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.change_agency_frag, container, false);
		// Built each time the view is created; autoSelectAgency reads its latitude and longitude
		// on every resume.
		gpsTracker = new GPSTracker(getActivity());
		appWebViewUrlPreFix = getActivity().getApplicationContext().getResources().getString(R.string.url);
		isEnterprises = LandingActivity.isEnterprises;
		findID(v);

		// Refresh asks the activity to fetch the client list again for the stored agency, hiding
		// the keyboard first.
		imgRefresh.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				ConstantData.HideKeyBoard(getActivity());
				((LandingActivity) getActivity()).GetClientList(ConstantData.getSelectedAgency(getActivity()), true);
				Log.v("refresh", "click");
			}
		});
		// The value read from the activity is replaced by true on the next line, so this view
		// always starts with rows clickable.
		isChangeAgency = ((LandingActivity) getActivity()).isChangeAgency;
		isChangeAgency = true;

		// Marks whether the in-memory list was usable, so the offline copy is parsed only when it
		// was not.
		boolean isLoadAgency = false;
		try {
			// Prefer the in-memory agency list. Only when it is null or empty is the list rebuilt
			// from the offline JSON copy, which then stands in for it. Parse errors are reported to
			// the tracker rather than thrown.
			if (((LandingActivity) getActivity()).agencyList != null && ((LandingActivity) getActivity()).agencyList
					.size() > 0) {
				isLoadAgency = true;
				((LandingActivity) getActivity()).filterAgencyList = ((LandingActivity) getActivity()).agencyList;
			}
			if (!isLoadAgency) {
				Type type = new TypeToken<List<Agency>>() {
				}.getType();
				((LandingActivity) getActivity()).filterAgencyList = new Gson()
						.fromJson(ConstantData.getOfflineAgency(getActivity()), type);
				// Gson yields null when there is no offline copy to parse, and in that case
				// agencyList is left as it was.
				if (((LandingActivity) getActivity()).filterAgencyList != null) {
					((LandingActivity) getActivity()).agencyList = ((LandingActivity) getActivity()).filterAgencyList;
				}
			}
		} catch (Exception e) {
			((LandingActivity) getActivity()).SetExceptionTracker("CA error-->>30", e.toString(), e);
		}

		((LandingActivity) getActivity()).imgLeftMenu.setImageResource(R.mipmap.back_arrow);
		((LandingActivity) getActivity()).imgRightMenu.setVisibility(View.GONE);
		((LandingActivity) getActivity()).setColorOfActionbar();
		((LandingActivity) getActivity()).app_title.setText(getString(R.string.Changetransitagency));

		// The banner above the list names the stored agency and is hidden until one has been
		// chosen.
		if (ConstantData.getSelectedAgency(getActivity()) != null) {
			laySelectedAgency.setVisibility(View.VISIBLE);
			tvSelecterdAgency.setText(ConstantData.getSelectedAgency(getActivity()).getName());
		} else {
			laySelectedAgency.setVisibility(View.GONE);
		}

		isChangeAgency = ((LandingActivity) getActivity()).isChangeAgency;
		isEnterprises = LandingActivity.isEnterprises;
		isChangeAgency = true;
		((LandingActivity) getActivity()).filterAgencyList = ((LandingActivity) getActivity()).agencyList;

		adpterAgency = new AdpterAgency();
		lvChangeAgency.setAdapter(adpterAgency);

		// Filters on every edit, so each keystroke rebuilds filterAgencyList from the full
		// agencyList rather than narrowing the previous result.
		agencytextwatcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Match is a case-insensitive substring test on the name. For example, typing
				// "bus" keeps "City Bus Lines" and drops "Metro Rail"; the result is a new list,
				// so agencyList itself is never trimmed.
				if (agencyEditText.getText().toString().length() > 0) {
					imgAgencyFilter.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
					ArrayList<Agency> filterTagsTemp = new ArrayList<Agency>();
					for (int i = 0; i < ((LandingActivity) getActivity()).agencyList.size(); i++) {
						if (((LandingActivity) getActivity()).agencyList.get(i).getName().toLowerCase()
								.contains(agencyEditText.getText().toString().toLowerCase())) {
							filterTagsTemp.add(((LandingActivity) getActivity()).agencyList.get(i));
						}
					}
					((LandingActivity) getActivity()).filterAgencyList = filterTagsTemp;
				} else if (agencyEditText.getText().toString().equalsIgnoreCase("")) {
					imgAgencyFilter.setImageResource(android.R.drawable.ic_menu_search);
					((LandingActivity) getActivity()).filterAgencyList = ((LandingActivity) getActivity()).agencyList;
				}

				// Without this the ListView would keep drawing the old rows and counts after
				// filterAgencyList was swapped.
				adpterAgency.notifyDataSetChanged();

			}
		};
		agencyEditText.addTextChangedListener(agencytextwatcher);

		imgAgencyFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In the first branch the icon re-enables searching when change mode is off. In
				// the second it clears an existing search. In the third it re-attaches the
				// watcher.
				if (isEnterprises && !isChangeAgency) {
					isChangeAgency = true;
					agencyEditText.addTextChangedListener(agencytextwatcher);
					imgAgencyFilter.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
					agencyEditText.requestFocus();
					((LandingActivity) getActivity()).filterAgencyList = ((LandingActivity) getActivity()).agencyList;
				} else if (agencyEditText.getText().length() > 0) {
					imgAgencyFilter.setImageResource(android.R.drawable.ic_menu_search);
					// The watcher is detached while the text is cleared so that setText("") does
					// not run a filter pass, then attached again for the next search. The full
					// list is restored by hand, and the adapter told.
					agencyEditText.removeTextChangedListener(agencytextwatcher);
					agencyEditText.setText("");
					agencyEditText.addTextChangedListener(agencytextwatcher);
					ConstantData.HideKeyBoard(getActivity());
					((LandingActivity) getActivity()).filterAgencyList = ((LandingActivity) getActivity()).agencyList;
					adpterAgency.notifyDataSetChanged();
				} else if (isEnterprises && isChangeAgency) {
					agencyEditText.addTextChangedListener(agencytextwatcher);
				}
				// Whatever branch ran, the icon ends up matching the text: search when empty,
				// clear when not.
				if (agencyEditText.getText().toString().equalsIgnoreCase("")) {
					imgAgencyFilter.setImageResource(android.R.drawable.ic_menu_search);
				} else {
					imgAgencyFilter.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
				}
			}
		});

		lvChangeAgency.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isChangeAgency) {
					// The size check guards against a position taken from rows drawn before the
					// filtered list shrank.
					if (((LandingActivity) getActivity()).filterAgencyList.size() > position) {
						onSelectAgancy(((LandingActivity) getActivity()).filterAgencyList.get(position));
					}
				}
			}
		});

		((LandingActivity) getActivity()).imgLeftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// While the left button shows the back arrow, leaving is blocked until an agency
				// is stored; the drawer is closed before the warning is shown.
				if (ConstantData.getSelectedAgency(getActivity()) == null) {
					((LandingActivity) getActivity()).mDrawerLayout.closeDrawer(Gravity.END);
					selectAgencyWarningDialog();
				} else {
					goToHome();
				}

			}
		});

		return v;
	}

	void findID(View v) {
		lvChangeAgency = (ListView) v.findViewById(R.id.lvChangeAgency);
		agencyEditText = (EditText) v.findViewById(R.id.agencyEditText);
		imgAgencyFilter = (ImageView) v.findViewById(R.id.imgAgencyFilter);
		tvSelecterdAgency = (TextView) v.findViewById(R.id.tvSelecterdAgency);
		laySelectedAgency = (LinearLayout) v.findViewById(R.id.laySelectedAgency);
		imgRefresh = (ImageView) v.findViewById(R.id.imgRefresh);
	}

	void goToHome() {
		// goToHome undoes what onCreateView changed on the activity's action bar. It removes the
		// fragment shown in framLay and restores the navigation icon and its original listener,
		// which onCreateView had replaced with the back handler.
		hideKeybord();
		((LandingActivity) getActivity()).initDrawer();
		((LandingActivity) getActivity()).mDrawerLayout.closeDrawer(Gravity.END);
		((LandingActivity) getActivity()).framLay.setVisibility(View.GONE);
		getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.framLay)).commit();
		((LandingActivity) getActivity()).popupPasswordAlert(ConstantData.getSelectedAgency(getActivity()));
		((LandingActivity) getActivity()).setTitle();
		((LandingActivity) getActivity()).imgLeftMenu.setImageResource(R.mipmap.navigation_icon);
		((LandingActivity) getActivity()).imgLeftMenu
				.setOnClickListener(((LandingActivity) getActivity()).leftMenuOnclick);
		((LandingActivity) getActivity()).setRightMenuQuickRide(ConstantData.getSelectedAgency(getActivity()));
	}

	void selectAgencyWarningDialog() {
		final Dialog dialog;
		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);

		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
		Button btnOkay = (Button) dialog.findViewById(R.id.btnOkay);
		LinearLayout backLay = (LinearLayout) dialog.findViewById(R.id.backLay);

		// The dialog body is the screen width less 80 pixels, so a 1080-pixel-wide display gives a
		// 1000-pixel panel.
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams params = backLay.getLayoutParams();
		params.width = width - 80;
		backLay.setLayoutParams(params);

		tvTitle.setText("Please select agency first");
		btnOkay.setText("Ok");
		btnOkay.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Only the Ok button is visible, so the warning has a single way to dismiss it.
		btnCancel.setVisibility(View.GONE);
		btnCancel.setText("Cancel");
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void hideKeybord() {
		// Hide the keyboard only if some view has focus
		View view = this.getActivity().getCurrentFocus();
		// Without a focused view there is no window token to pass to the input method manager, so
		// nothing is done.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}



	/**
	 * Renders filterAgencyList from the activity, reading it fresh on each call so that swapping
	 * the list and calling notifyDataSetChanged is enough to refresh.
	 */
	public class AdpterAgency extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero rows unless both flags are true, which leaves the list empty for non-enterprise
			// builds.
			return isEnterprises && isChangeAgency ? ((LandingActivity) getActivity()).filterAgencyList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Agency; callers index filterAgencyList themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflaterMenu = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ViewHolder viewHolder;
			// Rows are recycled, and the holder saves a findViewById pass on every bind after the
			// first.
			if (convertView == null) {
				convertView = inflaterMenu.inflate(R.layout.adp_of_topic, parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {
				if (isEnterprises && isChangeAgency) {
					String searchText = agencyEditText.getText().toString();
					String tokenName = ((LandingActivity) getActivity()).filterAgencyList.get(position).getName();
					// Highlight the typed search text inside the agency name
					tokenName = tokenName
							.replaceAll("(?i)" + Pattern.quote(searchText), "<font color=\"red\">$0</font>");
					tokenName = "<html><body>" + tokenName + "</body></html>";
					viewHolder.tvTitle.setText(Html.fromHtml(tokenName));

					if (ConstantData.getSelectedAgency(getActivity()) != null) {
						// The comparison uses the rendered plain text, so highlight tags do not
						// affect it. The row whose name equals the stored agency, ignoring case,
						// is hidden, and the other rows get normal colour and weight.
						if (viewHolder.tvTitle.getText().toString()
								.equalsIgnoreCase(ConstantData.getSelectedAgency(getActivity()).getName())) {
							viewHolder.tvTitle.setVisibility(View.GONE);
							viewHolder.tvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
							viewHolder.tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
						} else {
							viewHolder.tvTitle.setVisibility(View.VISIBLE);
							viewHolder.tvTitle.setTextColor(getResources().getColor(R.color.black));
							viewHolder.tvTitle.setTypeface(Typeface.DEFAULT);
						}
					}
				}
				// The row layout's switch is hidden in every case, since rows here are only names.
				viewHolder.checkBoxOfOnOff.setVisibility(View.GONE);
			} catch (Exception e) {
				((LandingActivity) getActivity()).SetExceptionTracker("CA error-->>363", e.toString(), e);
			}
			return convertView;
		}


	}

	/**
	 * Looks up each child view of a row once, when it is inflated; the adapter sets tvTitle and
	 * checkBoxOfOnOff from it.
	 */
	private class ViewHolder {
		private TextView tvTitle;
		private CompoundButton checkBoxOfOnOff;
		private TextView nTitle;
		private TextView nDescription;
		private TextView nTimeStamp;
		private RelativeLayout layBack;

		ViewHolder(View view) {
			tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			checkBoxOfOnOff = (CompoundButton) view.findViewById(R.id.checkBoxOfOnOff);
			nTitle = (TextView) view.findViewById(R.id.tvnTitle);
			nDescription = (TextView) view.findViewById(R.id.tvDeascription);
			nTimeStamp = (TextView) view.findViewById(R.id.tvTimeStamp);
			layBack = (RelativeLayout) view.findViewById(R.id.layBack);
		}
	}

	/**
	 * A latitude or longitude of exactly 0 is treated as having no fix, and the order is left
	 * alone.
	 */
	private void autoSelectAgency() {
		// Sort the agencies by distance from the current location
		if (gpsTracker.getLatitude() != 0 && gpsTracker.getLongitude() != 0) {

			Log.v("gpsData-->>",
					gpsTracker.getLatitude() + "--" + gpsTracker.getLongitude());
			// Distances are computed and the list sorted only for enterprise builds or when the
			// url resource equals ConstantData.RIDESYSTEMMAIN.
			if (isEnterprises || appWebViewUrlPreFix.equalsIgnoreCase(ConstantData.RIDESYSTEMMAIN)) {

				List<Agency> filterAgencyListTmp = ((LandingActivity) getActivity()).filterAgencyList;
				// The distance is stored on each Agency so the comparator can read it. An agency
				// whose coordinates fail to parse is measured from 0,0.
				for (int i = 0; i < filterAgencyListTmp.size(); i++) {
					double distBetweenAgancy = distance(gpsTracker.getLatitude(), gpsTracker.getLongitude(),
							sToD(filterAgencyListTmp.get(i).getLatitude()),
							sToD(filterAgencyListTmp.get(i).getLongitude()));
					filterAgencyListTmp.get(i).setDistanceFromMe(distBetweenAgancy);
				}

				// Ascending order puts the nearest agency first; Collections.sort reorders the
				// list in place.
				Collections.sort(filterAgencyListTmp, new Comparator<Agency>() {
					@Override
					public int compare(Agency agancy1, Agency agancy2) {
						return Double.valueOf(agancy1.getDistanceFromMe()).compareTo(agancy2.getDistanceFromMe());
					}
				});

				((LandingActivity) getActivity()).filterAgencyList = filterAgencyListTmp;
				Log.v("Sorting data", "" + filterAgencyListTmp.size());

				((LandingActivity) getActivity()).mTracker.send(
						new HitBuilders.ExceptionBuilder().setDescription("change agency sorting size:" + filterAgencyListTmp.size())
								.setFatal(false).build());

				if (((LandingActivity) getActivity()).filterAgencyList.isEmpty()) {
					((LandingActivity) getActivity()).mTracker.send(new HitBuilders.ExceptionBuilder()
							.setDescription("change agency sorting empty:15").setFatal(false).build());
				}

			}
		} else {
			((LandingActivity) getActivity()).mTracker.send(
					new HitBuilders.ExceptionBuilder().setDescription("change agency lat-lng not get:16").setFatal(false)
							.build());
		}
		// Runs on every path, so the list redraws even when no sort happened.
		adpterAgency.notifyDataSetChanged();

	}

	/**
	 * Any parse failure, including a null string, gives 0 instead of an exception.
	 */
	private double sToD(String value) {
		double retuenValue = 0;
		try {
			retuenValue = Double.parseDouble(value);
		} catch (Exception e) {

		}
		return retuenValue;
	}

	/**
	 * Uses the spherical law of cosines. The angle in degrees times 60 gives nautical miles, and
	 * times 1.1515 gives statute miles. For example, from 0,0 to 1,0 the angle is 1 degree, which
	 * gives 60 × 1.1515 ≈ 69.09 miles.
	 */
	private double distance(double fromLat, double fromLon, double toLat, double toLon) {
		double theta = fromLon - toLon;
		double dist = Math.sin(deg2rad(fromLat)) * Math.sin(deg2rad(toLat)) + Math.cos(deg2rad(fromLat)) * Math
				.cos(deg2rad(toLat)) * Math.cos(deg2rad(theta));

		// Rounding can push the cosine slightly above 1 for identical points, where acos would
		// return NaN, so it is capped at 1 (distance 0).
		dist = Math.acos(Math.min(dist, 1));
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;
		return (dist);
	}


	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}


	private double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}


	/**
	 * Does nothing when the tapped agency has the same name, ignoring case, as the stored one.
	 * Otherwise it stores the agency, clears the activity's change flag and sets up notifications,
	 * then builds finalUrl, loads it, and restarts LandingActivity.
	 */
	private void onSelectAgancy(final Agency selectedAgancy) {

		if (ConstantData.getSelectedAgency(getActivity()) == null ||
		    !selectedAgancy.getName().equalsIgnoreCase(ConstantData.getSelectedAgency(getActivity()).getName())) {

			// Stored before the URL is built because one branch below reads the agency back from
			// storage.
			ConstantData.setSelectedAgency(getActivity(), selectedAgancy);
			((LandingActivity) getActivity()).isChangeAgency = false;
			((LandingActivity) getActivity()).setupForFirebaseNotification();

			if (appWebViewUrlPreFix.equalsIgnoreCase("?enterpriseID=9")) {
				((LandingActivity) getActivity()).finalUrl = ConstantData.getSelectedAgency(getActivity())
						.getMobileUrl() + "?clientId=" + ConstantData.getSelectedAgency(getActivity()).getClientId();
			} else {
				((LandingActivity) getActivity()).finalUrl = "http://mobile.transit.example/v2/?clientID="
						+ selectedAgancy.getClientId();
			}

			// A URL lacking "http" anywhere gets an http scheme so that doLoad receives an
			// absolute address.
			if (!((LandingActivity) getActivity()).finalUrl.contains("http")) {
				((LandingActivity) getActivity()).finalUrl = "http://" + ((LandingActivity) getActivity()).finalUrl;
			}
			((LandingActivity) getActivity()).setNotificationList();
			((LandingActivity) getActivity()).doLoad(((LandingActivity) getActivity()).finalUrl);
			// The watcher is detached before the activity is finished and restarted, so no filter
			// pass runs against it during teardown.
			agencyEditText.removeTextChangedListener(agencytextwatcher);
			startActivity(new Intent(getActivity(), LandingActivity.class));
			getActivity().finish();
		}
	}

	/**
	 * Assigned in onCreateView. The filter icon, onSelectAgancy and refreshListview detach and
	 * re-attach this same instance.
	 */
	private TextWatcher agencytextwatcher;

	@Override
	public void onResume() {
		super.onResume();
		// The list is re-sorted by distance each time the fragment resumes, using the latest fix.
		autoSelectAgency();
	}

	/**
	 * Clears the search without running a filter pass, restores the full list, then re-sorts it by
	 * distance. It needs onCreateView to have run first, since it uses the views and watcher set
	 * there.
	 */
	public void refreshListview() {
		imgAgencyFilter.setImageResource(android.R.drawable.ic_menu_search);
		agencyEditText.removeTextChangedListener(agencytextwatcher);
		agencyEditText.setText("");
		((LandingActivity) getActivity()).filterAgencyList = ((LandingActivity) getActivity()).agencyList;
		agencyEditText.addTextChangedListener(agencytextwatcher);
		adpterAgency.notifyDataSetChanged();
		autoSelectAgency();
	}

}
