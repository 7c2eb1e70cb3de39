/*
 * Shows the selected agency's QuickRide site in a WebView and remembers the last trip page so an
 * unfinished trip can be reopened. Each link containing tripId= is saved whole in
 * SharedPreferences, under a key prefixed with the agency token. On the next visit the trip id is
 * read from that saved URL and its status is fetched in the background. Depending on the status,
 * the saved URL is then either cleared or loaded over the agency page that onCreateView already
 * started. Geolocation is granted only to pages whose host matches the agency URL's host.
 */
package com.syronix.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.common.ConstantData;
import com.syronix.service.Agency;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickRideFrag extends Fragment {

	private ProgressBar progressBar1;
	private Agency selAgency;
	private WebView webViewQuickRide;
	/**
	 * Shared preferences file name; every agency's saved trip URL lives in this one file.
	 */
	private static String PREF_QuickRide = "savedquickRidePrefname";
	/**
	 * Static, and rewritten in onCreateView, so the static helpers use the key of the agency seen
	 * by the most recently created fragment.
	 */
	private static String PREF_QuickRideId = "quickRidePrefnameId";

	// Trip status ids after which the saved trip url is cleared
	private final ArrayList<String> StatusSet = new ArrayList<String>() {
		{
			add("30");
			add("32");
			add("91");
			add("92");
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.take_tour_frag, container,false);
		findId(v);

		selAgency = ConstantData.getSelectedAgency(getActivity());
		// Example: token ab gives the key abquickRidePrefnameId, so each agency keeps its own
		// saved trip.
		PREF_QuickRideId = selAgency.getToken() + "quickRidePrefnameId";

		// Despite the name, this holds the full saved trip URL, or an empty string when none was
		// stored.
		String tripid = getQuickRideId(this.getActivity());
		if (tripid.length() > 0) {
			// Reads the tripId query parameter. A saved URL without it yields null, and then no
			// status check is made.
			String trip_Id = getUrlParameterTripId(tripid);

			if (trip_Id != null && trip_Id.length() > 0) {
				getTripStatusForTripId(trip_Id);
			}
		}
		
		// The agency page loads now. If the status check later finds an unfinished trip, the saved
		// trip URL replaces this page.
		loadWebView(quickRideUrl());
		// Replaces the client that findId set, so myWebClient handles links and page ends from
		// here on.
		webViewQuickRide.setWebViewClient(new myWebClient());

		((LandingActivity) getActivity()).imgRightMenu.setVisibility(View.GONE);
		((LandingActivity) getActivity()).imgLeftMenu.setImageResource(R.mipmap.back_arrow);
		((LandingActivity)getActivity()).setColorOfActionbar();
		((LandingActivity) getActivity()).app_title.setText(getString(R.string.QuickRide));

		((LandingActivity) getActivity()).imgLeftMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		return v;
	}

	private void loadWebView(final String quickRideUrl) {

		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				webViewQuickRide.loadUrl(quickRideUrl);
			}
		});
	}

	private static void setQuickRideId(Context context, String quickRide_Id) {
		SharedPreferences pref = context.getSharedPreferences(PREF_QuickRide, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(PREF_QuickRideId, quickRide_Id);
		edit.apply();
	}


	private static void clearQuickRideId(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_QuickRide, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// Clears only this agency's key; trips saved for other agencies stay.
		edit.remove(PREF_QuickRideId);
		edit.apply();

	}


	private static String getQuickRideId(Context context) {
		String quickRide_id = "";
		try {
			SharedPreferences pref = context.getSharedPreferences(PREF_QuickRide, Context.MODE_PRIVATE);
			// Stays empty when the key is absent or reading the preferences throws.
			quickRide_id = pref.getString(PREF_QuickRideId, "");
		} catch (Exception e) {
		}
		return quickRide_id;
	}
	public class myWebClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.length() > 0) {
				Log.i("NextURL", "----" + url);
				String st = "tripId=";
				Boolean containt = url.contains(st);
				// Each URL with tripId= overwrites the one saved before, so only the latest trip
				// page is kept.
				if (containt) {
					setQuickRideId(QuickRideFrag.this.getActivity(), url);
				}
			}
			// Links load in this WebView, and returning true keeps the system from opening them
			// elsewhere.
			view.loadUrl(url);
			return true;

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar1.setVisibility(View.GONE);
		}
	}

	private void findId(View view)
	{
		progressBar1=(ProgressBar)view.findViewById(R.id.progressBar1);
		webViewQuickRide=(WebView)view.findViewById(R.id.webViewTakeTour);

		webViewQuickRide.getSettings().setJavaScriptEnabled(true);
		webViewQuickRide.getSettings().setDomStorageEnabled(true);
		webViewQuickRide.getSettings().setUseWideViewPort(true);
		webViewQuickRide.getSettings().setLoadWithOverviewMode(true);
		webViewQuickRide.clearHistory();
		webViewQuickRide.getSettings().setPluginState(WebSettings.PluginState.ON);
		webViewQuickRide.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webViewQuickRide.getSettings().setGeolocationEnabled(true);
		webViewQuickRide.getSettings().setPluginState(WebSettings.PluginState.ON);
		webViewQuickRide.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Grants location only to the agency's own host. The false retain flag means the
				// answer is not kept beyond the current page.
				callback.invoke(origin, isQuickRideOrigin(origin), false);
			}


			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				Log.i("onConsoleMessage-->>", "m=" + cm.message() + "    lno=" + cm.lineNumber() + "   sid : " + cm.sourceId());

				return super.onConsoleMessage(cm);
			}
		});

		webViewQuickRide.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlwebview) {
				Log.v("wredirect", "====>" + urlwebview);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String urlwebview) {
				super.onPageFinished(view, urlwebview);
				CookieSyncManager.getInstance().sync();
				Log.i("finished", urlwebview);
			}
		});
	}


	private void getTripStatusForTripId(String tripgivenid) {

		class QuickRideStatus extends AsyncTask<String, Void, String> {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(String... params) {
				String responceStr = "";
				try {
					HttpClient httpclient = new DefaultHttpClient();
					// Prepare a request object, on the agency URL as the page loads it
					String url = quickRideUrl() + "Api/Trips/GetTripProgress?tripId=" + tripgivenid + "&_=" + System.currentTimeMillis();
					HttpGet httpGet = new HttpGet(url);
					httpGet.setHeader("Content-Type", "application/json");
					// Execute the request
					HttpResponse httpResponse = httpclient.execute(httpGet);
					// Any status but 200, or a null entity, leaves the result empty. onPostExecute
					// then fails to parse it as JSON and only logs.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// Try to get response
						HttpEntity httpEntity = httpResponse.getEntity();
						if (httpEntity != null) {
							responceStr = EntityUtils.toString(httpEntity);
						}
					}
					httpclient.getConnectionManager().shutdown();
				} catch (Exception ex) {
					// Failures come back as text starting with error, so onPostExecute can tell
					// them apart from a response body.
					responceStr = "error:" + ex.toString();
				}
				return responceStr;

			}

			@Override
			protected void onPostExecute(String result) {

				// A screen left before the answer came has no activity to act on.
				if (result != null && isAdded()) {
					if (result.startsWith("error")) {
						Log.e("QuickRide", result);
					} else {
						try {
							JSONObject quickridestatusforid = new JSONObject(result);
							// Example: TripStatusId 91 is in StatusSet, so the saved URL is
							// removed; 10 is not, so the saved trip page is loaded. A reply
							// without TripStatusId throws and is only logged.
							if (StatusSet.contains(quickridestatusforid.getString("TripStatusId"))) {
								clearQuickRideId(getActivity());
							} else {

								loadWebView(getQuickRideId(getActivity()));
							}
						} catch (JSONException e) {
							Log.e("QuickRide", e.getMessage());
						}
					}

				}
			}
		}

		// doInBackground reads the trip id captured from the enclosing method, not from its
		// parameter.
		new QuickRideStatus().execute("");

	}

	private boolean isQuickRideOrigin(String origin) {
		if (selAgency == null || origin == null) {
			return false;
		}
		if (selAgency.getQuickRideUrl() == null) {
			return false;
		}
		String host = Uri.parse(quickRideUrl()).getHost();
		// Hosts are compared without regard to case. An agency URL that parses with no host
		// refuses every origin.
		return host != null && host.equalsIgnoreCase(Uri.parse(origin).getHost());
	}

	/** The agency's QuickRide URL; one without a scheme has its "www." replaced by "https://". */
	private String quickRideUrl() {
		String urlString = selAgency.getQuickRideUrl();
		if (!urlString.startsWith("http"))
			urlString = urlString.replace("www.", "https://");
		return urlString;
	}

	private String getUrlParameterTripId(String url) {
		Uri uri = Uri.parse(url);
		// Null when the URL has no tripId parameter.
		String quickRide_Id = uri.getQueryParameter("tripId");
		return quickRide_Id;

	}

}
