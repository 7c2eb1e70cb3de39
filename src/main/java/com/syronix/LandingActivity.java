/*
 * Hosts the transit map web page in a WebView and builds the native menus, notifications and
 * push-topic handling around it. onCreate reads a client or enterprise id from the url string
 * resource and builds finalUrl. It then asks the admin API for the agency list in GetClientList.
 * Once an agency is stored through ConstantData, it loads the map page, the map config, the client
 * features and the Firebase setup. Topics come from a SOAP GetTopics call into topicList, and the
 * device's actual subscriptions come from the Instance ID info endpoint into topicMap. These are
 * reconciled with the user's stored choices by subscribing, unsubscribing and reporting topic
 * status over SOAP. Native screens are fragments added over the map in framLay, and the string
 * selectedFrag_2 records which one is showing so onBackPressed can unwind it.
 */
package com.syronix;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ikimuhendis.ldrawer.DrawerArrowDrawable;
import com.readystatesoftware.viewbadger.BadgeView;
import com.syronix.alaram.StopStatusActivity;
import com.syronix.common.ConstantData;
import com.syronix.common.SideMenuData;
import com.syronix.fragments.ChangeAgencyFrag;
import com.syronix.fragments.EMoneyFrag;
import com.syronix.fragments.NotificationFrag;
import com.syronix.fragments.QuickRideFrag;
import com.syronix.fragments.SetAlertFrag;
import com.syronix.fragments.TakeTourFrag;
import com.syronix.gps.GPSTracker;
import com.syronix.service.Agency;
import com.syronix.service.Config;
import com.syronix.service.RouteNotification;
import com.syronix.service.Topic;
import com.syronix.service.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The doInBackground bodies run on a worker thread, and some of them read activity state, such as
 * topicList inside getRecentTopicMessagesRequest. The onPostExecute bodies run on the UI thread,
 * and that is where topicList, topicMap and the agency lists are reassigned, after which the
 * adapters are told to refresh.
 */
public class LandingActivity extends Activity {
    /**
     * Page URLs reach this view through doLoad, and page functions such as FindMe, SetUIVersion,
     * showFavorites and EnsureMobileAppIsAlive are called on it with loadUrl("javascript:...").
     */
    public WebView webView;
    /**
     * Set in onCreate before any AsyncTask starts, because SetExceptionTracker and the worker
     * threads in GetClientList send hits through it.
     */
    public Tracker mTracker;

    /**
     * Permission request codes. onRequestPermissionsResult switches on them, and
     * REQUEST_CODE_FOR_STORAGE falls into its default branch, which returns without acting on the
     * answer.
     */
    final int YOUR_REQUEST_CODE_READ_PHONE_STATE = 1;
    final int REQUEST_CODE_FOR_ACCESS_FINE_LOCATION = 2;
    final int REQUEST_CODE_FOR_STORAGE = 3;
    public TextView app_title = null;
    public ImageView imgLeftMenu = null;
    public ImageView imgRightMenu = null;
    public ActionBar mActionBar;
    public RelativeLayout LayoutHeadetr = null;
    public View.OnClickListener leftMenuOnclick;
    /**
     * Topics from the last successful SOAP GetTopics reply. getTopicFromRideSystem replaces it
     * with a new list rather than editing it. Spaces in every full topic URL are already turned
     * into underscores, so it can be compared with Firebase topic names and stored subscriptions.
     */
    public List<Topic> topicList = new ArrayList<Topic>();
    /**
     * Static, so it is shared by every instance of this activity in the process. onCreate sets it
     * from the url resource before sideMenuInt, GetClientList and the enterprise branch read it.
     */
    public static boolean isEnterprises = false;
    /**
     * Name of the overlay screen now shown over the map, written as "" plus a
     * ConstantData.selectedFrag constant. The empty string means the bare map is showing;
     * onBackPressed, onPageFinished and the screen openers all test or set it.
     */
    public String selectedFrag_2 = "";
    public List<RouteNotification> generalNotificationList = new ArrayList<RouteNotification>();
    /**
     * When true, AdpterNotification shows a delete check box on every notification row.
     */
    public boolean isDeleteActive = false;
    /**
     * Maps a topic id to its description for subscribed topics. AdpterNotification fills it each
     * time it creates a row, and reads it when binding the row title.
     */
    public HashMap<String, String> topicTitleMap = new HashMap<String, String>();
    public FragmentManager fragmentManager = null;
    public BadgeView tvTotalNotification = null;
    public DrawerLayout mDrawerLayout;
    public ListView mDrawerList, mDrawerList2;
    /**
     * True when an enterprise build starts with no stored agency, which is the case where onCreate
     * shows ChangeAgencyFrag.
     */
    public boolean isChangeAgency;
    /**
     * Last fragment created for the overlay. GetClientList checks it so it can refresh a visible
     * ChangeAgencyFrag, and the onBackPressed branches reset it to null.
     */
    Fragment fragments = null;
    private ImageView imgNavigation;
    private LinearLayout layBottom;
    private RelativeLayout relLayRouteNavigation = null;
    /**
     * Topics the device is subscribed to, as reported by the Instance ID info call, keyed by topic
     * name. It stays null until the first reply arrives, which is why checkTopicSubscription and
     * the topic row binder cope with null.
     */
    private JSONObject topicMap = null;
    /**
     * Pending subscription changes from checkTopicSubscription: topic name to "1" when it must be
     * subscribed, or "0" when it must be unsubscribed. Both checkSubScribeTopic and every topic
     * row bind recompute it.
     */
    public HashMap<String, String> changesTopicDic;
    public DrawerArrowDrawable drawerArrow;
    /**
     * Page URL handed to doLoad. It starts as base_url, with the url resource appended unless that
     * resource equals RIDESYSTEMMAIN, and setFinalURL overwrites it once an agency is known.
     */
    public String finalUrl;
    boolean isDrawerOpen;
    private ActionBarDrawerToggle drawerToggle;
    private BroadcastReceiver mReceiver;
    private BroadcastReceiver stopAlertReceiver;

    /**
     * Id taken from the url resource after its query text is stripped, or the RIDESYSTEMMAIN
     * constant itself. GetClientList uses it to choose the admin API endpoint and to find the
     * matching client.
     */
    private String clinentIdOrEnterPriseID;
    /**
     * Raw url string resource. Several methods compare it with "?enterpriseID=9" to choose a
     * different URL scheme and to keep links inside the WebView.
     */
    String appWebViewUrlPreFix;
    String baseUrl;
    private Context context;
    /**
     * The password prompt currently built. popupPasswordAlert checks it so a second prompt is not
     * stacked over one that is still showing.
     */
    private AlertDialog alertDialog;
    /**
     * Becomes true after the first non-empty FCM token is stored. Later calls to
     * setupForFirebaseNotification skip the token step and go straight to fetching topics and
     * messages.
     */
    private boolean completeFireBaseSetup;

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a camera
     * capture from a gallery pick.
     */
    private static final int REQUEST_CAMERA = 2666;
    private static final int SELECT_FILE = 2777;
    /**
     * mUploadMessage holds the single-Uri callback from the older openFileChooser hooks, and
     * mFilePathCallback holds the array callback from onShowFileChooser. The page's file input
     * waits until a value, even null, is passed to whichever callback is pending.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    private ImageView imgFavourite;

    /**
     * Order matters. leftMenuOnclick checks fine location before coarse and stops at the first one
     * that is granted.
     */
    public static String[] locationStatePermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static String[] storageStatePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    AdpterSideMenuLink adpterSideMenuLink;
    private ViewGroup rootLayout;
    public AdpterGeneralNotification adpterGeneralNotification;

    public FrameLayout framLay = null;
    public AdpterNotification adpterNotification;
    public AdpterRouteTopic adpterRouteTopic;
    /**
     * Sent unchanged as the Authorization header on every Instance ID request in createTopic,
     * getFirebaseSubscribeTopic and getLiveTopicsStatus.
     */
    private String fcmServerKey;

    /**
     * The one no-internet dialog. onNoInternet builds a new one only when none is showing, and
     * mReceiver dismisses it when a broadcast says the network is back.
     */
    Dialog dialogInterNet = null;
    /**
     * sideMenuValue holds the entries of the right-hand drawer list, which AdpOfSideMenu matches
     * by display name. sidemenuLinks holds the link list from the map config, shown through
     * AdpterSideMenuLink in the second list.
     */
    List<SideMenuData> sideMenuValue = new ArrayList<SideMenuData>();
    List<SideMenuData> sidemenuLinks = new ArrayList<SideMenuData>();

    /**
     * Passed to the int overload of popBackStack, which takes a back stack entry id.
     */
    int BACK_STACK_ROOT_TAG = 555;

    /**
     * Returns the model alone when it already starts with the manufacturer, and manufacturer-model
     * otherwise. For example, manufacturer "Maker" with model "Maker Z1" gives "Maker Z1", and
     * model "Z1" gives "Maker-Z1". The result is appended to analytics descriptions and event
     * actions.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static String getDeviceName() {
        String manufacturer = "";
        try {
            manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                return model;
            } else {
                return manufacturer + "-" + model;
            }
        } catch (Exception exception) {
            manufacturer = "Model number not retrived";
        }
        return manufacturer;
    }

    private AdpOfSideMenu adpOfSideMenu;
    /**
     * True while the reconciliation loop in checkSubScribeTopic keeps rescheduling itself every 5
     * seconds; it is cleared once no changes remain.
     */
    private boolean subscribeTimerStatus;

    /**
     * Builds the screen in a fixed order: views and the custom action bar, then the start URL, the
     * WebView clients, the agency lookup, the side menu and the receivers. In an enterprise build
     * with no stored agency it shows ChangeAgencyFrag and returns early. In that run the left menu
     * listener, the storage check, the stop-alert receiver, launch-intent handling and the
     * keyboard listener are not set up.
     */
    @SuppressWarnings("ConstantConditions")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fragmentManager = getFragmentManager();
        // Pops the back stack down to the entry with this id; POP_BACK_STACK_INCLUSIVE removes
        // that entry as well.
        fragmentManager.popBackStack(BACK_STACK_ROOT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        // If the package lookup fails, the version label keeps whatever text the layout gives it.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo infos = pm.getPackageInfo(getPackageName(), 0);
            tvVersion.setText("Version " + infos.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // track app
        MyApplicationClass application = (MyApplicationClass) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.enableExceptionReporting(true);
        mTracker.setScreenName("RidesystemMapscreen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        fcmServerKey = getString(R.string.FIREBASE_AUTHKEY);
        appWebViewUrlPreFix = getApplicationContext().getResources().getString(R.string.url);

        // Title, up arrow and home icon are turned off so that only the custom view inflated below
        // fills the bar.
        mActionBar = getActionBar();
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setHomeButtonEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_action_bar, null);
        app_title = (TextView) mCustomView.findViewById(R.id.app_title);
        imgLeftMenu = (ImageView) mCustomView.findViewById(R.id.imgLeftMenu);
        imgRightMenu = (ImageView) mCustomView.findViewById(R.id.imgRightMenu);
        LayoutHeadetr = (RelativeLayout) mCustomView.findViewById(R.id.LayoutHeadetr);
        // findID must run before the WebView settings further down, because it assigns webView. It
        // also calls getUnreadNotification while topicMessageList is still empty, so the badge
        // starts hidden.
        findID();
        setTitle();
        mActionBar.setCustomView(mCustomView);
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);

        // On Android 6 and later, collects the location permissions not yet granted and asks for
        // them. The list is a field that leftMenuOnclick also appends to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                for (String p : locationStatePermissions) {
                    int result = checkSelfPermission(p);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        stringArrayListForFineLocation.add(p);
                    }
                }
                String[] stringArray = stringArrayListForFineLocation.toArray(new String[stringArrayListForFineLocation.size()]);
                Log.v("size-->>", "" + stringArrayListForFineLocation.size());
                requestPermissions(stringArray, REQUEST_CODE_FOR_ACCESS_FINE_LOCATION);
            } catch (Exception ex) {
                SetExceptionTracker("error-->>" + 21, "", ex);
            }
        }

        // CookieSyncManager.getInstance throws unless createInstance ran first, and
        // onPageFinished, onPause and onResume all call getInstance.
        CookieSyncManager.createInstance(this);
        baseUrl = getString(R.string.base_url);


        context = this;

        if (appWebViewUrlPreFix.equalsIgnoreCase(ConstantData.RIDESYSTEMMAIN)) {
            finalUrl = baseUrl;
        } else {
            finalUrl = baseUrl + appWebViewUrlPreFix;
        }

        // A stored agency takes priority over the URL just built, because setFinalURL replaces
        // finalUrl completely.
        Agency selectedAgency = ConstantData.getSelectedAgency(LandingActivity.this);
        if (selectedAgency != null) {
            setFinalURL(selectedAgency);
        }
        setColorOfActionbar();
        Log.v("finalUrl", finalUrl);
        // JavaScript and DOM storage are needed for the map page. Geolocation works with the
        // prompt handler in the chrome client below, and file access works with the upload flow.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);

        // Reads both provider states once, for the checkGps dialog just below. Any failure leaves
        // both at their false defaults, so the dialog appears.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        checkGps();
        webView.setWebChromeClient(new WebChromeClient() {

            // Returning true tells the WebView that the activity now owns filePath and will answer
            // it, either from onActivityResult or with null when the chooser is cancelled.
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
                mFilePathCallback = filePath;
                // let the file chooser show
                selectImage();
                return true;
            }

            // These overloads carry no @Override because older WebView versions call them by name.
            // Both the one-argument and the three-argument forms end up in the two-argument form,
            // which stores mUploadMessage.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(LandingActivity.this);
                builder.setTitle("Add Photo!");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Chooses by comparing the tapped label with the same literals used in
                        // items, so the labels and these checks must change together.
                        if (items[item].equals("Take Photo")) {
                            cameraIntent();
                        } else if (items[item].equals("Choose from Library")) {
                            galleryIntent();
                        } else if (items[item].equals("Cancel")) {
                            dialog.dismiss();
                            mUploadMessage.onReceiveValue(null);
                        }
                    }
                });
                // Pressing back or tapping outside still answers null, so the page's file input is
                // not left waiting on mUploadMessage.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    mUploadMessage.onReceiveValue(null);
                                                }
                                            }
                );
                builder.show();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            // Passing false for retain means the WebView does not remember the grant, so it asks
            // this method again for the origin the next time.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Always grant geolocation to the page
                callback.invoke(origin, true, false);
            }

            // log javascript console info
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.i("onConsoleMessage-->>", "m=" + cm.message() + "    lno=" + cm.lineNumber() + "   sid : " + cm.sourceId());
                return super.onConsoleMessage(cm);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // Always returns true, so the WebView never follows a link by itself. The page can
            // navigate only through the loadUrl in the enterprise branch; links under base_url
            // fall through with nothing done.
            public boolean shouldOverrideUrlLoading(WebView view, String urlwebview) {
                Log.v("wredirect", "====>" + urlwebview);

                // mailto links become an email intent with the recipient and subject parsed by
                // MailTo. When no email app is installed, a toast is shown instead.
                if (urlwebview.startsWith("mailto:")) {
                    MailTo mt = MailTo.parse(urlwebview);
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                    i.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject());
                    i.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    i.setType("message/rfc822");
                    // NEW_TASK opens the email app in its own task instead of on top of this
                    // activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(LandingActivity.this, "No email client", Toast.LENGTH_LONG).show();
                    }
                } else if (appWebViewUrlPreFix.equalsIgnoreCase("?enterpriseID=9")) {
                    view.loadUrl(urlwebview);
                } else {
                    // Links outside base_url open in an external viewer only when
                    // ConstantData.isValidUrl accepts them; otherwise the invalid-URL toast is
                    // shown.
                    if (!urlwebview.startsWith(getString(R.string.base_url)) && !urlwebview.equalsIgnoreCase("")) {
                        if (ConstantData.isValidUrl(urlwebview)) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(urlwebview));
                            startActivity(i);
                        } else {
                            Toast.makeText(LandingActivity.this, getString(R.string.url_invalid), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String urlwebview) {
                super.onPageFinished(view, urlwebview);
                // Writes the page's cookies to storage as soon as each page finishes.
                CookieSyncManager.getInstance().sync();
                Log.i("finished", urlwebview);
                String webUrl = urlwebview;
                // declaring string param
                String notificationRouteID;
                String notificationRouteStopID;
                Uri url;
                try {
                    url = Uri.parse(webUrl.replace("#", "?"));
                    notificationRouteID = url.getQueryParameter("routeID");
                    notificationRouteStopID = url.getQueryParameter("routeStopID");
                    if (notificationRouteID != null &&
                            notificationRouteStopID != null) {
                        // Runs only when the bare map is showing, so reloading a page with the ids
                        // in it does not stack a second alert screen.
                        if (selectedFrag_2.equalsIgnoreCase("")) {
                            SetAlertFrag setAlertFrag = new SetAlertFrag();
                            setAlertFrag.notificationRouteID = notificationRouteID;
                            setAlertFrag.notificationRouteStopID = notificationRouteStopID;
                            selectedFrag_2 = "" + ConstantData.selectedFrag.ShowAlertFrag;
                            setFrag(setAlertFrag, ConstantData.COMMAN_FRAGMENT_TAG);
                        }

                    }
                } catch (Exception e) {
                    Log.e("url error-->>", e.toString());
                }

                // After 100 ms, starts the tour when an agency is selected and the stored tutorial
                // flag is "0". Setting the flag to "1" before LoadTakeTour makes the tour appear
                // only once. The isFinishing check skips an activity that is closing.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Agency selectedAgency = ConstantData.getSelectedAgency(context);
                        if (selectedAgency != null) {
                            if (ConstantData.getopenTutorialScreen(LandingActivity.this).equalsIgnoreCase("0") && !((Activity)context).isFinishing()) {
                                ConstantData.setopenTutorialScreen(context, "1");
                                LoadTakeTour();
                            }
                        }
                    }
                }, 100);

                // Raw offset in minutes. For example, a raw offset of -36000000 ms divided by
                // 60000 gives -600, which is passed to setTimezoneOffset as '-600'.
                int gmtOffset = TimeZone.getDefault().getRawOffset() / (60 * 1000);
                // && binds tighter than ||, so the SDK check applies only to the HST name; a
                // GMT-10:00 display name matches on any version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT).equalsIgnoreCase("HST") || TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT).equalsIgnoreCase("GMT-10:00")) {
                    webView.loadUrl("javascript:setTimezoneOffset(" + "'" + gmtOffset + "'" + ")");
                }
            }
        });

        // Derives clinentIdOrEnterPriseID and isEnterprises from the url resource. An enterprise
        // build with a stored agency also refreshes the title and the URL here.
        try {
            completeFireBaseSetup = false;
            adpterRouteTopic = new AdpterRouteTopic();
            adpterNotification = new AdpterNotification();
            String clientUrl = getApplicationContext().getResources().getString(R.string.url);
            if (clientUrl.contains("enterpriseID") || clientUrl.equalsIgnoreCase(ConstantData.RIDESYSTEMMAIN)) {
                if (clientUrl.equalsIgnoreCase(ConstantData.RIDESYSTEMMAIN)) {
                    clinentIdOrEnterPriseID = ConstantData.RIDESYSTEMMAIN;
                } else {
                    // For example, "?enterpriseID=9" loses "enterpriseID", then "=", then "?",
                    // which leaves "9".
                    clientUrl = clientUrl.replace("enterpriseID", "");
                    clientUrl = clientUrl.replace("=", "");
                    clientUrl = clientUrl.replace("?", "");
                    clinentIdOrEnterPriseID = clientUrl;
                }
                isEnterprises = true;
                if (selectedAgency == null) {
                    isChangeAgency = true;
                } else {
                    isChangeAgency = false;
                    setTitle();
                    setFinalURL(selectedAgency);
                }
            } else {
                isEnterprises = false;
                // For example, "?clientID=42" is reduced to "42" the same way.
                clientUrl = clientUrl.replace("clientID", "");
                clientUrl = clientUrl.replace("=", "");
                clientUrl = clientUrl.replace("?", "");
                clinentIdOrEnterPriseID = clientUrl;
            }
        } catch (Exception ex) {
            SetExceptionTracker("Topic", "2-->>", ex);
        }

        // Runs asynchronously with the agency read at the start of onCreate. Its reply can later
        // store a fresher agency, reload finalUrl and start the Firebase setup.
        GetClientList(selectedAgency,false);

        // Must run after isEnterprises is set above, because the change-agency entry is added only
        // for enterprise builds.
        sideMenuInt();
        initDrawer();
        adpterSideMenuLink = new AdpterSideMenuLink();
        adpOfSideMenu = new AdpOfSideMenu();
        mDrawerList.setAdapter(adpOfSideMenu);
        subscribeTimerStatus = false;

        // Created before any topic row can bind, because the row listeners call containsKey on
        // this map.
        changesTopicDic = new HashMap<String, String>();
        // The first page load. doLoad shows the no-internet dialog instead when offline, and
        // remembers the URL so later calls with the same URL do nothing.
        doLoad(finalUrl);
        setNotificationList();
        try {
            // Drops any receivers still registered by this instance before new ones are created.
            // Failures, such as on the first run, are ignored.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stopAlertReceiver);
        } catch (Exception ex) {
        }

        // Listens for the in-app MAIN action, which setTitle also sends. Each broadcast refreshes
        // the notification list. A Notifications title extra re-reads recent messages, and an
        // isNet extra of "false" or another value shows or clears the offline dialog.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setNotificationList();
                try {
                    String notificationTitle = intent.getStringExtra(Utils.KEY_NOTIFICATION_TITLE);
                    if (notificationTitle != null && notificationTitle.equalsIgnoreCase(getString(R.string.Notifications))) {
                        getRecentTopicMessages(false);
                    } else {
                        if (intent.getStringExtra("isNet") != null) {
                            Log.v("call-->>", "call");
                            if (intent.getStringExtra("isNet").equalsIgnoreCase("false")) {
                                onNoInternet();
                            } else {
                                if (dialogInterNet != null) {
                                    dialogInterNet.dismiss();
                                }
                                // doLoad does nothing when finalUrl is the URL it last loaded, so
                                // a reconnect reloads the page only if an earlier load was skipped
                                // while offline.
                                doLoad(finalUrl);
                            }
                        }
                    }
                } catch (Exception ex) {
                    SetExceptionTracker("error-->>" + 22, "", ex);
                }
            }
        };
        // In-app broadcasts only: other apps can neither send nor receive them.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("android.intent.action.MAIN"));

        // With a stored agency, the map config and client features are fetched now. With none, the
        // agency picker is shown and onCreate ends here.
        if (isEnterprises) {
            if (selectedAgency == null) {
                fragments = new ChangeAgencyFrag();
                selectedFrag_2 = "" + ConstantData.selectedFrag.ChangeAgencyFrag;
                setFrag(fragments, ConstantData.COMMAN_FRAGMENT_TAG);
                return;
            } else {
                getMapConfig();
                getClientFeatures(selectedAgency);
            }
        }

        adpterGeneralNotification = new AdpterGeneralNotification();

        // Taps on the left icon: close the right drawer, check the location providers, then either
        // ask for permission or pass the current position to the page's FindMe.
        leftMenuOnclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
                    mDrawerLayout.closeDrawer(Gravity.END);
                }
                // Re-reads the providers on every tap, because the user may have changed the
                // location settings since onCreate.
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                try {
                    gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception ex) {
                    gps_enabled = false;
                    network_enabled = false;
                }

                if (!gps_enabled && !network_enabled) {
                    checkGps();
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        // Stops at the first granted permission. Fine granted: FindMe gets
                        // GPSTracker coordinates. Fine denied but coarse granted: fine goes into
                        // the list, then coarse sends FindMe and returns without asking. Both
                        // denied: both are requested.
                        for (String p : locationStatePermissions) {
                            int result = checkSelfPermission(p);
                            if (result == PackageManager.PERMISSION_GRANTED) {
                                GPSTracker gpst = new GPSTracker(LandingActivity.this);
                                webView.loadUrl("javascript:FindMe(" + "'" + gpst.getLatitude() + "'" + "," + "'" + gpst.getLongitude() + "'" + ")");
                                return;
                            }
                            stringArrayListForFineLocation.add(p);
                        }
                        String[] stringArray = stringArrayListForFineLocation.toArray(new String[stringArrayListForFineLocation.size()]);
                        Log.v("size-->>", "" + stringArrayListForFineLocation.size());
                        requestPermissions(stringArray, REQUEST_CODE_FOR_ACCESS_FINE_LOCATION);
                    } catch (Exception ex) {
                        SetExceptionTracker("error-->>" + 23, ex.toString(), ex);
                    }
                } else {
                    // Before Android 6, permissions are granted at install, so the page's own
                    // FindMe runs without coordinates.
                    webView.loadUrl("javascript:FindMe()");
                }
            }
        };
        imgLeftMenu.setOnClickListener(leftMenuOnclick);

        // Asks for storage access at start-up. The Send feedback entry checks it again before
        // calling SendFeedback on the page.
        checkStoragePermission();

        // Receives the local "testing" action and hands it to onStopAlertNotification, the same
        // handler applied below to the intent that launched the activity.
        stopAlertReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onStopAlertNotification(intent);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(stopAlertReceiver, new IntentFilter("testing"));
        Intent intentNotification = getIntent();
        if (intentNotification != null) {
            onStopAlertNotification(intentNotification);
            Handler handler = new Handler();
            // The rating dialog is shown 2 seconds after creation, once the first layout has had
            // time to settle.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConstantData.displayRatingDialog(LandingActivity.this);
                }
            }, 2000);

            // Cleared so that only a resume following onPause calls EnsureMobileAppIsAlive on the
            // page.
            needToCallJSCall = false;
            // The keyboard listener, which hides the bars while the keyboard is open, is not
            // attached for the old task bar.
            if (!ConstantData.isOldTaskBar)
                attachKeyboardListeners();
        }
    }

    /**
     * Rebuilds finalUrl from the agency. It defaults to base_url plus "?clientID=" and the id. For
     * the "?enterpriseID=9" resource it is the mobile URL plus "?clientId=" and the id. Otherwise
     * a non-empty mobile URL is used as is when it already has clientID=, and is extended with
     * "&clientID=" or "?clientID=" when it does not.
     */
    private void setFinalURL(Agency selectedAgency) {
        finalUrl = getString(R.string.base_url) + "?clientID=" + selectedAgency.getClientId();
        if (appWebViewUrlPreFix.equalsIgnoreCase("?enterpriseID=9")) {
            String clientURL = selectedAgency.getMobileUrl();
            finalUrl = clientURL + "?clientId=" + selectedAgency.getClientId();
        } else {
            String clientURL = selectedAgency.getMobileUrl();
            // An empty mobile URL keeps the base_url form set on the first line.
            int count = clientURL.length();
            if (count > 0) {
                if (clientURL.toUpperCase().contains("clientID=".toUpperCase())) {
                    finalUrl = clientURL;
                } else {
                    if (clientURL.contains("?")) {
                        finalUrl = clientURL + "&clientID=" + selectedAgency.getClientId();
                    } else {
                        finalUrl = clientURL + "?clientID=" + selectedAgency.getClientId();
                    }
                }
            }

            Log.i("Final Url", "====>" + finalUrl);
        }
    }

    /**
     * Location permissions collected for a request, shared by onCreate and leftMenuOnclick.
     */
    ArrayList<String> stringArrayListForFineLocation = new ArrayList<String>();

    /**
     * Returns true before Android 6, or when every storage permission is already granted. In every
     * other case it returns false after asking.
     */
    boolean checkStoragePermission() {
        ArrayList<String> stringArrayListStoragePermission = new ArrayList<String>();
        boolean isGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                for (String p : storageStatePermissions) {
                    int result = checkSelfPermission(p);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        stringArrayListStoragePermission.add(p);
                    }
                }
                if (stringArrayListStoragePermission.isEmpty()) {
                    isGranted = true;
                }
                String[] stringArray = stringArrayListStoragePermission.toArray(new String[stringArrayListStoragePermission.size()]);
                // The request is made even when the list is empty. The returned flag reflects the
                // permissions as they stood before this request, so a caller that gets false has
                // to try again after the user answers.
                requestPermissions(stringArray, REQUEST_CODE_FOR_STORAGE);

            } catch (Exception ex) {
                Log.e("error-->>", ex.toString());
            }
        } else {
            isGranted = true;
        }
        return isGranted;
    }

    /**
     * Fetches agencies from the admin API, stores the chosen one through ConstantData and then
     * drives the follow-up loads. isCallFromChangeAgency stops the enterprise path from starting
     * the Firebase setup again.
     */
    public void GetClientList(final Agency selectedAgency, final boolean isCallFromChangeAgency) {
        class getEnterprisesAsync extends AsyncTask<String, Void, String> {
            private String urlstr;

            @Override
            protected void onPreExecute() {
                // Three endpoints: an enterprise id lists that enterprise's clients, a client id
                // fetches one client, and RIDESYSTEMMAIN lists all clients.
                if (!clinentIdOrEnterPriseID.equalsIgnoreCase(ConstantData.RIDESYSTEMMAIN) && isEnterprises) {
                    urlstr = "http://www.admin.transit-vendor.example/api/Enterprises/GetEnterpriseClients?enterpriseId=" + clinentIdOrEnterPriseID;
                } else if (!clinentIdOrEnterPriseID.equalsIgnoreCase(ConstantData.RIDESYSTEMMAIN) && !isEnterprises) {
                    urlstr = "http://www.admin.transit-vendor.example/api/Clients/getclient?ClientId=" + clinentIdOrEnterPriseID;
                } else {
                    urlstr = "http://www.admin.transit-vendor.example/api/Clients/getclients";
                }
            }

            @Override
            protected String doInBackground(String... urls) {
                String responceStr = "";
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(urlstr);
                    httpGet.setHeader(new BasicHeader("Content-Type", "application/json"));

                    HttpResponse response = httpclient.execute(httpGet);
                    if (response.getStatusLine().getStatusCode() == 200) {

                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            responceStr = EntityUtils.toString(entity);
                        }
                    } else {
                        mTracker.send(new HitBuilders.ExceptionBuilder()
                                .setDescription("get client status code:" + response.getStatusLine().getStatusCode())
                                .setFatal(false)
                                .build());
                    }
                    httpclient.getConnectionManager().shutdown();
                } catch (Exception ex) {
                    responceStr = "error:" + ex.toString();
                    mTracker.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(LandingActivity.this, null)
                                    .getDescription(Thread.currentThread().getName() + getDeviceName() + "- get client ex", ex))
                            .setFatal(false)
                            .build());
                }
                return responceStr;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    final List<Agency> parseAgencyList;
                    // Only the one-client endpoint returns a single object, so its reply is
                    // wrapped in a one-item list to match the other two cases.
                    if (clinentIdOrEnterPriseID.equalsIgnoreCase(ConstantData.RIDESYSTEMMAIN) || isEnterprises) {
                        Type clientType = new TypeToken<List<Agency>>() {
                        }.getType();
                        parseAgencyList = new Gson().fromJson(result, clientType);
                    } else {
                        parseAgencyList = new ArrayList<Agency>();
                        Type clientType = new TypeToken<Agency>() {
                        }.getType();
                        final Agency clientData = new Gson().fromJson(result, clientType);
                        parseAgencyList.add(clientData);
                    }
                    // Keeps the raw reply through ConstantData.setOfflineAgency; an empty reply is
                    // not stored.
                    if (!result.equalsIgnoreCase("")) {
                        ConstantData.setOfflineAgency(LandingActivity.this, result);
                    }

                    // An empty body parses to null in the list case, which leaves agencyList
                    // empty.
                    if (parseAgencyList == null) {
                        agencyList = new ArrayList<Agency>();
                    } else {
                        // keep only public agencies
                        if (clinentIdOrEnterPriseID.equalsIgnoreCase(ConstantData.RIDESYSTEMMAIN)) {
                            agencyList = new ArrayList<Agency>();
                            for (int ii = 0; ii < parseAgencyList.size(); ii++) {
                                Agency clientsDataType = parseAgencyList.get(ii);
                                if (clientsDataType.getClientTypeId() == 1) {
                                    agencyList.add(clientsDataType);
                                }
                            }
                        } else {
                            agencyList = parseAgencyList;
                        }
                    }
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Listofagency")
                            .setAction(getDeviceName() + " count=" + agencyList.size())
                            .build());
                    // For a single-client build, the first agency whose id matches the configured
                    // id becomes the selection. A password already stored for the same client is
                    // carried over. The password prompt opens only when there was no earlier
                    // selection.
                    if (!isEnterprises) {
                        for (Agency clientsDataType : agencyList) {
                            if (clientsDataType.getClientId().equalsIgnoreCase(clinentIdOrEnterPriseID)) {
                                clientsDataType.setEnterprise(false);
                                if (selectedAgency != null && selectedAgency.getPasswordValue() != null && clientsDataType.getClientId().equalsIgnoreCase(selectedAgency.getClientId())) {
                                    clientsDataType.setPasswordValue(selectedAgency.getPasswordValue());
                                }
                                ConstantData.setSelectedAgency(LandingActivity.this, clientsDataType);
                                if (selectedAgency == null)
                                    popupPasswordAlert(ConstantData.getSelectedAgency(LandingActivity.this));
                                Log.d("Topic", "client token received");

                                getMapConfig();
                                getClientFeatures(clientsDataType);
                                if (clientsDataType.isHasPushNotifications()) {
                                    setupForFirebaseNotification();
                                }
                                // Only the first matching agency is applied.
                                break;
                            }
                        }
                    } else {
                        // For an enterprise build, the stored selection is refreshed from the new
                        // list when both token and client id match, keeping its stored password.
                        if (agencyList.size() > 0 && selectedAgency != null) {
                            for (int ii = 0; ii < agencyList.size(); ii++) {
                                Agency clientsDataType = agencyList.get(ii);
                                if (clientsDataType.getToken().equalsIgnoreCase(selectedAgency.getToken())) {
                                    if (clientsDataType.getClientId().equalsIgnoreCase(selectedAgency.getClientId())) {
                                        if (selectedAgency.getPasswordValue() != null && clientsDataType.getClientId().equalsIgnoreCase(selectedAgency.getClientId())) {
                                            clientsDataType.setPasswordValue(selectedAgency.getPasswordValue());
                                        }
                                        ConstantData.setSelectedAgency(LandingActivity.this, clientsDataType);
                                        if (!isCallFromChangeAgency) {
                                            setupForFirebaseNotification();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // String.compareTo is case-sensitive, so for example "bus" sorts after
                        // "Zoo".
                        Collections.sort(agencyList, new Comparator<Agency>() {
                            @Override
                            public int compare(Agency lhs, Agency rhs) {
                                return lhs.getName().compareTo(rhs.getName());
                            }
                        });
                        // Assigning the list does not copy it, so filterAgencyList and agencyList
                        // refer to the same list until one of them is reassigned.
                        filterAgencyList = agencyList;
                        // With no selection the agency picker opens and the reload below is
                        // skipped. With a selection, a picker that is already showing is refreshed
                        // instead.
                        if (selectedAgency == null) {
                            fragments = new ChangeAgencyFrag();
                            selectedFrag_2 = "" + ConstantData.selectedFrag.ChangeAgencyFrag;
                            setFrag(fragments, ConstantData.COMMAN_FRAGMENT_TAG);
                            return;
                        } else {
                            if (fragments != null) {
                                if (fragments instanceof ChangeAgencyFrag) {
                                    ChangeAgencyFrag changeAgencyFragf = (ChangeAgencyFrag) fragments;
                                    Log.v("refresh 3", "notifyadapter");
                                    changeAgencyFragf.refreshListview();
                                }
                            }
                        }
                    }
                    // Rebuilds the page URL from the stored agency and loads it; doLoad ignores it
                    // when it matches the last URL loaded. The side menu then gets or loses its
                    // Quick ride entry.
                    Agency selectedAgencyupdated = ConstantData.getSelectedAgency(LandingActivity.this);
                    if (selectedAgencyupdated != null) {
                        setFinalURL(selectedAgencyupdated);
                        doLoad(finalUrl);
                        addQuickRideInSideMenuIfNeeded(selectedAgencyupdated);
                    }
                } catch (Exception ex) {
                    SetExceptionTracker("Topic", "1-->>", ex);
                }

            }
        }
        getEnterprisesAsync task = new getEnterprisesAsync();
        task.execute(new String[]{""});
    }

    /**
     * Logs the exception and sends it to analytics as non-fatal, with the thread name and device
     * name in front of the parsed description.
     */
    public void SetExceptionTracker(String tag, String subTag, Exception ex) {
        Log.i(tag, subTag + ex.toString());
        mTracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(new StandardExceptionParser(LandingActivity.this, null)
                        .getDescription(Thread.currentThread().getName() + getDeviceName(), ex))
                .setFatal(false)
                .build());
    }

    /**
     * Checks the typed password with the admin API behind a progress dialog that cannot be
     * cancelled. An accepted password is saved on the agency and stored; anything else opens the
     * prompt again.
     */
    public void checkPassword(String passwordText, final Agency clientAgency) {
        class CheckPassword extends AsyncTask<String, Void, String> {
            /**
             * Uri.encode percent-escapes the password, so for example "a b&c" is sent as
             * "a%20b%26c" and cannot break the query string.
             */
            private final String urlstr = "https://www.admin.transit-vendor.example/api/Clients/ValidateClientPassword?clientId=" + clientAgency.getClientId() + "&password=" + Uri.encode(passwordText) + "&callback=xyz";
            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(LandingActivity.this, "Validate", "Please wait while verification.", false, false);
            }

            @Override
            protected String doInBackground(String... urls) {
                String responceStr = "";
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(urlstr);
                    httpGet.setHeader(new BasicHeader("Content-Type", "application/json"));
                    HttpResponse response = httpclient.execute(httpGet);

                    if (response.getStatusLine().getStatusCode() == 200) {

                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            responceStr = EntityUtils.toString(entity);
                        }
                    }
                    httpclient.getConnectionManager().shutdown();
                } catch (Exception ex) {
                    SetExceptionTracker("TransitVendor", "Password Error: ", ex);
                    responceStr = "";
                }
                return responceStr;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {

                }

                // Any body containing the text "true" counts as accepted; a non-200 or failed call
                // gives "" and re-opens the prompt.
                if (result.contains("true")) {
                    clientAgency.setPasswordValue(passwordText);
                    ConstantData.setSelectedAgency(LandingActivity.this, clientAgency);
                } else {
                    popupPasswordAlert(clientAgency);
                }
            }
        }
        CheckPassword task = new CheckPassword();
        task.execute(new String[]{""});
    }

    /**
     * Set in onPause and cleared in onCreate and onResume, so the page's keep-alive function is
     * called only when the activity comes back from the background.
     */
    private boolean needToCallJSCall;

    /**
     * Saves cookies before the activity may be stopped, and marks that the next resume must call
     * EnsureMobileAppIsAlive.
     */
    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().sync();
        needToCallJSCall = true;
    }

    /**
     * Each unregister is guarded on its own, so a failure in one does not skip the other. The
     * layout listener is removed only when attachKeyboardListeners ran, because rootLayout is
     * assigned there.
     */
    @Override
    protected void onDestroy() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        } catch (Exception ex) {
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stopAlertReceiver);
        } catch (Exception ex) {
        }
        super.onDestroy();
        if (keyboardListenersAttached) {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }

    /**
     * On every resume, shows the picker when an enterprise build has no agency. Otherwise it
     * re-reads recent messages and re-checks the password. It also restores the title when no
     * overlay is showing and refreshes the Quick ride button.
     */
    @Override
    protected void onResume() {
        super.onResume();

        final Agency selectedAgency = ConstantData.getSelectedAgency(LandingActivity.this);
        if (isEnterprises && selectedAgency == null) {
            fragments = new ChangeAgencyFrag();
            // selectedFrag_2 is not set here, unlike the other places that open ChangeAgencyFrag.
            setFrag(fragments, ConstantData.COMMAN_FRAGMENT_TAG);
        }

        if (selectedAgency != null) {
            getRecentTopicMessages(false);
            popupPasswordAlert(selectedAgency);
        }

        if (framLay.getVisibility() == View.GONE) {
            setTitle();
        }
        // Stops background cookie syncing while the activity is in front; onPause and
        // onPageFinished sync explicitly instead.
        CookieSyncManager.getInstance().stopSync();
        if (webView != null && needToCallJSCall) {
            needToCallJSCall = false;
            webView.loadUrl("javascript:EnsureMobileAppIsAlive()");
            Log.d("JSTEST", "call here");
        }
        setRightMenuQuickRide(selectedAgency);
    }

    /**
     * Shows the password prompt only for a protected agency with an empty stored password. It
     * returns at once for a null agency or while the prompt is already showing, so repeated calls
     * from onBackPressed and onResume do not stack dialogs.
     */
    public void popupPasswordAlert(final Agency selectedAgency) {
        if (selectedAgency == null || (alertDialog != null && alertDialog.isShowing())) {
            return;
        }

        // An agency counts as protected when the flag reads "1" or "true", in any letter case.
        if (selectedAgency.getIsPasswordProtected().equalsIgnoreCase("1") || selectedAgency.getIsPasswordProtected().equalsIgnoreCase("true")) {
            if (selectedAgency.getPasswordValue().equalsIgnoreCase("")) {
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.searchprompt, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);
                final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
                // Enterprise builds get a second button that leaves for the agency picker instead
                // of logging in.
                if (isEnterprises) {
                    alertDialogBuilder.setPositiveButton(getString(R.string.Changetransitagency), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            fragments = new ChangeAgencyFrag();
                            selectedFrag_2 = "" + ConstantData.selectedFrag.ChangeAgencyFrag;
                            setFrag(fragments, ConstantData.COMMAN_FRAGMENT_TAG);
                            alertDialog.dismiss();
                        }
                    });
                }
                // set dialog message
                alertDialogBuilder
                        .setCancelable(false)
                        .setNegativeButton("Login", new DialogInterface.OnClickListener() {
                            // An empty entry shows an error dialog whose Retry button opens the
                            // prompt again. A non-empty entry goes to checkPassword, which
                            // re-prompts on failure.
                            public void onClick(DialogInterface dialog, int id) {
                                // get user input and set it to result
                                // edit text
                                String user_text = userInput.getText().toString();
                                if (user_text.length() > 0) {
                                    checkPassword(user_text, selectedAgency);
                                } else {
                                    Log.d(user_text, "string is empty");
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setTitle("Error");
                                    builder.setCancelable(false);
                                    builder.setMessage("Please enter your password.");
                                    builder.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            popupPasswordAlert(selectedAgency);
                                        }
                                    });
                                    builder.create().show();
                                }
                            }
                        });

                // create alert dialog
                alertDialog = alertDialogBuilder.create();

                // The dialog buttons exist only once the dialog is shown, so their widths are set
                // in the show listener. Giving both weight 1 and MATCH_PARENT makes them share the
                // row equally.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {

                        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                        positiveButtonLL.weight = 1;
                        positiveButtonLL.width = LinearLayout.LayoutParams.MATCH_PARENT;

                        LinearLayout.LayoutParams negativeButtonLL = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
                        negativeButtonLL.weight = 1;
                        negativeButtonLL.width = LinearLayout.LayoutParams.MATCH_PARENT;

                        positiveButton.setLayoutParams(positiveButtonLL);
                        negativeButton.setLayoutParams(negativeButtonLL);
                    }
                });
                alertDialog.show();
            }
        }
    }

    /**
     * Shows a close icon fixed at 20sdp square with the given action. setRightMenuQuickRide resets
     * the size to wrap_content when it takes the button back.
     */
    public void setRightMenuClose(View.OnClickListener onClickListener) {
        imgRightMenu.setVisibility(View.VISIBLE);
        imgRightMenu.setImageResource(R.mipmap.close);
        imgRightMenu.setOnClickListener(onClickListener);
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) imgRightMenu.getLayoutParams();
        layoutParam.width = (int) getResources().getDimension(R.dimen._20sdp);
        layoutParam.height = (int) getResources().getDimension(R.dimen._20sdp);
        imgRightMenu.setLayoutParams(layoutParam);
    }

    /**
     * Resets the right button to its natural size, hides it, and shows the Quick ride icon again
     * only when isQuickRideEnable accepts the agency.
     */
    public void setRightMenuQuickRide(Agency selAgency) {
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) imgRightMenu.getLayoutParams();
        layoutParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        imgRightMenu.setLayoutParams(layoutParam);

        imgRightMenu.setVisibility(View.GONE);
        if (isQuickRideEnable(selAgency)) {
            imgRightMenu.setVisibility(View.VISIBLE);
            imgRightMenu.setImageResource(R.mipmap.navquickbar);
            imgRightMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openQuickRide();
                }
            });
        }
    }

    /**
     * Unwinds one overlay step according to selectedFrag_2 and resets the header icons each step
     * changes. Going back from the bare map uses the double-press exit in backPress. The password
     * prompt is offered first, so a protected agency without a stored password asks again on every
     * back press.
     */
    @Override
    public void onBackPressed() {
        popupPasswordAlert(ConstantData.getSelectedAgency(LandingActivity.this));
        if (selectedFrag_2.equalsIgnoreCase("")) {
            backPress();
        } else if (selectedFrag_2.equalsIgnoreCase("" + ConstantData.selectedFrag.NotificationFrag)) {
            imgLeftMenu.setVisibility(View.VISIBLE);
            getUnreadNotification();
            mDrawerLayout.closeDrawer(Gravity.END);
            framLay.setVisibility(View.GONE);
            initDrawer();
            setTitle();
            // findFragmentById returns the fragment most recently added to framLay, which is the
            // one on top.
            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.framLay)).commit();
            imgLeftMenu.setImageResource(R.mipmap.navigation_icon);
            imgLeftMenu.setOnClickListener(leftMenuOnclick);
            fragments = null;
            selectedFrag_2 = "";
            setRightMenuQuickRide(ConstantData.getSelectedAgency(LandingActivity.this));
        } else if (selectedFrag_2.equalsIgnoreCase("" + ConstantData.selectedFrag.ChangeAgencyFrag)
                || selectedFrag_2.equalsIgnoreCase("" + ConstantData.selectedFrag.QuickRide)
                || selectedFrag_2.equalsIgnoreCase("" + ConstantData.selectedFrag.EMoney)) {
            // The picker cannot be left while no agency is stored; the user gets a toast and stays
            // on it.
            if (ConstantData.getSelectedAgency(LandingActivity.this) == null && selectedFrag_2.equalsIgnoreCase("" + ConstantData.selectedFrag.ChangeAgencyFrag)) {
                mDrawerLayout.closeDrawer(Gravity.END);
                Toast.makeText(this, "Please select agency first", Toast.LENGTH_LONG).show();
            } else {
                setRightMenuQuickRide(ConstantData.getSelectedAgency(LandingActivity.this));
                mDrawerLayout.closeDrawer(Gravity.END);
                initDrawer();
                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.framLay)).commit();
                setTitle();
                imgLeftMenu.setImageResource(R.mipmap.navigation_icon);
                imgLeftMenu.setOnClickListener(leftMenuOnclick);
                fragments = null;
                selectedFrag_2 = "";
            }
        } else if (selectedFrag_2.equalsIgnoreCase("" + ConstantData.selectedFrag.NotificationSettingFrag)) {
            // Going back from notification settings returns to the notification list, hiding the
            // left icon and updating the delete icon of the list fragment.
            setTitle();
            selectedFrag_2 = "" + ConstantData.selectedFrag.NotificationFrag;
            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.framLay)).commit();
            getUnreadNotification();
            initDrawer();
            imgLeftMenu.setVisibility(View.GONE);
            imgRightMenu.setVisibility(View.VISIBLE);
            fragments = null;
            selectedFrag_2 = "" + ConstantData.selectedFrag.NotificationFrag;

            Fragment fragment = getFragmentManager().findFragmentByTag(ConstantData.NOTIFICATION_FRAGMENT_TAG);
            if (fragment instanceof NotificationFrag) {
                ((NotificationFrag) fragment).manageDeleteIconVisibility();
            }
        } else if (selectedFrag_2.equalsIgnoreCase("" + ConstantData.selectedFrag.ShowAlertFrag)) {
            // Going back from the alert screen pops the back stack through removeFrag, which also
            // clears selectedFrag_2.
            setTitle();
            setRightMenuQuickRide(ConstantData.getSelectedAgency(LandingActivity.this));
            imgLeftMenu.setImageResource(R.mipmap.navigation_icon);
            imgLeftMenu.setOnClickListener(leftMenuOnclick);
            imgLeftMenu.setVisibility(View.VISIBLE);
            framLay.setVisibility(View.GONE);
            removeFrag();
        } else if (selectedFrag_2.equalsIgnoreCase("" + ConstantData.selectedFrag.ScheduleAlertFrag)) {
            // A schedule screen sits above the alert screen, so only that fragment is removed and
            // the state goes back to ShowAlertFrag.
            selectedFrag_2 = "" + ConstantData.selectedFrag.ShowAlertFrag;
            Fragment fragment = getFragmentManager().findFragmentByTag(ConstantData.FRAGMENT_SCHEDUALALARM);
            if (fragment != null) {
                getFragmentManager().beginTransaction().remove(fragment).commit();
            }
        } else if (selectedFrag_2.equalsIgnoreCase("" + ConstantData.selectedFrag.TourTheApp)) {
            // Leaving the tour brings the action bar back and lets the keyboard listener resize
            // the screen again.
            mActionBar.show();
            ignorekeyboardLayoutListener = false;
            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.framLay)).commit();
            selectedFrag_2 = "";
        } else if (selectedFrag_2.equalsIgnoreCase("" + ConstantData.selectedFrag.QuickRide)) {
            openQuickRide();
        } else if (selectedFrag_2.equalsIgnoreCase("" + ConstantData.selectedFrag.EMoney)) {
            mActionBar.show();
            ignorekeyboardLayoutListener = false;
            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.framLay)).commit();
            selectedFrag_2 = "";
        } else if (selectedFrag_2.equalsIgnoreCase("" + ConstantData.selectedFrag.EditScheduleAlertFrag)) {
            // Closing the edit screen refreshes the stop-alert list of the fragment tagged
            // "fragment" before the state returns to notifications.
            Fragment fragment = getFragmentManager().findFragmentByTag(ConstantData.FRAGMENT_SCHEDUALALARM);
            if (fragment != null) {
                getFragmentManager().beginTransaction().remove(fragment).commit();
            }
            fragment = getFragmentManager().findFragmentByTag("fragment");

            if (fragment instanceof NotificationFrag) {
                ((NotificationFrag) fragment).setUpStopAlertList();
            }
            selectedFrag_2 = "" + ConstantData.selectedFrag.NotificationFrag;
        }else {
            backPress();
        }
    }

    /**
     * Opens the Quick ride screen over the map; also used by the right header button.
     */
    private void openQuickRide() {
        fragments = new QuickRideFrag();
        selectedFrag_2 = "" + ConstantData.selectedFrag.QuickRide;
        setFrag(fragments, ConstantData.COMMAN_FRAGMENT_TAG);
    }

    /**
     * Pops one back stack entry when there is one. The state is cleared either way.
     */
    private void removeFrag() {
        selectedFrag_2 = "";
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * The first press shows a toast and arms the flag for 4 seconds. A second press inside that
     * time, for example after 2 seconds, finishes the activity. After 5 seconds the flag is clear
     * again and the toast repeats.
     */
    private void backPress() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_LONG).show();

            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 4000);
        }
    }

    boolean doubleBackToExitPressedOnce = false;

    /**
     * URL last handed to the WebView by doLoad. It changes only while online, so a load skipped
     * offline is retried by the next doLoad call.
     */
    private String currentMapURL = "";

    /**
     * Loads only when online and the URL differs, ignoring case, from the last one. Clearing
     * history first keeps an earlier agency's pages out of back navigation. SetUIVersion is queued
     * right after the page load.
     */
    public void doLoad(String mapURL) {
        if (Utils.isInternetConnected(LandingActivity.this)) {
            Log.i("finalUrl", "req url==>" + mapURL);
            if (!currentMapURL.equalsIgnoreCase(mapURL)) {
                currentMapURL = mapURL;
                webView.clearHistory();
                Log.i("finalUrl", "mapUrl==>" + currentMapURL);
                webView.loadUrl(mapURL);
                webView.loadUrl("javascript:SetUIVersion('"+ConstantData.TASKBARVERSION+"')");
            }
        } else {
            onNoInternet();
        }
    }

    /**
     * Builds the offline dialog only when none is showing. Try again restarts this activity from
     * scratch, and Exit finishes it.
     */
    void onNoInternet() {
        if (dialogInterNet == null || !dialogInterNet.isShowing()) {
            dialogInterNet = new Dialog(this);
            dialogInterNet.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogInterNet.setCanceledOnTouchOutside(false);
            dialogInterNet.setCancelable(false);
            dialogInterNet.setContentView(R.layout.alert_dialog);
            Button btnCancel, btnOkay;
            btnCancel = (Button) dialogInterNet.findViewById(R.id.btnCancel);

            TextView tvTitle = (TextView) dialogInterNet.findViewById(R.id.tvTitle);
            btnOkay = (Button) dialogInterNet.findViewById(R.id.btnOkay);

            LinearLayout backLay = (LinearLayout) dialogInterNet.findViewById(R.id.backLay);
            // The box is the display width minus 80 pixels; on a 1080-pixel-wide display it is
            // 1000 pixels wide.
            int width = getWindowManager().getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams params = backLay.getLayoutParams();
            params.width = width - 80;
            backLay.setLayoutParams(params);

            tvTitle.setText("Please check your Internet settings");
            btnOkay.setText("Try again");
            btnOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(LandingActivity.this, LandingActivity.class));
                    finish();
                }
            });
            btnCancel.setText("Exit");
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            dialogInterNet.show();
        }
    }

    /**
     * SOAP GetTopic request for one topic. It reads the token of the stored agency, so one must be
     * selected; the topic id is inserted as given.
     */
    private String checkTopicStatusRequest(String topicId) {
        String request = "\n" +
                "<x:Envelope xmlns:x=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"http://ServiceContracts.transit-vendor.example/2009/06/\" xmlns:ns2=\"http://DataContracts.SmartSync.transit-vendor.example/2009/06/\">" +
                "    <x:Header/>" +
                "    <x:Body>" +
                "    <ns:GetTopic>" +
                "    <ns:credentials> <ns2:CompanyID>0</ns2:CompanyID>" +
                "    <ns2:EmployeeID>0</ns2:EmployeeID>" +
                "    <ns2:Token>" + ConstantData.getSelectedAgency(this).getToken() + "</ns2:Token>" +
                "    </ns:credentials>" +
                "      <ns:TopicId>" + topicId + "</ns:TopicId>" +
                "    </ns:GetTopic>" +
                "    </x:Body>" +
                "    </x:Envelope>";
        return request;
    }

    /**
     * SOAP GetTopics request for all topics available to the token.
     */
    private String topicsRequest(String Token) {
        String request = "\n" +
                "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><GetTopics xmlns=\"http://ServiceContracts.transit-vendor.example/2009/06/\"><credentials><CompanyID xmlns=\"http://DataContracts.SmartSync.transit-vendor.example/2009/06/\">0</CompanyID><EmployeeID xmlns=\"http://DataContracts.SmartSync.transit-vendor.example/2009/06/\">0</EmployeeID><Token xmlns=\"http://DataContracts.SmartSync.transit-vendor.example/2009/06/\">" + Token + "</Token></credentials></GetTopics></soap:Body></soap:Envelope>";
        return request;
    }

    /**
     * Lists only topics that are both in topicList and in the stored subscriptions, so with none
     * subscribed the request carries an empty topicIds element. It runs inside doInBackground, so
     * topicList is read from the worker thread.
     */
    private String getRecentTopicMessagesRequest(String Token) {
        // Collect the ids of the subscribed topics
        HashMap<String, String> userSubcribeDic = ConstantData.getAllSubscribeTopic(this);
        StringBuilder topicArray = new StringBuilder();
        for (int i = 0; i < topicList.size(); i++) {
            if (userSubcribeDic.containsKey(topicList.get(i).getFullTopicUrl())) {
                topicArray.append("<int xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">" + topicList.get(i).getTopicId() + "</int>");
            }
        }
        String request = "\n" +
                "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><GetRecentTopicMessages xmlns=\"http://ServiceContracts.transit-vendor.example/2009/06/\"><credentials><Token xmlns=\"http://DataContracts.SmartSync.transit-vendor.example/2009/06/\">" + Token + "</Token></credentials><topicIds>" + topicArray + "</topicIds></GetRecentTopicMessages></soap:Body></soap:Envelope>";
        return request;
    }

    /**
     * Adds this device to a Firebase topic through the Instance ID relation endpoint. On success
     * it also subscribes through FirebaseMessaging, reports status "2" for the topic, and re-reads
     * the subscriptions 3 seconds later.
     */
    private void createTopic(final String topicName, final String topicId) {
        class CreateTopic extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... urls) {
                String responceStr = "";
                try {
                    HttpClient httpclient = new DefaultHttpClient();

                    // The device's notification token and the topic name form the path of the
                    // relation endpoint.
                    String url = "https://iid.googleapis.com/iid/v1/" + ConstantData.getNotificationToken(LandingActivity.this) + "/rel/topics/" + topicName;
                    HttpPost httpPost = new HttpPost(url);

                    httpPost.setHeader("Authorization", fcmServerKey);
                    httpPost.setHeader("Content-Type", "application/json");

                    HttpResponse response = httpclient.execute(httpPost);
                    Log.d("WebInvoke", "Saving: " + response.getStatusLine().getStatusCode());
                    if (response.getStatusLine().getStatusCode() == 200) {

                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            responceStr = EntityUtils.toString(entity);
                        }

                    }
                    httpclient.getConnectionManager().shutdown();
                } catch (Exception ex) {

                    responceStr = "error:" + ex.toString();
                    SetExceptionTracker("error:", "SSL crtificate1", ex);
                }
                return responceStr;
            }

            @Override
            protected void onPostExecute(String result) {
                // Only a body of exactly "{}" counts as success. A non-200 reply leaves "" and an
                // exception leaves "error:" text, and both skip the follow-up steps.
                if (result.equalsIgnoreCase("{}")) {
                    subscribTopic(topicName);
                    Log.d("Topic", "topic created==" + topicName);
                    checkTopicStatus(topicId, "2");
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            getFirebaseSubscribeTopic(1);
                        }
                    }, 3000);
                }
            }
        }
        CreateTopic task = new CreateTopic();
        task.execute(new String[]{""});
    }

    /**
     * Posts a SOAP envelope to the configured web service and returns the whole reply as a UTF-8
     * string, or null when any I/O step fails. It blocks on the network, so it is only called from
     * doInBackground bodies.
     */
    public String doSOAPRequest(String urlSOAPAction, String soapRequest) {
        String urlForWebService = Config.getInstance().getWebServiceUrl();
        InputStream is = null;
        Reader isReader = null;
        Writer writer = null;

        try {
            URL url = new URL(urlForWebService);
            URLConnection conn = url.openConnection();

            conn.setRequestProperty("Content-type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", urlSOAPAction.trim());
            // Turning on output makes URLConnection send the envelope as the request body of a
            // POST.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(soapRequest);
            wr.flush();
            wr.close();

            is = conn.getInputStream();
            writer = new StringWriter();
            char[] buffer = new char[1024];

            // Copies the reply in 1024-character chunks into the StringWriter until read returns
            // -1.
            isReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            int n;
            while ((n = isReader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }

            is.close();
            isReader.close();

            String result = writer.toString();

            return result;

        } catch (MalformedURLException ex) {
            SetExceptionTracker("WS response error", "MalformedURLException: ", ex);
        } catch (IOException ex) {
            SetExceptionTracker("WS response error", "IOException: ", ex);
        }
        finally {
            try {
                if (is != null)
                    is.close();
                if (isReader != null)
                    isReader.close();
                if (writer != null)
                    writer.close();
            }
            catch (IOException ex) {
                SetExceptionTracker("WS response error", "IOException 2: ", ex);
                return null;
            }
        }

        return null;
    }

    /**
     * Maps a method name to its SOAPAction URI by exact string match, returning null for any other
     * name. The GetRecentTopicMessages key ends with a space, and its only caller passes the same
     * spaced string.
     */
    private String getSoapUrlByMethod(String soapMethodName) {
        if ("GetNotificationTypes".equals(soapMethodName))
            return "http://ServiceContracts.transit-vendor.example/2009/06/ISmartSyncServiceContract/GetNotificationTypes";
        if ("Get".equals(soapMethodName))
            return "http://ServiceContracts.transit-vendor.example/2009/06/ISmartSyncServiceContract/SaveNotificationUser";
        if ("SaveNotificationUserNotificationType".equals(soapMethodName))
            return "http://ServiceContracts.transit-vendor.example/2009/06/ISmartSyncServiceContract/SaveNotificationUserNotificationType";
        if ("GetTopics".equals(soapMethodName))
            return "http://ServiceContracts.transit-vendor.example/2009/06/ISmartSyncServiceContract/GetTopics";
        if ("GetTopic".equals(soapMethodName))
            return "http://ServiceContracts.transit-vendor.example/2009/06/ISmartSyncServiceContract/GetTopic";
        if ("SaveTopicsStatus".equals(soapMethodName))
            return "http://ServiceContracts.transit-vendor.example/2009/06/ISmartSyncServiceContract/SaveTopicsStatus";
        if ("GetRecentTopicMessages ".equals(soapMethodName))
            return "http://ServiceContracts.transit-vendor.example/2009/06/ISmartSyncServiceContract/GetRecentTopicMessages";
        return null;
    }

    /**
     * SOAP SaveTopicsStatus request that sets one topic's status id, using the stored agency's
     * token.
     */
    private String requestSaveTopicsStatus(String topicId, String topicStatusId) {
        String request = "\n" +
                "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><SaveTopicsStatus xmlns=\"http://ServiceContracts.transit-vendor.example/2009/06/\"><credentials><CompanyID xmlns=\"http://DataContracts.SmartSync.transit-vendor.example/2009/06/\">0</CompanyID><EmployeeID xmlns=\"http://DataContracts.SmartSync.transit-vendor.example/2009/06/\">0</EmployeeID><Token xmlns=\"http://DataContracts.SmartSync.transit-vendor.example/2009/06/\">" + ConstantData.getSelectedAgency(this).getToken() + "</Token></credentials><topicId xmlns=\"http://ServiceContracts.transit-vendor.example/2009/06/\">" + topicId + "</topicId><topicStatusId xmlns=\"http://ServiceContracts.transit-vendor.example/2009/06/\">" + topicStatusId + "</topicStatusId></SaveTopicsStatus></soap:Body></soap:Envelope>";
        return request;
    }

    /**
     * Subscribes through the Firebase client and refreshes the topic rows; errors are reported to
     * analytics, not thrown.
     */
    void subscribTopic(String topicnName) {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topicnName);
            Log.v("Topic", "needToSubscribe-->>3   " + topicnName);
            adpterRouteTopic.notifyDataSetChanged();
        } catch (Exception ex) {
            SetExceptionTracker("Topic", "Er subscrib ", ex);
        }
    }

    void unsubscribTopic(String topicnName) {
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topicnName);
            Log.d("Topic", "unsubscrib Topic Done==" + topicnName);
        } catch (Exception ex) {
            SetExceptionTracker("Topic", "Er unsubscrib ", ex);
        }
    }

    /**
     * Runs only for a stored agency with push notifications on. The first successful call stores
     * the FCM token and marks setup complete; every successful call fetches topics and recent
     * messages. A missing token on a real device restarts the activity so the lookup runs again,
     * and an agency without push stores a topic count of 0.
     */
    public void setupForFirebaseNotification() {
        Agency selctedAgency = ConstantData.getSelectedAgency(LandingActivity.this);
        if (selctedAgency != null) {
            if (selctedAgency.isHasPushNotifications()) {
                try {
                    if (completeFireBaseSetup) {
                        getTopicFromRideSystem(false);
                        getRecentTopicMessages(false);
                    } else {
                        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                        Log.i("token-->>", "Refreshed token received");
                        ConstantData.setPushnotificationToken(LandingActivity.this, refreshedToken);
                        if (refreshedToken != null && refreshedToken.length() > 0) {
                            Log.d("Topic", "=====");
                            completeFireBaseSetup = true;
                            getTopicFromRideSystem(false);
                            getRecentTopicMessages(false);
                        } else {
                            Log.v("FromCall", "fail=====" + refreshedToken);
                            if (!ConstantData.isEmulator()) {
                                final Intent intent = new Intent(LandingActivity.this, LandingActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                } catch (Exception ex) {
                    SetExceptionTracker("Topic", "Error ", ex);
                }
            } else {
                ConstantData.setOfflineTopic(LandingActivity.this, 0);
            }
        }
    }

    /**
     * Reads the device's real topic subscriptions, then brings Firebase and the server in line
     * with topicList and the stored choices. fromcall only shows up in the log and tells the
     * callers apart.
     */
    public void getFirebaseSubscribeTopic(final int fromcall) {
        Log.i("Topic", "FromCall=====" + fromcall);
        class GetSubscribeTopicAsync extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(String... urls) {
                String responceStr = "";
                try {
                    HttpClient httpclient;
                    // Builds a client with a single connection manager that registers https on
                    // port 443 with the default SSL socket factory.
                    SchemeRegistry registry = new SchemeRegistry();
                    SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
                    registry.register(new Scheme("https", socketFactory, 443));
                    HttpParams params = new BasicHttpParams();
                    SingleClientConnManager mgr = new SingleClientConnManager(params, registry);
                    httpclient = new DefaultHttpClient(mgr, params);

                    // details=true returns the topic list
                    String url = "https://iid.googleapis.com/iid/info/" + ConstantData.getNotificationToken(LandingActivity.this) + "?details=true";
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setHeader("Authorization", fcmServerKey);
                    httpPost.setHeader("Content-Type", "application/json");

                    // Execute HTTP Post Request
                    HttpResponse response = httpclient.execute(httpPost);

                    if (response.getStatusLine().getStatusCode() == 200) {

                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            responceStr = EntityUtils.toString(entity);
                        }

                    }
                    httpclient.getConnectionManager().shutdown();
                } catch (Exception ex) {
                    responceStr = "error:" + ex.toString();
                    SetExceptionTracker("error:", "SSL crtificate2", ex);
                }

                Log.i("response:--", "response-->>" + responceStr);
                return responceStr;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // A reply without rel, without rel.topics, or one that fails to parse leaves
                    // topicMap as an empty object, so the steps below treat the device as
                    // subscribed to nothing.
                    JSONObject topicObj = new JSONObject(result);
                    if (!topicObj.has("rel")) {
                        topicMap = new JSONObject();
                    } else {
                        JSONObject jsonObject = topicObj.getJSONObject("rel");
                        if (!jsonObject.has("topics")) {
                            topicMap = new JSONObject();
                        } else {
                            topicMap = jsonObject.getJSONObject("topics");
                        }
                    }
                    adpterRouteTopic.notifyDataSetChanged();
                } catch (Exception ex) {
                    topicMap = new JSONObject();
                    SetExceptionTracker("Topic", "k=========>", ex);
                }

                try {
                    Iterator<String> iter = topicMap.keys();
                    Log.i("Topic", "b=========>" + topicMap.length());
                    // isCounterGet is true only until this point is first reached, so recent
                    // messages are re-read once after the first subscription reply.
                    if (isCounterGet && ConstantData.getSelectedAgency(LandingActivity.this) != null) {
                        isCounterGet = false;
                        getRecentTopicMessages(false);
                    }
                    // Each topic the user no longer wants is unsubscribed on its own delayed post,
                    // 100 ms apart: the first at 100 ms, the second at 200 ms, and so on.
                    int j = 1;
                    while (iter.hasNext()) {
                        final String key = iter.next();
                        try {
                            for (int i = 0; i < topicList.size(); i++) {
                                if (topicList.get(i).getFullTopicUrl().equalsIgnoreCase(key)) {
                                    // A subscribed topic whose status is not "3" has status "3"
                                    // reported for it through checkTopicStatus.
                                    if (!topicList.get(i).getTopicStatusId().equalsIgnoreCase("3")) {
                                        checkTopicStatus(topicList.get(i).getTopicId(), "3");
                                    }
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            SetExceptionTracker("Topic", "", ex);
                        }

                        if (!ConstantData.isScribeTopicOrNot(LandingActivity.this, key)) {
                            final String topicnametounsubscribe = key;
                            // unsubscribe topics the user no longer wants
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    unsubscribTopic(topicnametounsubscribe);
                                }
                            }, 100 * j);
                            j++;
                        }
                    }
                } catch (Exception ex) {
                    SetExceptionTracker("Topic", "", ex);
                }

                // Status "1" topics are created through createTopic. Stored choices missing from
                // topicMap are subscribed at 100 ms times their index. For example, missing topics
                // at indexes 0 and 4 post at 0 and 400 ms, the last one sets
                // needtoReloadAfterSubscribe to 500, and the re-check below runs after 3500 ms.
                long needtoReloadAfterSubscribe = 0;
                try {
                    for (int i = 0; i < topicList.size(); i++) {
                        if (topicList.get(i).getTopicStatusId().equalsIgnoreCase("1")) {
                            createTopic(topicList.get(i).getFullTopicUrl(), topicList.get(i).getTopicId());
                        } else {
                            if (ConstantData.isScribeTopicOrNot(LandingActivity.this, topicList.get(i).getFullTopicUrl())) {
                                if (!topicMap.has(topicList.get(i).getFullTopicUrl())) {
                                    final String fturl = topicList.get(i).getFullTopicUrl();
                                    Log.v("needToSubscribe-->>2", fturl);
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            subscribTopic(fturl);
                                        }
                                    }, 100 * i);
                                    Log.v("pos-->>", "" + i);
                                    needtoReloadAfterSubscribe = (i + 1) * 100;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    SetExceptionTracker("Topic", "", ex);
                }

                // The re-check calls this method again, so the cycle repeats until every stored
                // choice shows up in topicMap.
                if (needtoReloadAfterSubscribe > 0) {
                    try {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                getFirebaseSubscribeTopic(3);
                            }
                        }, needtoReloadAfterSubscribe + 3000);
                    } catch (Exception ex) {
                    }
                }
                adpterRouteTopic.notifyDataSetChanged();
            }
        }
        GetSubscribeTopicAsync task = new GetSubscribeTopicAsync();
        task.execute(new String[]{""});
    }

    /**
     * Fetches one topic over SOAP, only to log whether its status already differs.
     * ChangeTopicStatus is then called every time, even when the reply is null.
     */
    public void checkTopicStatus(final String topicId, final String status) {
        class checkTopicStatusAsync extends AsyncTask<String, String, String> {
            @Override
            protected void onProgressUpdate(String... msg) {
            }

            @Override
            protected String doInBackground(String... params) {
                String response = doSOAPRequest(getSoapUrlByMethod("GetTopic"), checkTopicStatusRequest(topicId));
                return response;
            }

            @Override
            protected void onPostExecute(String resultXml) {
                if (resultXml != null) {
                    try {
                        String resultXmln = Utils.cleanNamespaces(resultXml);
                        // Collapses nil-marked empty elements whose names end in n. For example,
                        // <Description i:nil="true"/> becomes <Description/>.
                        String resultXmln2 = resultXmln.replace("n i:nil=\"true\"/>", "n/>");
                        String resultXmln3 = resultXmln2.replace("n i:nil=\"false\"/>", "n/>");
                        if (resultXmln3.contains("TopicStatusId>")) {
                            if (!resultXmln3.contains("TopicStatusId>" + status)) {
                                Log.d("Topic", "check Topic id==" + topicId + "=== status" + status);
                            }
                        }
                        Log.i("Quetion", resultXmln3);
                    } catch (Exception e) {
                        SetExceptionTracker("TransitWCF", "WS result xml error", e);
                    }
                }
                ChangeTopicStatus(topicId, status);
            }
        }
        checkTopicStatusAsync task = new checkTopicStatusAsync();
        task.execute(new String[]{""});
    }

    /**
     * Saves a topic's status over SOAP; the reply is only logged as done or not done.
     */
    public void ChangeTopicStatus(final String topicId, final String status) {
        class changeTopicStatusAsync extends AsyncTask<String, String, String> {
            @Override
            protected void onProgressUpdate(String... msg) {
            }

            @Override
            protected String doInBackground(String... params) {
                String response = doSOAPRequest(getSoapUrlByMethod("SaveTopicsStatus"), requestSaveTopicsStatus(topicId, status));
                return response;
            }

            @Override
            protected void onPostExecute(String resultXml) {
                if (resultXml != null) {
                    try {
                        String resultXmln = Utils.cleanNamespaces(resultXml);
                        String resultXmln2 = resultXmln.replace("n i:nil=\"true\"/>", "n/>");
                        String resultXmln3 = resultXmln2.replace("n i:nil=\"false\"/>", "n/>");
                        // Success is detected by the text Success>true appearing in the
                        // namespace-stripped reply.
                        if (resultXmln3.contains("Success>true")) {
                            Log.d("Topic", "Change Topics Status Done==" + topicId + "=>" + status);
                        } else {
                            Log.d("Topic", "Change Topics Status Not Done==" + topicId + "=>" + status);
                        }
                    } catch (Exception e) {
                        SetExceptionTracker("TransitWCF", "WS result xml error", e);
                    }
                }


            }
        }
        changeTopicStatusAsync task = new changeTopicStatusAsync();
        task.execute(new String[]{""});
    }

    /**
     * Reloads topicList from the SOAP GetTopics reply for the stored agency, records the count
     * through setOfflineTopic, and continues with getFirebaseSubscribeTopic. A null reply leaves
     * topicList unchanged and stops the chain.
     */
    public void getTopicFromRideSystem(final boolean isGetRecentTopic) {
        if (ConstantData.getSelectedAgency(LandingActivity.this) != null) {
            // The token is read on the UI thread before the task starts, so the worker thread gets
            // a plain string.
            final String token = ConstantData.getSelectedAgency(LandingActivity.this).getToken();
            class GetALLTopicsOFRideAsync extends
                    AsyncTask<String, String, String> {
                @Override
                protected void onProgressUpdate(String... msg) {
                }

                @Override
                protected String doInBackground(String... params) {
                    String response = doSOAPRequest(getSoapUrlByMethod("GetTopics"), topicsRequest(token));
                    return response;
                }

                @Override
                protected void onPostExecute(String resultxml) {
                    if (resultxml != null) {
                        try {
                            String resultXmln = Utils.cleanNamespaces(resultxml);
                            String result = resultXmln.replace("n i:nil=\"true\"/>", "n/>");
                            String resultXml = result.replace("n i:nil=\"false\"/>", "n/>");
                            SAXReader reader = new SAXReader();
                            // The //Topic XPath picks up Topic elements at any depth of the
                            // envelope.
                            List questions = reader.read(new StringReader(resultXml)).selectNodes(
                                    "//Topic");
                            topicList = new ArrayList<Topic>();
                            Log.d("Topic", "TransitVendor Name===========" + questions.size());
                            for (Object object : questions) {
                                Topic topic = Topic.fromDOM((Element) object);
                                // For example, "Route 5" becomes "Route_5". Names that
                                // ConstantData.validateTopicName rejects stay in the list but
                                // carry a message that the topic row shows next to a disabled
                                // switch.
                                topic.setFullTopicUrl(topic.getFullTopicUrl().replace(" ", "_"));
                                topic.setValideTopicName(ConstantData.validateTopicName(topic.getFullTopicUrl()));
                                if (!topic.isValideTopicName()) {
                                    topic.setTopicMessage("Invalide name");
                                }
                                topicList.add(topic);
                            }
                            if (isGetRecentTopic) {
                                getRecentTopicMessages(false);
                            }
                            ConstantData.setOfflineTopic(LandingActivity.this, topicList.size());
                            getFirebaseSubscribeTopic(5);
                        } catch (Exception e) {
                            SetExceptionTracker("Topic", "WS result xml error-->>1 ", e);
                        }
                    }
                }
            }
            GetALLTopicsOFRideAsync task = new GetALLTopicsOFRideAsync();
            task.execute(new String[]{""});
        }
    }

    /**
     * Re-reads recent messages for the subscribed topics and rebuilds topicMessageList. A stored
     * agency must exist, because its token is read before the task starts. The progress dialog is
     * created on every call but shown only when isProgress is true.
     */
    public void getRecentTopicMessages(final boolean isProgress) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading... ");
        progressDialog.setMessage("notifications...");
        if (isProgress) {
            progressDialog.show();
        }
        final String token = ConstantData.getSelectedAgency(LandingActivity.this).getToken();
        class GetRecentTopicMessagesAsync extends
                AsyncTask<String, String, String> {
            private List<Topic> notificationItems = new ArrayList<>();

            @Override
            protected void onProgressUpdate(String... msg) {
            }

            @Override
            protected String doInBackground(String... params) {
                // The method name keeps its trailing space so that it matches the key in
                // getSoapUrlByMethod.
                String response = doSOAPRequest(getSoapUrlByMethod("GetRecentTopicMessages "), getRecentTopicMessagesRequest(token));
                return response;
            }

            @Override
            protected void onPostExecute(String resultXml) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (resultXml != null) {
                    try {
                        String resultXmln = Utils.cleanNamespaces(resultXml);
                        String result = resultXmln.replace("n i:nil=\"true\"/>", "n/>");
                        String cleanXml = result.replace("n i:nil=\"false\"/>", "n/>");
                        SAXReader reader = new SAXReader();
                        List questions = reader.read(new StringReader(cleanXml)).selectNodes(
                                "//TopicMessage");
                        Log.d("Topic", "TransitVendor Name===========" + questions.size());
                        for (Object object : questions) {
                            Topic topic = Topic.fromDOM((Element) object);
                            topic.setFullTopicUrl(topic.getFullTopicUrl().replace(" ", "_"));
                            notificationItems.add(topic);
                        }
                    } catch (Exception e) {
                        SetExceptionTracker("Topic", "WS result xml error-->>2 ", e);
                    }
                }
                // Sorts by insert time text, compared in reverse, so the greatest string comes
                // first.
                Collections.sort(notificationItems, new Comparator<Topic>() {
                    public int compare(Topic lhs, Topic rhs) {
                        return rhs.getInsertdateutc().compareTo(lhs.getInsertdateutc());
                    }
                });
                // Every fetched message id is passed to ConstantData.setNotificationState with the
                // UNREAD state before deleted messages are filtered out.
                for (int j = 0; j < notificationItems.size(); j++) {
                    ConstantData.setNotificationState(LandingActivity.this, notificationItems.get(j).getMessageid(), "" + ConstantData.messageSatus.UNREAD);
                }
                topicMessageList = removeDeletedMsg(notificationItems);
                getUnreadNotification();
                adpterNotification.notifyDataSetChanged();
                // A notification list that is open gets its delete icon updated to match the new
                // messages.
                final Fragment fragment = getFragmentManager().findFragmentByTag(ConstantData.NOTIFICATION_FRAGMENT_TAG);
                if (fragment != null) {
                    if (fragment instanceof NotificationFrag) {
                        ((NotificationFrag) fragment).manageDeleteIconVisibility();
                    }
                }
            }
        }
        GetRecentTopicMessagesAsync task = new GetRecentTopicMessagesAsync();
        task.execute(new String[]{""});
    }

    /**
     * A one-button warning used when a topic switch is tapped offline; the Cancel button is set up
     * but hidden.
     */
    void internetWarningDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog);
        Button btnCancel, btnOkay;
        btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        btnOkay = (Button) dialog.findViewById(R.id.btnOkay);

        LinearLayout backLay = (LinearLayout) dialog.findViewById(R.id.backLay);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = backLay.getLayoutParams();
        params.width = width - 80;
        backLay.setLayoutParams(params);

        tvTitle.setText("Please check your Internet settings");
        btnOkay.setText("Ok");
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnCancel.setVisibility(View.GONE);
        btnCancel.setText("Cancel");

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fetches the device's real topic subscriptions the same way as getFirebaseSubscribeTopic. It
     * then only re-runs checkSubScribeTopic, which decides whether the reconciliation loop goes
     * on.
     */
    private void getLiveTopicsStatus() {
        class GetSubscribeTopicAsync extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... urls) {
                String responceStr = "";
                try {
                    HttpClient httpclient;
                    SchemeRegistry registry = new SchemeRegistry();
                    SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
                    registry.register(new Scheme("https", socketFactory, 443));
                    HttpParams params = new BasicHttpParams();
                    SingleClientConnManager mgr = new SingleClientConnManager(params, registry);
                    httpclient = new DefaultHttpClient(mgr, params);

                    String url = "https://iid.googleapis.com/iid/info/" + ConstantData.getNotificationToken(LandingActivity.this) + "?details=true";
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setHeader("Authorization", fcmServerKey);
                    httpPost.setHeader("Content-Type", "application/json");

                    HttpResponse response = httpclient.execute(httpPost);

                    if (response.getStatusLine().getStatusCode() == 200) {

                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            responceStr = EntityUtils.toString(entity);
                        }
                    }
                    httpclient.getConnectionManager().shutdown();
                } catch (Exception ex) {
                    SetExceptionTracker("error:", "SSL cetificate3", ex);
                    SetExceptionTracker("Topic", "1-->>" + ex.getMessage(), ex);
                }
                Log.i("response:--2", "response-->>" + responceStr);
                return responceStr;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    JSONObject topicObj = new JSONObject(result);
                    if (result != null) {
                        if (!topicObj.has("rel")) {
                            topicMap = new JSONObject();
                        } else {
                            JSONObject jsonObject = topicObj.getJSONObject("rel");
                            if (!jsonObject.has("topics")) {
                                topicMap = new JSONObject();
                            } else {
                                topicMap = jsonObject.getJSONObject("topics");
                            }
                        }
                    }
                } catch (Exception ex) {
                    // A failed fetch returns "", which throws in the JSONObject constructor.
                    // topicMap then keeps its previous value instead of being emptied as in
                    // getFirebaseSubscribeTopic.
                    SetExceptionTracker("Topic", "Sw 12 ==>", ex);
                }

                checkSubScribeTopic(false);
                adpterRouteTopic.notifyDataSetChanged();
            }
        }
        GetSubscribeTopicAsync task = new GetSubscribeTopicAsync();
        task.execute(new String[]{""});
    }

    /**
     * Compares stored choices with topicMap. For example, stored {a, b} with topicMap {b, c} gives
     * a=>"1" and c=>"0". While topicMap is null, both passes are skipped and the map is empty.
     */
    private HashMap<String, String> checkTopicSubscription() {
        HashMap<String, String> needToChangesStatus = new HashMap<>();

        HashMap<String, String> userSubscribeDic = ConstantData.getAllSubscribeTopic(LandingActivity.this);
        for (int i = 0; i < topicList.size(); i++) {
            if (userSubscribeDic.containsKey(topicList.get(i).getFullTopicUrl())) {
                if (topicMap != null) {
                    if (!topicMap.has(topicList.get(i).getFullTopicUrl())) {
                        needToChangesStatus.put(topicList.get(i).getFullTopicUrl(), "1");//need to scribe
                    }
                } else {
                    Log.i("Topic", "TopicMap null=");
                }
            }
        }

        if (topicMap != null) {
            Iterator<String> iter = topicMap.keys();
            while (iter.hasNext()) {
                final String key = iter.next();
                if (!userSubscribeDic.containsKey(key)) {
                    needToChangesStatus.put(key, "0");//need to unsubscrib
                }
            }
        }
        return needToChangesStatus;
    }

    /**
     * Runs the subscription loop. The first call with pending changes marks the timer as running
     * and calls itself with timerCall true. Each timer call schedules the next one 5 seconds
     * later, applies the changes, then posts getLiveTopicsStatus to re-read the real state. Once
     * no changes remain, the timer is cleared and the topics are reloaded from the server.
     */
    private void checkSubScribeTopic(boolean timerCall) {

        changesTopicDic = checkTopicSubscription();
        if (changesTopicDic.size() > 0) {
            if (!subscribeTimerStatus || timerCall) {
                Log.i("Topic", "sw start ==============" + changesTopicDic.size());
                if (timerCall) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            checkSubScribeTopic(true);
                        }
                    }, 5000);
                }
                if (!subscribeTimerStatus) {
                    subscribeTimerStatus = true;
                    checkSubScribeTopic(true);
                }
            }

            if (timerCall) {
                int i = 0;
                // Spreads the changes over 4 ms at most, with a gap capped at 0.5 ms. With 10
                // changes the gap is 0.4, so (long)(i*0.4) gives delays 0,0,0,1,1,2,2,2,3,3, and
                // the status re-check posts at 4 ms. With 2 changes the gap is capped at 0.5, so
                // both post at 0 ms and the re-check at 1 ms.
                double delaygap = 4.0 / changesTopicDic.size();
                if (delaygap > .5) {
                    delaygap = .5;
                }
                for (Map.Entry<String, String> pair : changesTopicDic.entrySet()) {

                    final String topicName = pair.getKey();
                    final boolean isSubScribe = pair.getValue().equalsIgnoreCase("1") ? true : false;

                    Log.i("Topic", "sw 3 ==============" + topicName + "=>" + (isSubScribe ? "true" : "false"));
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (isSubScribe) {
                                Log.i("Topic", "sw 4 ==============" + topicName);
                                subscribTopic(topicName);
                            } else {
                                Log.i("Topic", "sw 5 ==============" + topicName);
                                unsubscribTopic(topicName);
                            }
                        }
                    }, (long) (i * delaygap));
                    i++;
                }

                Handler handler = new Handler();
                final double finalI1 = i;
                final double finalDelaygap1 = delaygap;
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Log.i("Topic", "sw 6 ==============");
                        getLiveTopicsStatus();
                    }
                }, (long) (finalI1 * finalDelaygap1));
            }
        } else {
            Log.i("Topic", "timer stop...!");
            subscribeTimerStatus = false;
            adpterRouteTopic.notifyDataSetChanged();
            // An enterprise build reloads topics only when an agency is stored.
            if (!isEnterprises || ConstantData.getSelectedAgency(LandingActivity.this) != null) {
                getTopicFromRideSystem(false);
            }
        }
        adpterRouteTopic.notifyDataSetChanged();
    }

    /**
     * adpterNotification is created inside a try in onCreate, so this call is also wrapped; a
     * failure leaves the list as it was.
     */
    public void setNotificationList() {
        try {
            adpterNotification.notifyDataSetChanged();
        } catch (Exception ex) {

        }
    }

    /**
     * Removes any Quick ride entry, then inserts one at index 2 when it is allowed. sideMenuInt
     * always adds Send feedback and Tour, so the list has at least 2 entries and index 2 is valid.
     * For example, [Notifications, Send feedback, Tour] becomes [Notifications, Send feedback,
     * Quick ride, Tour].
     */
    void addQuickRideInSideMenuIfNeeded(Agency selAgency) {
        removeFromSideMenuwithName(getString(R.string.QuickRide));
        if (isQuickRideEnable(selAgency) || ConstantData.isTesting) {
            SideMenuData sidemenuData = new SideMenuData();
            sidemenuData.setName(getString(R.string.QuickRide));
            sidemenuData.setIcon(R.mipmap.ic_quick_ride);
            sideMenuValue.add(2, sidemenuData);
        }
        adpOfSideMenu.notifyDataSetChanged();
    }

    /**
     * True for a non-null agency whose quick ride URL passes URLUtil.isValidUrl, or for any
     * non-null agency when ConstantData.isTesting is set.
     */
    boolean isQuickRideEnable(Agency selAgency) {
        boolean isQuickRide = false;
        if (selAgency != null && (selAgency.getQuickRideUrl() != null || ConstantData.isTesting)) {
            String quickRideUrlString = selAgency.getQuickRideUrl();
            if (URLUtil.isValidUrl(quickRideUrlString) || ConstantData.isTesting) {
                isQuickRide = true;
            }
        }
        return isQuickRide;
    }

    /**
     * Removes only the first entry whose name matches, ignoring case.
     */
    private void removeFromSideMenuwithName(final String menuName) {
        for (int i = 0; i < sideMenuValue.size(); i++) {
            SideMenuData sidemenuData = sideMenuValue.get(i);
            if (sidemenuData.getName().equalsIgnoreCase(menuName)) {
                sideMenuValue.remove(i);
                break;
            }
        }
    }

    /**
     * Menu order is Notifications (unless the old task bar is used), Send feedback, Tour the app,
     * then Change transit agency for enterprise builds. Quick ride and E-money entries are added
     * later from the agency data.
     */
    void sideMenuInt() {
        if(!ConstantData.isOldTaskBar) {
            SideMenuData sidemenuData = new SideMenuData();
            sidemenuData.setName(getString(R.string.Notifications));
            sidemenuData.setIcon(R.mipmap.notification_setting_icon);
            sideMenuValue.add(sidemenuData);
        }

        SideMenuData sidemenuData = new SideMenuData();
        sidemenuData.setName(getString(R.string.Sendfeedback));
        sidemenuData.setIcon(R.mipmap.send_feedback);
        sideMenuValue.add(sidemenuData);

        SideMenuData sidemenuData1 = new SideMenuData();
        sidemenuData1.setName(getString(R.string.Tourtheapp));
        sidemenuData1.setIcon(R.mipmap.ic_mobile);
        sideMenuValue.add(sidemenuData1);

        if (isEnterprises) {
            SideMenuData sidemenuData2 = new SideMenuData();
            sidemenuData2.setName(getString(R.string.Changetransitagency));
            sidemenuData2.setIcon(R.mipmap.change_agency);
            sideMenuValue.add(sidemenuData2);
        }
    }

    /**
     * Binds the layout views and hides the badge through getUnreadNotification; it must run before
     * webView, framLay or the badge are used.
     */
    void findID() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Starts with the right-hand drawer closed.
        mDrawerLayout.closeDrawer(Gravity.END);
        mDrawerList = (ListView) findViewById(R.id.navdrawer);
        mDrawerList2 = (ListView) findViewById(R.id.navdrawer2);
        webView = (WebView) findViewById(R.id.web_view);
        imgNavigation = (ImageView) findViewById(R.id.imgNavigation);
        imgFavourite = (ImageView) findViewById(R.id.imgFavourite);
        framLay = (FrameLayout) findViewById(R.id.framLay);
        layBottom = (LinearLayout) findViewById(R.id.layBottom);
        relLayRouteNavigation = (RelativeLayout) findViewById(R.id.relLayRouteNavigation);
        tvTotalNotification = (BadgeView) findViewById(R.id.tvTotalNotification);
        getUnreadNotification();
    }

    /**
     * Dispatches a tap by the view's id, either to a page function or to a native screen.
     */
    public void bottomMenuClick(View view) {
        if (view.getId() == R.id.imgNavigation) {
            webView.loadUrl("javascript:FindMe()");
        } else if (view.getId() == R.id.imgNavigationRoute) {
            webView.loadUrl("javascript:ShowRoutesMenu()");
        } else if (view.getId() == R.id.imgNotification) {
            if (ConstantData.getSelectedAgency(LandingActivity.this) != null) {
                // Notifications open only with a stored agency. The list fragment's tab callback
                // marks the message at that position for deletion.
                fragments = new NotificationFrag();
                ((NotificationFrag) fragments).setTabInterFace(new ClickInterFAce() {
                    @Override
                    public void tabClick(int pos) {
                        selectedDeleteItem.put(topicMessageList.get(pos).getMessageid(), topicMessageList.get(pos).getMessageid());
                        adpterNotification.notifyDataSetChanged();
                    }
                });
                selectedFrag_2 = "" + ConstantData.selectedFrag.NotificationFrag;
                setFrag(fragments, ConstantData.NOTIFICATION_FRAGMENT_TAG);
            }
        } else if (view.getId() == R.id.imgRefresh) {
            // Refresh restarts the activity, which reloads the agency, the page and every list.
            Log.v("refresh map", "click");
            startActivity(new Intent(this, LandingActivity.class));
            finish();
        } else if (view.getId() == R.id.layFavourite || view.getId() == R.id.imgFavourite) {
            webView.loadUrl("javascript:showFavorites()");
        } else if (view.getId() == R.id.imgDrawer) {
            // Closes whichever drawer is open, right side first; with both closed it opens the
            // right one.
            if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
                mDrawerLayout.closeDrawer(Gravity.END);
            } else if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            } else {
                mDrawerLayout.openDrawer(Gravity.END);
            }
        } else if (view.getId() == R.id.imgRideSystem) {
            // These branches open fixed web addresses in an external viewer.
            Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://transit-vendor.example/"));
            startActivity(myIntent);
        } else if (view.getId() == R.id.imgFacebook) {
            Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/TransitVendor"));
            startActivity(myIntent);
        } else if (view.getId() == R.id.imgTwitter) {
            Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/transitvendor"));
            startActivity(myIntent);
        } else if (view.getId() == R.id.imgSearch) {
            webView.loadUrl("javascript:SearchStops()");
        }
    }

    /**
     * Lists sideMenuValue in the right drawer. Each row's tap is routed by comparing its display
     * name with string resources, so changing those strings changes the routing.
     */
    public class AdpOfSideMenu extends BaseAdapter {
        @Override
        public int getCount() {
            return sideMenuValue.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the menu entry.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderForSideMenu holder;

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adp_of_side_menu, parent, false);
                holder = new ViewHolderForSideMenu(convertView);
                convertView.setTag(holder);
            } else
                holder = (ViewHolderForSideMenu) convertView.getTag();

            holder.tv_title.setText(sideMenuValue.get(position).getName());
            holder.imageView.setImageResource(sideMenuValue.get(position).getIcon());
            // A new listener is attached on every bind and captures that row's position.
            holder.layBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sideMenuValue.get(position).getName().equalsIgnoreCase(getString(R.string.Tourtheapp))) {
                        mDrawerLayout.closeDrawer(Gravity.END);
                        selectedFrag_2 = "" + ConstantData.selectedFrag.TourTheApp;
                        LoadTakeTour();
                    } else if (sideMenuValue.get(position).getName().equalsIgnoreCase(getString(R.string.Changetransitagency))) {
                        fragments = new ChangeAgencyFrag();
                        selectedFrag_2 = "" + ConstantData.selectedFrag.ChangeAgencyFrag;
                        setFrag(fragments, ConstantData.COMMAN_FRAGMENT_TAG);
                    } else if (sideMenuValue.get(position).getName().equalsIgnoreCase(getString(R.string.QuickRide))) {
                        fragments = new QuickRideFrag();
                        selectedFrag_2 = "" + ConstantData.selectedFrag.QuickRide;
                        setFrag(fragments, ConstantData.COMMAN_FRAGMENT_TAG);
                    } else if (sideMenuValue.get(position).getName().equalsIgnoreCase(getString(R.string.Sendfeedback))) {
                        mDrawerLayout.closeDrawer(Gravity.END);
                        // Send feedback reaches the page only when storage access is already
                        // granted. Otherwise checkStoragePermission asks, and the user has to tap
                        // again after answering.
                        if (checkStoragePermission()) {
                            webView.loadUrl("javascript:SendFeedback()");
                        }
                    } else if (sideMenuValue.get(position).getName().equalsIgnoreCase(getString(R.string.Notifications))) {
                        if (ConstantData.getSelectedAgency(LandingActivity.this) != null) {
                            fragments = new NotificationFrag();
                            ((NotificationFrag) fragments).setTabInterFace(new ClickInterFAce() {
                                @Override
                                public void tabClick(int pos) {
                                    selectedDeleteItem.put(topicMessageList.get(pos).getMessageid(), topicMessageList.get(pos).getMessageid());
                                    adpterNotification.notifyDataSetChanged();
                                }
                            });
                            selectedFrag_2 = "" + ConstantData.selectedFrag.NotificationFrag;
                            setFrag(fragments, ConstantData.NOTIFICATION_FRAGMENT_TAG);
                        }
                    } else if (sideMenuValue.get(position).getName().equalsIgnoreCase(getString(R.string.Emoney))) {
                        // The E-money entry carries its own URL, set from the client features
                        // reply.
                        EMoneyFrag fragment = new EMoneyFrag();
                        fragment.setBusPassURL(sideMenuValue.get(position).getUrl());
                        fragments = fragment;
                        selectedFrag_2 = "" + ConstantData.selectedFrag.EMoney;
                        setFrag(fragments, ConstantData.COMMAN_FRAGMENT_TAG);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Adds the fragment over the map in framLay, on the back stack under the name "fragment". The
     * caller sets selectedFrag_2 so that onBackPressed knows how to unwind it.
     */
    public void setFrag(final Fragment fragments, String TAG) {
        mDrawerLayout.closeDrawer(Gravity.END);
        if (framLay.getVisibility() == View.GONE) {
            framLay.setVisibility(View.VISIBLE);
        }
        try {
            // add, not replace, so earlier overlay fragments stay below the new one. The tag is
            // what findFragmentByTag looks for in onBackPressed and getRecentTopicMessages.
            fragmentManager.beginTransaction().addToBackStack("fragment").add(R.id.framLay, fragments, TAG).setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
        } catch (Exception ex) {
            SetExceptionTracker("Error-->>" + 27, "3-", ex);
        }
    }


    /**
     * Holds one side menu row's views, kept in the row's tag so a recycled row skips the
     * findViewById calls.
     */
    private class ViewHolderForSideMenu {
        private TextView tv_title;
        private ImageView imageView;
        LinearLayout layBack;

        ViewHolderForSideMenu(View v) {
            tv_title = (TextView) v.findViewById(R.id.tvTitle);
            imageView = (ImageView) v.findViewById(R.id.imageView);
            layBack = (LinearLayout) v.findViewById(R.id.layBack);
        }
    }

    /**
     * Creates a new drawer toggle and listener on each call; onBackPressed calls it again after
     * closing an overlay.
     */
    public void initDrawer() {
        drawerArrow = new DrawerArrowDrawable(this) {
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.END);

        drawerToggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, R.drawable.ic_drawer, 0, 0) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                isDrawerOpen = false;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                isDrawerOpen = true;
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The open and close thresholds leave a gap, so the flag does not flip back and
                // forth near the middle. For example, sliding to 0.6 marks it open, and it stays
                // open at 0.5 until the offset drops below 0.45.
                if (slideOffset > 0.55 && !isDrawerOpen) {
                    onDrawerOpened(drawerView);
                    isDrawerOpen = true;
                } else if (slideOffset < 0.45 && isDrawerOpen) {
                    onDrawerClosed(drawerView);
                    isDrawerOpen = false;
                }
            }
        };
        mDrawerLayout.setDrawerListener(drawerToggle);
        // Keep the drawer from being swiped open
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Loads the map config for the stored agency. It stores the site title and API key, builds the
     * link list and updates the bottom buttons. If the request or parsing fails, it sets the
     * fallback favorites and FindMe flags instead.
     */
    private void getMapConfig() {
        class GetMapConfig extends AsyncTask<String, Void, String> {
            private String urlstr;

            @Override
            protected void onPreExecute() {
                if (ConstantData.getSelectedAgency(LandingActivity.this).getClientId().equalsIgnoreCase("73")) {
                    urlstr = ConstantData.GetUrlWithOutWWWAddHttp(ConstantData.getSelectedAgency(LandingActivity.this).getWebAddress() + ConstantData.getMapConfig);
                } else {
                    urlstr = ConstantData.GetUrlWithWWWAndHttp(ConstantData.getSelectedAgency(LandingActivity.this).getWebAddress() + ConstantData.getMapConfig);
                }
            }

            @Override
            protected String doInBackground(String... urls) {
                String responceStr = "";
                try {

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(urlstr);
                    httpGet.setHeader(new BasicHeader("Content-Type", "application/json"));

                    HttpResponse response = httpclient.execute(httpGet);
                    Log.d("WebInvoke", "MapConfigue: " + response.getStatusLine().getStatusCode());
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            responceStr = EntityUtils.toString(entity);
                        }
                    }
                    httpclient.getConnectionManager().shutdown();
                } catch (Exception ex) {
                    SetExceptionTracker("error:" + ex.toString(), "", ex);
                }
                return responceStr;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    ConstantData.setSiteTitle(LandingActivity.this, jsonObject.getString("SiteTitle"));

                    JSONArray jsonArray = jsonObject.getJSONArray("MenuLinks");
                    String PACKAGE_NAME = getApplicationContext().getPackageName();
                    if (jsonArray != null) {
                        sidemenuLinks = new ArrayList<SideMenuData>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObjectMenuLinks = jsonArray.getJSONObject(i);
                                // For two specific package names, an entry that has
                                // Is_Displayed_On_Mobile is listed only when that flag is true.
                                // Entries without the flag, and every entry in other builds, are
                                // always listed.
                                if ((PACKAGE_NAME.equalsIgnoreCase("com.ridesystems.alexionrides") || PACKAGE_NAME.equalsIgnoreCase("com.ad.android.ridesystems.ridetraq")) && jsonObjectMenuLinks.has("Is_Displayed_On_Mobile")) {
                                    if (jsonObjectMenuLinks.getBoolean("Is_Displayed_On_Mobile")) {
                                        SideMenuData sidemenuData = new SideMenuData();
                                        sidemenuData.setContent(jsonObjectMenuLinks.getString("Content"));
                                        sidemenuData.setUrl(jsonObjectMenuLinks.getString("Url"));
                                        sidemenuLinks.add(sidemenuData);
                                    }
                                } else {
                                    SideMenuData sidemenuData = new SideMenuData();
                                    sidemenuData.setContent(jsonObjectMenuLinks.getString("Content"));
                                    sidemenuData.setUrl(jsonObjectMenuLinks.getString("Url"));
                                    sidemenuLinks.add(sidemenuData);
                                }
                            } catch (Exception ex) {
                                sidemenuLinks = new ArrayList<SideMenuData>();
                            }
                        }
                    }
                    mDrawerList2.setAdapter(adpterSideMenuLink);
                    ConstantData.setApiKey(LandingActivity.this, jsonObject.getString("ApiKey"));
                    setTitle();

                } catch (Exception ex) {
                    // Reached for an empty reply, a parse error or a missing key. A reply that
                    // fails only at ApiKey has already stored its title and links.
                    ConstantData.setEnableFavorites(LandingActivity.this);
                    ConstantData.setEnableFindMe(LandingActivity.this, false);
                }
                // Runs after success or failure, so the FindMe and favorites buttons always match
                // the stored flags.
                setBottomButtonEnableOrNot();
            }
        }
        GetMapConfig task = new GetMapConfig();
        task.execute(new String[]{""});
    }

    /**
     * Looks for client feature 19 and adds an E-money menu entry whose URL is the first setting's
     * value. If no such feature with settings exists, it removes any E-money entry.
     */
    private void getClientFeatures(final Agency selectedAgency) {
        class GetClientFeature extends AsyncTask<String, Void, String> {
            private String urlstr;

            @Override
            protected void onPreExecute() {
                urlstr = "http://www.admin.transit-vendor.example/api/Clients/getclientfeatures?ClientId=" + selectedAgency.getClientId();
            }

            @Override
            protected String doInBackground(String... urls) {
                String responceStr = "";
                try {

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(urlstr);
                    httpGet.setHeader(new BasicHeader("Content-Type", "application/json"));

                    HttpResponse response = httpclient.execute(httpGet);
                    Log.d("WebInvoke", "Feature : " + response.getStatusLine().getStatusCode());
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            responceStr = EntityUtils.toString(entity);
                        }
                    }
                    httpclient.getConnectionManager().shutdown();
                } catch (Exception ex) {
                    SetExceptionTracker("error:" + ex.toString(), "", ex);
                }
                return responceStr;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    SideMenuData sidemenuData = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // When several entries match, the last one with settings sets the entry.
                        if (jsonArray.getJSONObject(i).getInt("FeatureID") == 19) {
                            JSONArray settings = jsonArray.getJSONObject(i).getJSONArray("Settings");
                            if (settings.length() > 0) {
                                String busPassUrl = settings.getJSONObject(0).getString("SettingValue");
                                sidemenuData = new SideMenuData();
                                sidemenuData.setName(getString(R.string.Emoney));
                                sidemenuData.setIcon(R.mipmap.ic_emoney);
                                sidemenuData.setUrl(busPassUrl);
                            }
                        }
                    }
                    if (sidemenuData == null) {
                        removeFromSideMenuwithName(getString(R.string.Emoney));
                    } else {
                        // The entry is appended to the end of the menu.
                        sideMenuValue.add(sidemenuData);
                    }
                    adpOfSideMenu.notifyDataSetChanged();

                } catch (Exception ex) {
                    SetExceptionTracker("error:" + ex.toString(), "", ex);
                }

            }
        }
        GetClientFeature task = new GetClientFeature();
        task.execute(new String[]{""});
    }

    /**
     * Last known state of the GPS and network location providers, read in onCreate and on every
     * left menu tap; checkGps warns only when both are false.
     */
    boolean gps_enabled = false;
    boolean network_enabled = false;

    /**
     * Disabled buttons are tinted gray (#8E8E8E) and enabled ones black, so the look follows the
     * stored flags.
     */
    void setBottomButtonEnableOrNot() {
        if (!ConstantData.getEnableFindMe(LandingActivity.this)) {
            imgNavigation.setEnabled(false);
            imgNavigation.setColorFilter(Color.parseColor("#8E8E8E"));
        } else {
            imgNavigation.setEnabled(true);
            imgNavigation.setColorFilter(Color.parseColor("#000000"));
        }

        if (!ConstantData.getEnableFavorites(LandingActivity.this)) {
            imgFavourite.setColorFilter(Color.parseColor("#8E8E8E"));
            imgFavourite.setEnabled(false);
        } else {
            imgFavourite.setEnabled(true);
            imgFavourite.setColorFilter(Color.parseColor("#000000"));
        }
    }

    /**
     * Shows the stored site title, or the app name when it is empty or reading it fails. It then
     * sends a local MAIN broadcast, which mReceiver also listens for.
     */
    public void setTitle() {
        try {
            if (ConstantData.getSiteTitle(LandingActivity.this).equalsIgnoreCase("")) {
                app_title.setText(getResources().getString(R.string.app_name));
            } else {
                app_title.setText(ConstantData.getSiteTitle(LandingActivity.this));
            }
            Log.v("title-->>", "title-->>" + (app_title.getText().toString()));

            Intent i = new Intent(Intent.ACTION_MAIN);
            i.putExtra(Utils.KEY_TITLE, "Announcements");
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        } catch (Exception ex) {
            SetExceptionTracker("title-->>", "title-->>" + (getResources().getString(R.string.app_name)), ex);
            app_title.setText(getResources().getString(R.string.app_name));
        }
    }

    /**
     * Paints the custom header with the action bar color and the left icon and title in white.
     */
    public void setColorOfActionbar() {
        LayoutHeadetr.setBackgroundColor(getResources().getColor(R.color.actionbar_background));
        imgLeftMenu.setColorFilter(getResources().getColor(R.color.white));
        imgLeftMenu.setColorFilter(getResources().getColor(R.color.white));
        app_title.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * For request code 1, each denied permission opens the forced-permission dialog. Location
     * answers then go through the shared loop below. Every other code returns at once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case YOUR_REQUEST_CODE_READ_PHONE_STATE:
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        final int len = permissions.length;
                        for (int i = 0; i < len; i++) {
                            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                ConstantData.ShowForcefullyRequestPermissionDialog(this);
                            }
                        }
                    }
                } catch (Exception ex) {
                    SetExceptionTracker("error-->>" + 24, ex.getMessage(), ex);
                }
                break;

            case REQUEST_CODE_FOR_ACCESS_FINE_LOCATION:
                break;

            default:
                return;
        }

        // Both the phone state and the location result go on here
        try {
            // Works per permission. For example, with both location permissions granted, FindMe is
            // called twice; with one granted and one denied, the dialog opens once and FindMe runs
            // once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final int len = permissions.length;
                for (int i = 0; i < len; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        ConstantData.ShowForcefullyRequestPermissionDialog(this);
                    } else {
                        webView.loadUrl("javascript:FindMe()");
                    }
                }
            }
        } catch (Exception ex) {
            SetExceptionTracker("error-->>" + 25, ex.getMessage(), ex);
        }
    }

    /**
     * Shows a dialog only when both providers are off; its main button opens the system location
     * settings.
     */
    void checkGps() {
        if (!gps_enabled && !network_enabled) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alert_dialog);
            Button btnCancel, btnOkay;
            btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

            TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
            btnOkay = (Button) dialog.findViewById(R.id.btnOkay);

            LinearLayout backLay = (LinearLayout) dialog.findViewById(R.id.backLay);
            int width = getWindowManager().getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams params = backLay.getLayoutParams();
            params.width = width - 80;
            backLay.setLayoutParams(params);

            tvTitle.setText(getApplicationContext().getResources().getString(R.string.gps_network_not_enabled));
            btnOkay.setText(context.getResources().getString(R.string.open_location_settings));
            btnOkay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(myIntent);
                }
            });
            btnCancel.setText(context.getResources().getString(R.string.Cancel));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Badge count is the number of messages minus those marked READ or DELETED in the preferences
     * file "msgStat" plus the agency token. For example, 5 messages with 2 read give 3. Without a
     * stored agency, or when the count reaches 0, the badge is hidden.
     */
    public void getUnreadNotification() {
        int counter = 0;
        if (ConstantData.getSelectedAgency(LandingActivity.this) != null) {
            if (topicMessageList.size() > 0) {
                counter = topicMessageList.size();
            }
            String token = ConstantData.getSelectedAgency(LandingActivity.this).getToken();
            SharedPreferences sharedPreferences = getSharedPreferences("msgStat" + token, Context.MODE_PRIVATE);
            Map<String, ?> dicNotification = sharedPreferences.getAll();
            HashMap<String, String> tmpNotificationDic = new HashMap<String, String>();
            for (Map.Entry<String, ?> entry : dicNotification.entrySet()) {
                tmpNotificationDic.put(entry.getKey(), entry.getValue().toString());
            }
            for (int i = 0; i < topicMessageList.size(); i++) {
                if (tmpNotificationDic.containsKey(topicMessageList.get(i).getMessageid())) {
                    if (tmpNotificationDic.get(topicMessageList.get(i).getMessageid()).equalsIgnoreCase("" + ConstantData.messageSatus.READ) || tmpNotificationDic.get(topicMessageList.get(i).getMessageid()).equalsIgnoreCase("" + ConstantData.messageSatus.DELETED)) {
                        counter--;
                    }
                }
            }
        }

        if (counter > 0) {
            tvTotalNotification.setVisibility(View.VISIBLE);
            tvTotalNotification.setText("" + counter);
        } else {
            tvTotalNotification.setText("");
            tvTotalNotification.setVisibility(View.GONE);
        }
    }

    /**
     * Messages from the last recent-messages reply, newest first with deleted ones removed;
     * AdpterNotification and the badge count read it.
     */
    public List<Topic> topicMessageList = new ArrayList<Topic>();

    /**
     * Returns a new list without the messages whose stored state is DELETED. If a lookup throws,
     * the messages kept up to that point are returned.
     */
    public List<Topic> removeDeletedMsg(List<Topic> notificationItems) {
        List<Topic> notificationItemsTmp = new ArrayList<Topic>();

        try {
            for (int j = 0; j < notificationItems.size(); j++) {
                if (!ConstantData.getNotificationState(this, notificationItems.get(j).getMessageid()).equalsIgnoreCase("" + ConstantData.messageSatus.DELETED)) {
                    notificationItemsTmp.add(notificationItems.get(j));
                }
            }
        } catch (Exception ex) {
            SetExceptionTracker("error-->>" + 26, ex.toString(), ex);
        }
        return notificationItemsTmp;
    }

    /**
     * agencyList is the latest parsed agency list. filterAgencyList is set to the same list object
     * in the enterprise path of GetClientList.
     */
    public List<Agency> agencyList = new ArrayList<Agency>();
    public List<Agency> filterAgencyList = new ArrayList<Agency>();


    /**
     * Binds topicMessageList rows with their title, text, time and read state. An empty list still
     * yields one row, with its views hidden.
     */
    public class AdpterNotification extends RecyclerView.Adapter<LandingActivity.AdpterNotification.ViewHolder> {

        @Override
        public LandingActivity.AdpterNotification.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Rebuilds the topic id to title map each time a row is created, so titles follow the
            // current topicList and subscriptions.
            final View view = View.inflate(viewGroup.getContext(), R.layout.adp_of_notification, null);
            LandingActivity.AdpterNotification.ViewHolder holder = new ViewHolder(view);
            // Map the ids of the subscribed topics to their titles
            HashMap<String, String> userSubcribeDic = ConstantData.getAllSubscribeTopic(LandingActivity.this);
            for (int ii = 0; ii < topicList.size(); ii++) {
                if (userSubcribeDic.containsKey(topicList.get(ii).getFullTopicUrl())) {
                    topicTitleMap.put(topicList.get(ii).getTopicId(), topicList.get(ii).getDescription());
                }
            }
            return holder;
        }


        /**
         * Only notifies the view. topicMessageList must already have lost the item, or the counts
         * will not match.
         */
        public void removeItem(int position) {
            notifyItemRemoved(position);
            notifyDataSetChanged();

        }

        @Override
        public void onBindViewHolder(final LandingActivity.AdpterNotification.ViewHolder viewHolder, final int position) {
            if (topicMessageList.size() > 0) {
                viewHolder.backLay.setVisibility(View.VISIBLE);
                viewHolder.nTitle.setVisibility(View.VISIBLE);
                viewHolder.nTimeStamp.setVisibility(View.VISIBLE);
                // Starts with the fixed fallback title and replaces it when topicTitleMap knows
                // the message's topic.
                viewHolder.nTitle.setText("Transit Vendor");
                if (topicTitleMap.containsKey(topicMessageList.get(position).getTopicId())) {
                    viewHolder.nTitle.setText(topicTitleMap.get(topicMessageList.get(position).getTopicId()));
                }
                viewHolder.nDescription.setText(topicMessageList.get(position).getMessage());
                viewHolder.nTimeStamp.setText(ConstantData.getNotificationTimeFromServer(topicMessageList.get(position).getInsertdateutc()));

                if (isDeleteActive) {
                    viewHolder.checkDelete.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.checkDelete.setVisibility(View.GONE);
                }

                // A message id missing from selectedDeleteItem makes get return null; the call on
                // it then throws, and the catch leaves the box unchecked.
                try {
                    if (!selectedDeleteItem.get(topicMessageList.get(position).getMessageid()).equalsIgnoreCase("")) {
                        viewHolder.checkDelete.setChecked(true);
                    } else {
                        viewHolder.checkDelete.setChecked(false);
                    }
                } catch (Exception ex) {
                    viewHolder.checkDelete.setChecked(false);
                }
                viewHolder.checkDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (viewHolder.checkDelete.isChecked()) {
                            viewHolder.checkDelete.setChecked(true);
                            selectedDeleteItem.put(topicMessageList.get(position).getMessageid(), topicMessageList.get(position).getMessageid());
                        } else {
                            viewHolder.checkDelete.setChecked(false);
                            selectedDeleteItem.remove(topicMessageList.get(position).getMessageid());
                        }
                    }
                });

                // Tapping a row marks its message READ and rebinds, which turns its bold text to
                // normal.
                viewHolder.backLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConstantData.setNotificationState(LandingActivity.this, topicMessageList.get(position).getMessageid(), "" + ConstantData.messageSatus.READ);
                        adpterNotification.notifyDataSetChanged();
                    }
                });

                if (ConstantData.getNotificationState(LandingActivity.this, topicMessageList.get(position).getMessageid()).equalsIgnoreCase("" + ConstantData.messageSatus.READ)) {
                    viewHolder.card_view.setVisibility(View.VISIBLE);
                    viewHolder.nTitle.setTypeface(Typeface.DEFAULT);
                    viewHolder.nDescription.setTypeface(Typeface.DEFAULT);
                } else {
                    viewHolder.card_view.setVisibility(View.VISIBLE);
                    viewHolder.nTitle.setTypeface(Typeface.DEFAULT_BOLD);
                    viewHolder.nDescription.setTypeface(Typeface.DEFAULT_BOLD);
                }
            } else {
                viewHolder.backLay.setVisibility(View.GONE);
                viewHolder.nTitle.setVisibility(View.GONE);
                viewHolder.nTimeStamp.setVisibility(View.GONE);
                viewHolder.card_view.setVisibility(View.GONE);
            }
        }

        /**
         * Returns 1 for an empty list, so the single placeholder row goes through the empty branch
         * of onBindViewHolder.
         */
        @Override
        public int getItemCount() {
            return topicMessageList.size() > 0 ? topicMessageList.size() : 1;
        }

        /**
         * Row views for a notification; any id not present in adp_of_notification resolves to
         * null.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tvTitle;
            private CompoundButton checkBoxOfOnOff;
            private TextView nTitle;
            private TextView nDescription;
            private TextView nTimeStamp;
            private LinearLayout backLay;
            private CardView card_view;
            private CheckBox checkDelete;

            ViewHolder(View v) {
                super(v);
                tvTitle = (TextView) v.findViewById(R.id.tvTitle);
                checkBoxOfOnOff = (CompoundButton) v.findViewById(R.id.checkBoxOfOnOff);

                nTitle = (TextView) v.findViewById(R.id.tvnTitle);
                nDescription = (TextView) v.findViewById(R.id.tvDeascription);
                nTimeStamp = (TextView) v.findViewById(R.id.tvTimeStamp);
                backLay = (LinearLayout) v.findViewById(R.id.backLay);
                card_view = (CardView) v.findViewById(R.id.card_view);
                checkDelete = (CheckBox) v.findViewById(R.id.checkDelete);
            }
        }
    }

    /**
     * Shows generalNotificationList items, each with its formatted time and text.
     */
    public class AdpterGeneralNotification
            extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {

            String time = ConstantData.getNotificationTimeForAnnouncement(generalNotificationList.get(position).getCreated_at());
            viewHolder.tvTime.setText(time);
            String desc = generalNotificationList.get(position).getText();
            viewHolder.tvDeascriptionOfGeneral.setText(desc);
        }

        @Override
        public int getItemCount() {
            return generalNotificationList.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            final View view = View.inflate(viewGroup.getContext(), R.layout.adp_of_general_notification, null);

            ViewHolder holder = new ViewHolder(view);
            return holder;
        }
    }

    /**
     * Shows the map config links with the HTML removed from their text; a tap opens the link
     * externally only when isValidUrl accepts the trimmed URL.
     */
    public class AdpterSideMenuLink extends BaseAdapter {
        @Override
        public int getCount() {
            return sidemenuLinks.size();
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

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adp_of_side_menu_link, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            holder.tvContent.setText(ConstantData.RemoveHtml(sidemenuLinks.get(position).getContent()));
            final String url = sidemenuLinks.get(position).getUrl();
            holder.backLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (ConstantData.isValidUrl(url.trim())) {
                            Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse(url.trim()));
                            startActivity(myIntent);
                        } else {
                            Toast.makeText(LandingActivity.this, getString(R.string.url_invalid), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        Log.i("URI Er", "" + ex.toString());
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Message ids picked for deletion, each stored as both key and value; a row shows checked when
     * its id maps to a non-empty value.
     */
    public HashMap<String, String> selectedDeleteItem = new HashMap<String, String>();

    /**
     * Shows one switch per topic. A switch's checked state follows topicMap, or the pending change
     * when there is one. A tap stores the user's choice and starts the reconciliation loop when it
     * is not already handling that topic.
     */
    public class AdpterRouteTopic extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 1 for an empty topicList so one row is still shown, with its views hidden.
            return topicList.size() > 0 ? topicList.size() : 1;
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

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adp_of_topic, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.progressBarAdpOfTopic.setVisibility(View.GONE);
            // The listener of the row's earlier binding must not run on the state set below.
            holder.checkBoxOfOnOff.setOnCheckedChangeListener(null);
            if (topicList.size() > 0) {
                holder.checkBoxOfOnOff.setVisibility(View.VISIBLE);
                holder.tvTitle.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(topicList.get(position).getDescription());
                // Starts from whether the device is already subscribed; a null topicMap throws,
                // and the catch leaves it false.
                boolean stitchStatus = false;
                try {
                    stitchStatus = topicMap.has(topicList.get(position).getFullTopicUrl());
                } catch (Exception ex) {
                }
                holder.checkBoxOfOnOff.setEnabled(false);
                // Recomputed on every row bind, so each row sees the latest pending changes.
                changesTopicDic = checkTopicSubscription();
                if (changesTopicDic != null) {
                    if (changesTopicDic.containsKey(topicList.get(position).getFullTopicUrl())) {
                        // A pending change shows its target. For example, a topic stored as wanted
                        // but missing from topicMap shows checked before the subscription
                        // completes.
                        stitchStatus = (changesTopicDic.get(topicList.get(position).getFullTopicUrl())).equalsIgnoreCase("1") ? true : false;
                        holder.checkBoxOfOnOff.setChecked(stitchStatus);
                        holder.progressBarAdpOfTopic.setVisibility(View.GONE);
                        holder.checkBoxOfOnOff.setEnabled(true);
                    } else {
                        holder.progressBarAdpOfTopic.setVisibility(View.GONE);
                        holder.checkBoxOfOnOff.setEnabled(true);
                    }
                } else {
                    holder.checkBoxOfOnOff.setEnabled(true);
                }

                // A name that failed validation shows its message next to the description, with
                // gray text and a disabled switch that reads off.
                if (!topicList.get(position).isValideTopicName()) {
                    holder.tvTitle.setText(topicList.get(position).getDescription() + " :" + topicList.get(position).getTopicMessage());
                    holder.tvTitle.setTextColor(Color.parseColor("#696969"));
                    holder.checkBoxOfOnOff.setEnabled(false);
                    stitchStatus = false;
                } else {
                    holder.tvTitle.setTextColor(Color.parseColor("#000000"));
                }
                // Set while no change listener is attached, so binding a row does not store a
                // choice or start the loop.
                holder.checkBoxOfOnOff.setChecked(stitchStatus);

                final ViewHolder holder1 = holder;
                holder.checkBoxOfOnOff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.isInternetConnected(LandingActivity.this)) {
                            if (holder1.checkBoxOfOnOff.isChecked()) {
                                ConstantData.setScribeTopic(LandingActivity.this, topicList.get(position).getFullTopicUrl());
                            } else {
                                ConstantData.setUnsubscribeTopic(LandingActivity.this, topicList.get(position).getFullTopicUrl());
                            }
                            // A topic already in the pending map is handled by the running loop;
                            // any other topic starts checkSubScribeTopic.
                            if (!changesTopicDic.containsKey(topicList.get(position).getFullTopicUrl())) {
                                Log.v("Topic", "sw1=====" + topicList.get(position).getFullTopicUrl() + "-----" + (holder1.checkBoxOfOnOff.isChecked() ? "true" : "false"));
                                checkSubScribeTopic(false);
                            }
                        } else {
                            internetWarningDialog();
                        }
                        adpterRouteTopic.notifyDataSetChanged();
                    }
                });

                holder.checkBoxOfOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (Utils.isInternetConnected(LandingActivity.this)) {
                            if (holder1.checkBoxOfOnOff.isChecked()) {
                                ConstantData.setScribeTopic(LandingActivity.this, topicList.get(position).getFullTopicUrl());
                            } else {
                                ConstantData.setUnsubscribeTopic(LandingActivity.this, topicList.get(position).getFullTopicUrl());
                            }
                            if (!changesTopicDic.containsKey(topicList.get(position).getFullTopicUrl())) {
                                Log.v("Topic", "sw1=====" + topicList.get(position).getFullTopicUrl() + "-----" + (holder1.checkBoxOfOnOff.isChecked() ? "true" : "false"));
                                checkSubScribeTopic(false);
                            }
                        } else {
                            internetWarningDialog();
                        }
                        adpterRouteTopic.notifyDataSetChanged();
                    }
                });
            } else {
                holder.checkBoxOfOnOff.setVisibility(View.GONE);
                holder.tvTitle.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Shared by the general notification, side menu link and topic adapters, so it holds the views
     * of all three layouts; a view absent from a row's layout stays null.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private CompoundButton checkBoxOfOnOff;
        private LinearLayout backLay;
        private TextView tvDeascriptionOfGeneral;
        private TextView tvTime;
        private TextView tvContent;
        private ProgressBar progressBarAdpOfTopic;

        ViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            checkBoxOfOnOff = (CompoundButton) v.findViewById(R.id.checkBoxOfOnOff);
            backLay = (LinearLayout) v.findViewById(R.id.backLay);
            tvDeascriptionOfGeneral = (TextView) v.findViewById(R.id.tvDeascriptionOfGeneral);
            tvTime = (TextView) v.findViewById(R.id.tvTime);
            tvContent = (TextView) v.findViewById(R.id.tvContent);
            progressBarAdpOfTopic = (ProgressBar) v.findViewById(R.id.progressBarAdpOfTopic);
        }
    }

    // Select image
    private void selectImage() {
        // Offers camera or gallery for the array callback from onShowFileChooser. The pick comes
        // back through onActivityResult, and Cancel or dismissal answers null.
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    cameraIntent();
                } else if (items[item].equals("Choose from Library")) {
                    galleryIntent();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                    mFilePathCallback.onReceiveValue(null);
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mFilePathCallback.onReceiveValue(null);
            }
        });
        builder.show();
    }

    /**
     * Hands the picked or captured image to whichever upload callback is waiting, then clears it.
     * Any result other than OK answers null.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedData) {
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                // A gallery pick may return no data, in which case null is delivered.
                Uri result = imageReturnedData == null ? null : imageReturnedData.getData();
                if (mFilePathCallback != null) {
                    Uri[] resultsArray = new Uri[]{result};
                    mFilePathCallback.onReceiveValue(resultsArray);
                    mFilePathCallback = null;
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            } else if (requestCode == REQUEST_CAMERA) {
                // ACTION_IMAGE_CAPTURE without an output file returns a thumbnail Bitmap in the
                // "data" extra. getImageUri stores it in the media store so it can be passed on as
                // a Uri.
                Uri result = imageReturnedData == null ? null : getImageUri(this, (Bitmap) imageReturnedData.getExtras().get("data"));
                if (mFilePathCallback != null) {
                    Uri[] resultsArray = new Uri[]{result};
                    mFilePathCallback.onReceiveValue(resultsArray);
                    mFilePathCallback = null;
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            }
        } else {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
        }
    }


    /**
     * Inserts the bitmap into the device's image store under the title "Title" and returns the Uri
     * given for the new entry.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }


    /**
     * The result returns to onActivityResult under REQUEST_CAMERA.
     */
    private void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Opens a chooser for any image type; the result returns under SELECT_FILE.
     */
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    /**
     * Hides the action bar, shows the tour screen, and sets the ignore flag so the keyboard
     * listener does not bring the bar back during the tour.
     */
    private void LoadTakeTour() {
        //Hide navigation bar
        selectedFrag_2 = "" + ConstantData.selectedFrag.TourTheApp;
        mActionBar.hide();
        setFrag(new TakeTourFrag(), ConstantData.COMMAN_FRAGMENT_TAG);
        ignorekeyboardLayoutListener = true;
    }



    // *****************************Keyboard Opening and ClosingListeners************************
    public ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    /**
     * keyboardListenersAttached lets onDestroy know whether the layout listener needs removing.
     * ignorekeyboardLayoutListener is true during the tour, and the tour and E-money back steps
     * clear it.
     */
    private boolean keyboardListenersAttached = false;
    private boolean ignorekeyboardLayoutListener = false;
    /**
     * Hides the action bar and both bottom bars while the keyboard is open, and brings them back
     * when it closes. It does nothing while the ignore flag is set.
     */
    private void showFullScreenWebview(boolean isFullScreenWebview) {
        if (!ignorekeyboardLayoutListener) {
            if (isFullScreenWebview) {
                mActionBar.hide();
                layBottom.setVisibility(View.GONE);
                relLayRouteNavigation.setVisibility(View.GONE);
            } else {
                mActionBar.show();
                layBottom.setVisibility(View.VISIBLE);
                relLayRouteNavigation.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Attaches the layout listener once. rootLayout is assigned here, before the listener that
     * reads it can run.
     */
    protected void attachKeyboardListeners() {
        if (keyboardListenersAttached) {
            return;
        }
        rootLayout = (ViewGroup) findViewById(R.id.drawer_layout);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        keyboardListenersAttached = true;
    }

    {
        // Created when the instance is built, so the listener already exists when
        // attachKeyboardListeners registers it and when onDestroy removes it.
        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The keyboard counts as open when the root view is taller than the layout by more
                // than the content top. For example, root 1920 px, layout 1100 px and content top
                // 72 px give heightDiff 820 and a keyboard height of 748. That value goes out in
                // the KeyboardWillShow broadcast.
                int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                int contentViewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();

                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(LandingActivity.this);

                if (heightDiff <= contentViewTop) {
                    showFullScreenWebview(false);
                    Intent intent = new Intent("KeyboardWillHide");
                    broadcastManager.sendBroadcast(intent);
                } else {
                    int keyboardHeight = heightDiff - contentViewTop;
                    showFullScreenWebview(true);
                    Intent intent = new Intent("KeyboardWillShow");
                    intent.putExtra("KeyboardHeight", keyboardHeight);
                    broadcastManager.sendBroadcast(intent);
                }
            }
        };
    }

    /**
     * True until getFirebaseSubscribeTopic first runs its body, which then re-reads recent
     * messages once and clears it.
     */
    private boolean isCounterGet = true;

    /**
     * When the intent carries the alarm key and ConstantData.isSnooze is set, opens
     * StopStatusActivity with both alarm payloads. Every extra of the intent is logged.
     */
    private void onStopAlertNotification(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                // Checked inside the key loop, so a matching key starts StopStatusActivity once
                // per occurrence.
                if (key.equalsIgnoreCase(ConstantData.KEY_alaramIntentKey) && ConstantData.isSnooze) {
                    try {
                        String jsonDataFromIntent = intent.getStringExtra(ConstantData.KEY_alaramIntentKey);
                        String jsonObjWhichISetToAlaram = intent.getStringExtra(ConstantData.KEY_alaramIntentKeyOfJSON);
                        startActivity(new Intent(this, StopStatusActivity.class)
                                .putExtra(ConstantData.KEY_alaramIntentKey, jsonDataFromIntent)
                                .putExtra(ConstantData.KEY_alaramIntentKey, jsonDataFromIntent)
                                .putExtra(ConstantData.KEY_alaramIntentKeyOfJSON, jsonObjWhichISetToAlaram)
                        );
                    } catch (Exception e) {
                        Log.e("jsonError-->>", e.toString());
                    }
                }
                Log.i("keys-->>", "[" + key + "=" + bundle.get(key) + "]");
            }
            Log.i("intent", "Dumping Intent end");
        }
    }
}
