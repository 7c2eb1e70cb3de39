/*
 * Robolectric tests that start LandingActivity with an agency stored through ConstantData and
 * check what the map screen loads and shows. Each test selects an agency with TestSupport.agency
 * and builds the activity. Results that arrive asynchronously, such as the title, the side menu or
 * the links list, are awaited with TestSupport.waitFor before any assertion. The tests cover the
 * map page URL and the UI version call that follows it, refreshing the stored agency, the map
 * config links and API key, per-agency menu entries, the no-connection dialog and the keyboard
 * full-screen mode.
 */
package com.syronix;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syronix.common.ConstantData;
import com.syronix.service.Agency;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The map screen, its agency, map config, features and connection. */
public class MapScreenTest extends AppTestBase {

    @Test
    public void startShowsTheAgencyMap() {
        ConstantData.setSelectedAgency(app, TestSupport.agency(TestSupport.HARBOR));
        LandingActivity activity = TestSupport.build(LandingActivity.class).setup().get();

        assertEquals("Version 1.7", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());
        // The title is set asynchronously, so the test waits for it rather than reading it right
        // after setup.
        TestSupport.waitFor(() -> activity.app_title.getText().toString().equals("Harbor City Transit Map"));
        List<String> urls = TestSupport.loadedUrls(activity.webView);
        // indexOf yields -1 when the map URL was never loaded, and the next assertion then fails
        // with the whole URL list as its message.
        int map = urls.indexOf("http://mobile.transit.example/v2/?clientID=101");
        assertTrue(urls.toString(), map >= 0);
        // The UI version call must be the very next URL after the map page, which is why it is
        // read at map + 1.
        assertEquals("javascript:SetUIVersion('2')", urls.get(map + 1));
        assertEquals(View.GONE, activity.tvTotalNotification.getVisibility());
    }

    @Test
    public void startRefreshesTheStoredAgencyAndKeepsItsPassword() {
        // The stored copy differs from the server in name and QuickRide URL and carries a
        // password, so the refresh can be checked field by field.
        Agency stored = TestSupport.agency(TestSupport.HARBOR);
        stored.setName("Old name");
        stored.setQuickRideUrl("");
        stored.setPasswordValue("kept");
        ConstantData.setSelectedAgency(app, stored);
        LandingActivity activity = TestSupport.build(LandingActivity.class).setup().get();

        // The stored QuickRide URL is empty, so the QuickRide menu entry appearing is the sign
        // that the refreshed agency has been stored.
        TestSupport.waitFor(() -> TestSupport.sideMenuNames(activity).contains("QuickRide"));
        Agency refreshed = ConstantData.getSelectedAgency(app);
        assertEquals("Harbor City Transit", refreshed.getName());
        assertEquals("http://quickride.transit.example/", refreshed.getQuickRideUrl());
        // The refresh replaces the name and URL but keeps the locally stored password.
        assertEquals("kept", refreshed.getPasswordValue());
    }

    @Test
    public void mobileUrlAgencyLoadsItsOwnMapPage() {
        ConstantData.setSelectedAgency(app, TestSupport.agency(TestSupport.VALLEY));
        LandingActivity activity = TestSupport.build(LandingActivity.class).setup().get();

        // Valley's map page is its own path under the mobile host, and Valley gets no QuickRide
        // entry.
        assertTrue(TestSupport.loadedUrls(activity.webView).contains("http://mobile.transit.example/v2/valley?clientID=103"));
        assertFalse(TestSupport.sideMenuNames(activity).contains("QuickRide"));
    }

    @Test
    public void mapConfigGivesMenuLinksAndApiKey() {
        ConstantData.setSelectedAgency(app, TestSupport.agency(TestSupport.HARBOR));
        LandingActivity activity = TestSupport.build(LandingActivity.class).setup().get();
        // A set links adapter is taken as the sign that the map config has been handled.
        TestSupport.waitFor(() -> activity.mDrawerList2.getAdapter() != null);

        assertEquals("harbor-api-key", ConstantData.getApiKey(app));
        assertTrue(activity.findViewById(R.id.imgNavigation).isEnabled());
        ListView links = activity.mDrawerList2;
        // getView is called on the adapter directly, so each row is built without scrolling or
        // laying out the list.
        View guide = links.getAdapter().getView(0, null, links);
        assertEquals("Rider guide", ((TextView) guide.findViewById(R.id.tvContent)).getText().toString());
        guide.findViewById(R.id.backLay).performClick();
        Intent opened = TestSupport.nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.harborcity.transit.example/guide", opened.getDataString());

        View fares = links.getAdapter().getView(1, null, links);
        assertEquals("Fares & passes", ((TextView) fares.findViewById(R.id.tvContent)).getText().toString());
        fares.findViewById(R.id.backLay).performClick();
        // The second link's URL is rejected: a url_invalid toast appears and no Intent is started.
        assertEquals(activity.getString(R.string.url_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStarted(activity));
    }

    @Test
    public void unreadableMapConfigDisablesFindMeAndFavouritesForThatAgencyOnly() {
        ConstantData.setSelectedAgency(app, TestSupport.agency(TestSupport.HARBOR));
        // Harbor runs first, so its API key and enabled buttons exist before Valley is tried.
        LandingActivity harbor = TestSupport.build(LandingActivity.class).setup().get();
        TestSupport.waitFor(() -> "Harbor City Transit Map".equals(harbor.app_title.getText().toString()));

        ConstantData.setSelectedAgency(app, TestSupport.agency(TestSupport.VALLEY));
        LandingActivity activity = TestSupport.build(LandingActivity.class).setup().get();
        // Valley's map config can't be read, so Find me and favourites are disabled, the title
        // falls back to the generic one, and the key Harbor stored is cleared to empty.
        TestSupport.waitFor(() -> !activity.findViewById(R.id.imgNavigation).isEnabled());
        assertFalse(activity.findViewById(R.id.imgFavourite).isEnabled());
        assertEquals("Transit Map", activity.app_title.getText().toString());
        assertEquals("", ConstantData.getApiKey(app));

        ConstantData.setSelectedAgency(app, TestSupport.agency(TestSupport.HARBOR));
        // Starting Harbor again shows that the disabled state does not carry over to the next
        // agency.
        LandingActivity again = TestSupport.build(LandingActivity.class).setup().get();
        TestSupport.waitFor(() -> again.mDrawerList2.getAdapter() != null);
        assertTrue(again.findViewById(R.id.imgNavigation).isEnabled());
        assertTrue(again.findViewById(R.id.imgFavourite).isEnabled());
    }

    @Test
    public void eMoneyFeatureAddsItsMenuEntryOnlyWhereSet() {
        ConstantData.setSelectedAgency(app, TestSupport.agency(TestSupport.HARBOR));
        LandingActivity harbor = TestSupport.build(LandingActivity.class).setup().get();
        TestSupport.waitFor(() -> TestSupport.sideMenuNames(harbor).contains("E-Money"));

        ConstantData.setSelectedAgency(app, TestSupport.agency(TestSupport.LAKESIDE));
        LandingActivity lakeside = TestSupport.build(LandingActivity.class).setup().get();
        TestSupport.waitFor(() -> lakeside.mDrawerList2.getAdapter() != null);
        // The extra second of idle time gives a late E-Money entry a chance to appear, so the
        // absence check can't pass only because it ran too early.
        TestSupport.idleFor(1000);
        assertFalse(TestSupport.sideMenuNames(lakeside).contains("E-Money"));
    }

    @Test
    public void noConnectionShowsTheInternetDialog() {
        // The connection is cut before setup, so the dialog is already up when the activity is
        // returned.
        TestSupport.disconnect();
        ConstantData.setSelectedAgency(app, TestSupport.agency(TestSupport.HARBOR));
        LandingActivity activity = TestSupport.build(LandingActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please check your Internet settings", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        ((Button) dialog.findViewById(R.id.btnOkay)).performClick();
        // OK starts a new LandingActivity and finishes the current one.
        assertEquals(LandingActivity.class.getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noConnectionExitFinishes() {
        TestSupport.disconnect();
        // No agency is selected here; the dialog still appears, and Cancel finishes without
        // starting anything.
        LandingActivity activity = TestSupport.build(LandingActivity.class).setup().get();

        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel)).performClick();
        assertTrue(activity.isFinishing());
        assertNull(TestSupport.nextStarted(activity));
    }

    @Test
    public void keyboardTurnsTheMapFullScreenAndBack() {
        ConstantData.setSelectedAgency(app, TestSupport.agency(TestSupport.HARBOR));
        LandingActivity activity = TestSupport.build(LandingActivity.class).setup().get();
        View root = activity.findViewById(R.id.drawer_layout);
        ViewTreeObserver observer = root.getViewTreeObserver();
        int width = root.getWidth();
        int height = root.getHeight();

        // Shrinking the root by 600 px and firing the global layout listener mimics a soft
        // keyboard taking screen space; this hides the action bar, the bottom bar and the route
        // navigation.
        root.layout(0, 0, width, height - 600);
        observer.dispatchOnGlobalLayout();
        assertFalse(activity.getActionBar().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.layBottom).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.relLayRouteNavigation).getVisibility());

        // A new layout pass restores the full height, and after idling the action bar and the
        // bottom bar return.
        root.requestLayout();
        TestSupport.idleFor(100);
        assertTrue(activity.getActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layBottom).getVisibility());
    }
}
