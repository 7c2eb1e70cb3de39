/*
 * Robolectric tests for the controls around the map in LandingActivity: the side menu entries, the
 * bottom bar buttons, the Back key, and the location and storage permissions. Most tests start a
 * Harbor screen with TestSupport.startHarbor. They then check either the last URL the WebView
 * loaded, which is how buttons call the map page's JavaScript, or the next Intent the activity
 * started. Dialogs and toasts are read back through Robolectric's shadows, and the tests grant or
 * answer permissions themselves.
 */
package com.syronix;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syronix.common.ConstantData;
import com.syronix.fragments.ChangeAgencyFrag;
import com.syronix.fragments.EMoneyFrag;
import com.syronix.fragments.NotificationFrag;
import com.syronix.fragments.QuickRideFrag;
import com.syronix.fragments.TakeTourFrag;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Side menu, bottom bar, back and permissions. */
public class MenuAndBarTest extends AppTestBase {

    /**
     * Returns the URL the WebView loaded last; if no URL was loaded, get(-1) throws.
     */
    private String lastUrl(LandingActivity activity) {
        List<String> urls = TestSupport.loadedUrls(activity.webView);
        return urls.get(urls.size() - 1);
    }

    @Test
    public void sideMenuEntriesOpenTheirScreens() {
        LandingActivity activity = TestSupport.startHarbor();
        // The expected list is in display order, so a reordered menu fails here.
        assertEquals(Arrays.asList("Announcements", "Send feedback", "QuickRide", "Tour the app", "Change transit agency", "E-Money"),
                TestSupport.sideMenuNames(activity));

        assertTrue(TestSupport.openSideMenu(activity, "Announcements") instanceof NotificationFrag);
        // Each screen is left with Back before the next one opens, so every check starts from the
        // map.
        activity.onBackPressed();
        assertTrue(TestSupport.openSideMenu(activity, "Change transit agency") instanceof ChangeAgencyFrag);
        activity.onBackPressed();
        assertTrue(TestSupport.openSideMenu(activity, "QuickRide") instanceof QuickRideFrag);
        activity.onBackPressed();
        assertTrue(TestSupport.openSideMenu(activity, "E-Money") instanceof EMoneyFrag);
        activity.onBackPressed();
        assertTrue(TestSupport.openSideMenu(activity, "Tour the app") instanceof TakeTourFrag);
        // The tour hides the action bar; after Back and a short idle the bar is shown again and no
        // screen is left open.
        assertFalse(activity.getActionBar().isShowing());
        activity.onBackPressed();
        TestSupport.idleFor(200);
        assertTrue(activity.getActionBar().isShowing());
        assertNull(TestSupport.screen(activity));
    }

    @Test
    public void sendFeedbackNeedsStorage() {
        LandingActivity activity = TestSupport.startHarbor();
        TestSupport.openSideMenu(activity, "Send feedback");
        // Without read-storage permission the feedback call is never made; once the permission is
        // granted, the same entry sends it as the last URL.
        assertFalse(TestSupport.loadedUrls(activity.webView).contains("javascript:SendFeedback()"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TestSupport.openSideMenu(activity, "Send feedback");
        assertEquals("javascript:SendFeedback()", lastUrl(activity));
    }

    @Test
    public void bottomBarCallsThePageAndOpensScreens() {
        LandingActivity activity = TestSupport.startHarbor();
        String[][] calls = {{"imgNavigation", "javascript:FindMe()"}, {"imgNavigationRoute", "javascript:ShowRoutesMenu()"},
                {"layFavourite", "javascript:showFavorites()"}, {"imgFavourite", "javascript:showFavorites()"},
                {"imgSearch", "javascript:SearchStops()"}};
        for (String[] call : calls) {
            // getIdentifier turns each id name into its resource id, so one table drives all the
            // clicks, and the name doubles as the failure message; layFavourite and imgFavourite
            // lead to the same call.
            activity.findViewById(activity.getResources().getIdentifier(call[0], "id", "com.syronix")).performClick();
            assertEquals(call[0], call[1], lastUrl(activity));
        }

        activity.findViewById(R.id.imgDrawer).performClick();
        // The drawer's slide is run to its end so isDrawerVisible reflects the click; a second
        // click on the same button closes the drawer.
        TestSupport.runScrollAnimation(activity.mDrawerLayout);
        assertTrue(activity.mDrawerLayout.isDrawerVisible(Gravity.END));
        activity.findViewById(R.id.imgDrawer).performClick();
        TestSupport.runScrollAnimation(activity.mDrawerLayout);
        assertFalse(activity.mDrawerLayout.isDrawerVisible(Gravity.END));

        String[][] links = {{"imgRideSystem", "http://transit-vendor.example/"}, {"imgFacebook", "https://www.facebook.com/TransitVendor"},
                {"imgTwitter", "https://twitter.com/transitvendor"}};
        for (String[] link : links) {
            // Each link opens an ACTION_VIEW Intent carrying its fixed URL.
            activity.findViewById(activity.getResources().getIdentifier(link[0], "id", "com.syronix")).performClick();
            Intent opened = TestSupport.nextStarted(activity);
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(link[1], opened.getDataString());
        }

        activity.findViewById(R.id.imgNotification).performClick();
        TestSupport.idleFor(200);
        assertTrue(TestSupport.screen(activity) instanceof NotificationFrag);

        activity.findViewById(R.id.imgRefresh).performClick();
        // Refresh starts a new LandingActivity and finishes the current instance.
        assertEquals(LandingActivity.class.getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leftMenuFindsMeWithCoordinatesWhenLocationIsGranted() {
        // The location is set before start, so FindMe receives the coordinates as two quoted
        // string arguments.
        TestSupport.placeDeviceAt(47.61, -122.33);
        LandingActivity activity = TestSupport.startHarbor();

        activity.imgLeftMenu.performClick();
        assertEquals("javascript:FindMe('47.61','-122.33')", lastUrl(activity));
    }

    @Test
    public void locationOffShowsTheGpsDialog() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both the GPS and network providers off, the location dialog comes up during setup.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ConstantData.setSelectedAgency(app, TestSupport.agency(TestSupport.HARBOR));
        LandingActivity activity = TestSupport.build(LandingActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.gps_network_not_enabled),
                ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        ((Button) dialog.findViewById(R.id.btnOkay)).performClick();
        // OK opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, TestSupport.nextStarted(activity).getAction());

        // The left menu button asks again with a new dialog instance, and Cancel only closes it.
        activity.imgLeftMenu.performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        ((Button) again.findViewById(R.id.btnCancel)).performClick();
        assertFalse(again.isShowing());
    }

    @Test
    public void backLeavesScreensThenAsksTwiceBeforeExit() {
        LandingActivity activity = TestSupport.startHarbor();
        TestSupport.openSideMenu(activity, "Announcements");
        activity.onBackPressed();
        TestSupport.idleFor(200);
        assertNull(TestSupport.screen(activity));
        // Back from a screen clears it and hides the frame layout.
        assertEquals(View.GONE, activity.framLay.getVisibility());
        TestSupport.openSideMenu(activity, "QuickRide");
        assertEquals("QuickRide", activity.app_title.getText().toString());
        activity.onBackPressed();
        TestSupport.idleFor(200);
        assertNull(TestSupport.screen(activity));
        // The title follows the open screen and returns to the agency map title after Back.
        assertEquals("Harbor City Transit Map", activity.app_title.getText().toString());

        // With no screen open, the first Back only shows the toast and does not finish the
        // activity.
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After 4.1 s the first press has expired, so this press counts as a first press again;
        // the press 1 s later falls inside the window and finishes the activity.
        TestSupport.idleFor(4100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        TestSupport.idleFor(1000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationPermissionIsAskedAndADenialLeadsToSettings() {
        ConstantData.setSelectedAgency(app, TestSupport.agency(TestSupport.HARBOR));
        LandingActivity activity = TestSupport.build(LandingActivity.class).setup().get();
        List<String> asked = new ArrayList<>();
        // Drains every started Intent and collects the permission names from those that are
        // permission requests; other Intents have no names extra and add nothing.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            String[] names = started.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            asked.addAll(names == null ? new ArrayList<>() : Arrays.asList(names));
        }
        assertTrue(asked.toString(), asked.contains(Manifest.permission.ACCESS_FINE_LOCATION));

        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        // A denial for request code 2 brings up an alert whose positive button opens this app's
        // details page in system settings.
        activity.onRequestPermissionsResult(2, location, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
        Intent settings = TestSupport.nextStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.syronix", settings.getDataString());

        // A later grant for the same code calls FindMe with no coordinates.
        activity.onRequestPermissionsResult(2, location, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("javascript:FindMe()", lastUrl(activity));
    }
}
