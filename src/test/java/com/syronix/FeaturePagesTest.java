/*
 * Covers the landing activity's web pages and its rating prompt. E-Money, QuickRide and the tour
 * are opened from the menus and their WebViews checked through the recording shadow. The WebView
 * and chrome clients the fragments installed are called directly to simulate navigation, finished
 * loads and geolocation prompts. The rating prompt is raised by starting the landing activity and
 * waiting, and each answer's effect on the next launch is checked.
 */
package com.syronix;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syronix.common.ConstantData;
import com.syronix.fragments.EMoneyFrag;
import com.syronix.fragments.QuickRideFrag;
import com.syronix.fragments.TakeTourFrag;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E-Money, QuickRide, the tour and the rating prompt. */
public class FeaturePagesTest extends AppTestBase {

    @Before
    public void tourSeen() {
        ConstantData.setopenTutorialScreen(app, "1");
    }

    /**
     * Finds a WebView by id inside the fragment the landing activity currently shows.
     */
    private static WebView webView(LandingActivity activity, int id) {
        return TestSupport.screen(activity).getView().findViewById(id);
    }

    @Test
    public void eMoneyShowsTheBusPassPageAndItsBackArrowRestoresTheMap() {
        LandingActivity activity = TestSupport.startHarbor();
        TestSupport.openSideMenu(activity, "E-Money");
        assertTrue(TestSupport.screen(activity) instanceof EMoneyFrag);
        assertEquals("E-Money", activity.app_title.getText().toString());
        assertEquals("http://buspass.transit.example/harbor", shadowOf(webView(activity, R.id.webViewEMoney)).getLastLoadedUrl());

        // While E-Money is shown the left icon acts as back: it removes the page, restores the map
        // title and right icon, and puts the usual left-menu listener back; a back press
        // afterwards only shows the exit toast.
        activity.imgLeftMenu.performClick();
        TestSupport.idleFor(200);
        assertNull(TestSupport.screen(activity));
        assertEquals("Harbor City Transit Map", activity.app_title.getText().toString());
        assertEquals(View.VISIBLE, activity.imgRightMenu.getVisibility());
        assertEquals(activity.leftMenuOnclick, shadowOf(activity.imgLeftMenu).getOnClickListener());
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
    }

    private QuickRideFrag openQuickRide(LandingActivity activity) {
        activity.imgRightMenu.performClick();
        TestSupport.idleFor(200);
        return (QuickRideFrag) TestSupport.screen(activity);
    }

    @Test
    public void quickRideResumesARunningTripAndForgetsAFinishedOne() {
        LandingActivity activity = TestSupport.startHarbor();
        assertEquals(View.VISIBLE, activity.imgRightMenu.getVisibility());
        openQuickRide(activity);
        WebView page = webView(activity, R.id.webViewTakeTour);
        assertEquals("QuickRide", activity.app_title.getText().toString());
        assertEquals("http://quickride.transit.example/", shadowOf(page).getLastLoadedUrl());

        // The callback asserts permission is granted exactly when the origin contains "quickride",
        // so the QuickRide host is allowed and the other refused.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> assertEquals(origin, origin.contains("quickride"), allow);
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://quickride.transit.example", callback);
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://elsewhere.example", callback);

        String trip = "http://quickride.transit.example/Trips/Track?tripId=T100";
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Navigating to a trip and leaving stores it; reopening QuickRide loads it again after an
        // asynchronous check, hence the wait.
        client.shouldOverrideUrlLoading(page, trip);
        activity.onBackPressed();
        TestSupport.idleFor(200);
        assertNull(TestSupport.screen(activity));

        openQuickRide(activity);
        WebView resumed = webView(activity, R.id.webViewTakeTour);
        TestSupport.waitFor(() -> trip.equals(shadowOf(resumed).getLastLoadedUrl()));
        activity.onBackPressed();

        // For this second trip, reopening clears the saved QuickRide preferences and loads the
        // start page instead.
        shadowOf(resumed).getWebViewClient().shouldOverrideUrlLoading(resumed, "http://quickride.transit.example/Trips/Track?tripId=T200");
        openQuickRide(activity);
        TestSupport.waitFor(() -> app.getSharedPreferences("savedquickRidePrefname", 0).getAll().isEmpty());
        WebView last = webView(activity, R.id.webViewTakeTour);
        assertEquals("http://quickride.transit.example/", shadowOf(last).getLastLoadedUrl());

        shadowOf(last).getWebViewClient().shouldOverrideUrlLoading(last, trip);
        activity.onBackPressed();
        // The check's tasks are held until every activity is closed, then run, so its result
        // arrives with no screen left; the test passes if nothing throws.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        openQuickRide(activity);
        TestSupport.closeActivities(); // the app is closed before the trip's status comes
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
        TestSupport.idleFor(200);
    }

    @Test
    public void tourShowsSkipOnItsPagesAndLetsRideOnTheLast() {
        LandingActivity activity = TestSupport.startHarbor();
        TestSupport.openSideMenu(activity, "Tour the app");
        assertFalse(activity.getActionBar().isShowing());
        View tour = ((TakeTourFrag) TestSupport.screen(activity)).getView();
        WebView page = tour.findViewById(R.id.webViewTakeTour);
        assertEquals("https://mobile.tour-host.example/TakeATour/", shadowOf(page).getLastLoadedUrl());
        WebViewClient client = shadowOf(page).getWebViewClient();

        // Finished page URLs drive the buttons: Skip shows on ordinary pages and Let's Ride
        // replaces it when the URL has isLastPage=1; Let's Ride closes the tour and shows the
        // action bar again.
        client.onPageFinished(page, "https://mobile.tour-host.example/TakeATour/?page=2");
        assertEquals(View.VISIBLE, tour.findViewById(R.id.btnSkip).getVisibility());
        assertEquals(View.GONE, tour.findViewById(R.id.btnLetsRide).getVisibility());
        client.onPageFinished(page, "https://mobile.tour-host.example/TakeATour/?page=5&isLastPage=1");
        assertEquals(View.GONE, tour.findViewById(R.id.btnSkip).getVisibility());
        assertEquals(View.VISIBLE, tour.findViewById(R.id.btnLetsRide).getVisibility());

        tour.findViewById(R.id.btnLetsRide).performClick();
        TestSupport.idleFor(200);
        assertTrue(activity.getActionBar().isShowing());
        assertNull(TestSupport.screen(activity));
    }

    /**
     * Clears earlier dialogs so only one raised after start counts, and idles 2.1 seconds for the
     * delayed prompt; returns it only when titled "Rate Transit Map", otherwise null.
     */
    private AlertDialog ratingPrompt() {
        ConstantData.setSelectedAgency(app, TestSupport.agency(TestSupport.HARBOR));
        TestSupport.build(LandingActivity.class).setup();
        ShadowAlertDialog.reset();
        TestSupport.idleFor(2100);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        return prompt != null && shadowOf(prompt).getTitle().toString().equals("Rate Transit Map") ? prompt : null;
    }

    @Test
    public void ratingPromptAsksUntilRatedOrRefused() {
        // Insertion order puts Later first, which lets the prompt show again on the next launch;
        // Rate then opens the store.
        Map<Integer, String> answers = new LinkedHashMap<>();
        answers.put(AlertDialog.BUTTON_NEUTRAL, "Later");
        answers.put(AlertDialog.BUTTON_POSITIVE, "Rate");
        for (Map.Entry<Integer, String> answer : answers.entrySet()) {
            AlertDialog prompt = ratingPrompt();
            assertEquals(answer.getValue(), prompt.getButton(answer.getKey()).getText().toString());
            prompt.getButton(answer.getKey()).performClick();
            TestSupport.idleFor(100);
        }
        // Other activities were started too, so started intents are skipped until the first VIEW
        // intent, which must point at the app's store page.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(store.getAction())) {
            store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("market://details?id=com.syronix", store.getDataString());
        // Once rated, the next launch shows no prompt.
        assertNull(ratingPrompt());
    }

    @Test
    public void ratingPromptStopsAfterNoThanks() {
        AlertDialog prompt = ratingPrompt();
        assertEquals("No thanks", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // No thanks also keeps the prompt from appearing again.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idleFor(100);
        assertNull(ratingPrompt());
    }
}
