package com.syronix;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.syronix.common.ConstantData;
import com.syronix.fragments.SetAlertFrag;
import com.syronix.service.Agency;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the tests: agencies from the stand-in admin API, waiting for background work. */
final class TestSupport {

    static final String HARBOR = "101";
    static final String LAKESIDE = "102";
    static final String VALLEY = "103";

    private TestSupport() {
    }

    /** The agency as the admin API serves it. */
    static Agency agency(String clientId) {
        try (InputStream in = new URL("http://www.admin.transit-vendor.example/api/Clients/getclient?ClientId=" + clientId).openStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Agency.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the stand-in servers back to their data file's state. */
    static void resetServers() {
        try (InputStream in = new URL("http://localhost/reset").openStream()) {
            in.readAllBytes();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The topics IID lists for this device's token, asked with the app's server key. */
    static Set<String> iidTopics() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("https://iid.googleapis.com/iid/info/"
                    + FirebaseInstanceId.getInstance().getToken() + "?details=true").openConnection();
            conn.setRequestProperty("Authorization", RuntimeEnvironment.getApplication().getString(R.string.FIREBASE_AUTHKEY));
            JSONObject rel = new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).optJSONObject("rel");
            Set<String> topics = new HashSet<>();
            for (Iterator<String> it = rel == null ? null : rel.getJSONObject("topics").keys(); it != null && it.hasNext(); ) {
                topics.add(it.next());
            }
            return topics;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the side-menu entry of that name; returns the screen it opened. */
    static Fragment openSideMenu(LandingActivity activity, String name) {
        int position = sideMenuNames(activity).indexOf(name);
        activity.mDrawerList.getAdapter().getView(position, null, activity.mDrawerList).findViewById(R.id.layBack).performClick();
        idleFor(200);
        return screen(activity);
    }

    /** Location permitted and on, the device last seen at that place. */
    static void placeDeviceAt(double latitude, double longitude) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** The map page finishes loading Harbor Station on the Red Line: the stop reminder opens. */
    static SetAlertFrag openStopReminder(LandingActivity activity) {
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView,
                "http://mobile.transit.example/v2/?clientID=101&routeID=11&routeStopID=502");
        idleFor(200);
        return (SetAlertFrag) screen(activity);
    }

    /** Takes the device off mobile data and Wi-Fi. */
    static void disconnect() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false,
                    NetworkInfo.State.DISCONNECTED));
        }
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** As Robolectric.buildActivity; AppTestBase closes the activity after the test. */
    static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        return controller;
    }

    static <T extends Activity> ActivityController<T> build(Class<T> type) {
        return build(type, null);
    }

    /** The controller of an activity that build started. */
    static ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalArgumentException("not started by build");
    }

    static void closeActivities() {
        for (ActivityController<?> controller : started) {
            controller.close();
        }
        started.clear();
    }

    /** Starts the map screen of Harbor City Transit once its menus are filled. */
    static LandingActivity startHarbor() {
        ConstantData.setSelectedAgency(RuntimeEnvironment.getApplication(), agency(HARBOR));
        LandingActivity activity = build(LandingActivity.class).setup().get();
        waitFor(() -> activity.mDrawerList2.getAdapter() != null && sideMenuNames(activity).contains("E-Money")
                && sideMenuNames(activity).contains("QuickRide"));
        while (nextStarted(activity) != null) {
            // the starts so far are left aside
        }
        return activity;
    }

    /** Runs the main looper until the condition holds; background tasks run meanwhile. */
    static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 0);
    }

    /** As waitFor, the looper's clock moving on by the given step each round; about 15 s at most. */
    static void waitFor(BooleanSupplier condition, long stepMillis) {
        for (int round = 0; !condition.getAsBoolean(); round++) {
            if (round == 750) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idleFor(stepMillis);
        }
    }

    /** Lets the main looper's clock run on, as time passes on a device. */
    static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs half a second of the view's scroll animation, as drawing frames would. */
    static void runScrollAnimation(View view) {
        for (int i = 0; i < 30; i++) {
            idleFor(16);
            view.computeScroll();
        }
    }

    /** The next activity the app started, leaving out the system's permission requests. */
    static Intent nextStarted(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    /** The screen shown over the map: the added fragment of framLay, null when none. */
    static Fragment screen(Activity activity) {
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.framLay);
        return fragment != null && fragment.isAdded() ? fragment : null;
    }

    static List<String> sideMenuNames(LandingActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.sideMenuValue.size(); i++) {
            names.add(activity.sideMenuValue.get(i).getName());
        }
        return names;
    }

    static List<String> loadedUrls(WebView webView) {
        return ((RecordingWebView) Shadow.extract(webView)).urls;
    }

    /** WebView shadow that keeps every URL loaded, page and JavaScript calls alike. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            urls.add(url);
            super.loadUrl(url);
        }
    }
}
