/*
 * Robolectric tests of LandingActivity's agency screen: the first listing and a pick, the list
 * kept from the last start, search, order by distance, back without an agency, and the password
 * prompt of a protected agency. They go through TestSupport helpers and a stub server whose log
 * one test reads, and they check the outcome through the settings that ConstantData stores.
 */
package com.syronix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syronix.common.ConstantData;
import com.syronix.fragments.ChangeAgencyFrag;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Choosing the agency, and the password of a protected one. */
public class AgencyTest extends AppTestBase {

    private static ListView agencyList(LandingActivity activity) {
        return (ListView) TestSupport.screen(activity).getView().findViewById(R.id.lvChangeAgency);
    }

    /** The names the agency list shows, hidden rows left out. */
    private static List<String> shownAgencies(LandingActivity activity) {
        // Builds each row again through getView, so the names come from the adapter and not from
        // what is on screen; hidden rows, such as the stored agency's row, are left out.
        ListView list = agencyList(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.tvTitle);
            if (title.getVisibility() == View.VISIBLE) {
                names.add(title.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void withoutAgencyTheListIsShownAndAPickRestartsOnItsMap() {
        LandingActivity activity = TestSupport.build(LandingActivity.class).setup().get();
        // Waits until the agency screen is shown and all three agencies from the stub have
        // arrived.
        TestSupport.waitFor(() -> TestSupport.screen(activity) instanceof ChangeAgencyFrag && shownAgencies(activity).size() == 3);

        assertEquals("Change transit agency", activity.app_title.getText().toString());
        // With no known position, the freshly fetched list is expected in name order.
        assertEquals(Arrays.asList("Harbor City Transit", "Lakeside Shuttle", "Valley Commuter"), shownAgencies(activity));
        ListView list = agencyList(activity);
        // Taps position 1, which is Lakeside Shuttle in the order just checked.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        assertEquals("Lakeside Shuttle", ConstantData.getSelectedAgency(app).getName());
        // A pick stores the agency, starts LandingActivity again and finishes the current one.
        assertEquals(LandingActivity.class.getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theListStoredByTheLastStartShowsUntilTheNewOneArrives() {
        LandingActivity first = TestSupport.build(LandingActivity.class).setup().get();
        TestSupport.waitFor(() -> TestSupport.screen(first) instanceof ChangeAgencyFrag && shownAgencies(first).size() == 3);
        // Tasks handed to this executor are never run, so the second start cannot fetch a new list
        // and can only show what the first start stored.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the new list doesn't come
        LandingActivity second = TestSupport.build(LandingActivity.class).setup().get();
        TestSupport.idleFor(100);
        // The stored order differs from the name order seen after a fetch, which shows the rows
        // come from the stored list.
        assertEquals(Arrays.asList("Valley Commuter", "Harbor City Transit", "Lakeside Shuttle"), shownAgencies(second));
    }

    @Test
    public void searchFiltersHighlightsAndClears() {
        LandingActivity activity = TestSupport.build(LandingActivity.class).setup().get();
        TestSupport.waitFor(() -> TestSupport.screen(activity) instanceof ChangeAgencyFrag && shownAgencies(activity).size() == 3);
        View screen = TestSupport.screen(activity).getView();
        EditText search = screen.findViewById(R.id.agencyEditText);

        // An upper-case query matches "Lakeside Shuttle", so the search ignores case.
        search.setText("LAKE");
        TestSupport.idleFor(100);
        assertEquals(Arrays.asList("Lakeside Shuttle"), shownAgencies(activity));
        ListView list = agencyList(activity);
        Spanned title = (Spanned) ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvTitle)).getText();
        ForegroundColorSpan[] marks = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        // The highlight covers the letters as they are written in the name, "Lake", not the typed
        // "LAKE".
        assertEquals("Lake", title.subSequence(title.getSpanStart(marks[0]), title.getSpanEnd(marks[0])).toString());

        screen.findViewById(R.id.imgAgencyFilter).performClick();
        TestSupport.idleFor(100);
        assertEquals("", search.getText().toString());
        List<String> rows = new ArrayList<>();
        // Reads the rows that are on screen, to check that the visible list went back to all three
        // names after clearing.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        assertEquals(Arrays.asList("Harbor City Transit", "Lakeside Shuttle", "Valley Commuter"), rows);
        search.setText("valley");
        TestSupport.idleFor(100);
        assertEquals(Arrays.asList("Valley Commuter"), shownAgencies(activity));

        List<?> before = activity.agencyList;
        screen.findViewById(R.id.imgRefresh).performClick();
        // A new list object means the refresh has finished; afterwards all three rows are expected
        // to show, although the search box held "valley".
        TestSupport.waitFor(() -> activity.agencyList != before);
        assertEquals(3, shownAgencies(activity).size());
    }

    @Test
    public void aKnownPositionListsTheNearestAgencyFirst() {
        // A position near these coordinates is expected to put Lakeside Shuttle first and Harbor
        // City Transit last.
        TestSupport.placeDeviceAt(41.88, -87.63);
        LandingActivity activity = TestSupport.build(LandingActivity.class).setup().get();
        TestSupport.waitFor(() -> TestSupport.screen(activity) instanceof ChangeAgencyFrag && shownAgencies(activity).size() == 3);
        assertEquals(Arrays.asList("Lakeside Shuttle", "Valley Commuter", "Harbor City Transit"), shownAgencies(activity));
    }

    @Test
    public void backWithoutAgencyWarnsAndTheStoredAgencyIsHidden() {
        LandingActivity activity = TestSupport.build(LandingActivity.class).setup().get();
        TestSupport.waitFor(() -> TestSupport.screen(activity) instanceof ChangeAgencyFrag);
        // With no agency stored, the back button only shows a warning, and the agency screen
        // stays.
        activity.imgLeftMenu.performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("Please select agency first", ((TextView) warning.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(TestSupport.screen(activity) instanceof ChangeAgencyFrag);

        ConstantData.setSelectedAgency(app, TestSupport.agency(TestSupport.HARBOR));
        LandingActivity withAgency = TestSupport.build(LandingActivity.class).setup().get();
        // Waits until the side menu has loaded its QuickRide entry, before opening the agency
        // screen from the menu.
        TestSupport.waitFor(() -> TestSupport.sideMenuNames(withAgency).contains("QuickRide"));
        TestSupport.openSideMenu(withAgency, "Change transit agency");
        assertEquals(Arrays.asList("Lakeside Shuttle", "Valley Commuter"), shownAgencies(withAgency));
        List<?> before = withAgency.agencyList;
        TestSupport.screen(withAgency).getView().findViewById(R.id.imgRefresh).performClick();
        TestSupport.waitFor(() -> withAgency.agencyList != before);
        // A refresh must not add a second QuickRide entry to the side menu.
        assertEquals(1, Collections.frequency(TestSupport.sideMenuNames(withAgency), "QuickRide"));
        withAgency.imgLeftMenu.performClick();
        TestSupport.idleFor(200);
        // With an agency stored, back closes the agency screen, so no screen fragment is left.
        assertNull(TestSupport.screen(withAgency));
    }

    private static AlertDialog passwordPrompt() {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The prompt's negative button is Login and its positive button is the change of agency,
        // so the checks press the negative button to sign in.
        assertEquals("Login", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Change transit agency", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        return prompt;
    }

    private static void login(AlertDialog prompt, String password) {
        ((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText(password);
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idleFor(100);
    }

    @Test
    public void protectedAgencyAsksUntilThePasswordIsRight() throws Exception {
        // Lakeside Shuttle is a protected agency, so starting with it stored brings up the
        // password prompt.
        ConstantData.setSelectedAgency(app, TestSupport.agency(TestSupport.LAKESIDE));
        ActivityController<LandingActivity> controller = TestSupport.build(LandingActivity.class).setup();

        AlertDialog prompt = passwordPrompt();
        login(prompt, "");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please enter your password.", org.robolectric.Shadows.shadowOf(error).getMessage().toString());
        // Closing the error dialog has to open a new prompt instead of showing the old one again.
        error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idleFor(100);
        AlertDialog again = passwordPrompt();
        assertNotSame(prompt, again);

        login(again, "wrong");
        // A wrong password leads to another dialog with an input field, meaning a new prompt; the
        // stored password stays "".
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != again
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editTextDialogUserInput) != null);
        AlertDialog third = passwordPrompt();
        assertEquals("", ConstantData.getSelectedAgency(app).getPasswordValue());

        login(third, "lake2026");
        // A correct password is saved on the stored agency, and the stub server's log shows it was
        // checked for client id 102.
        TestSupport.waitFor(() -> ConstantData.getSelectedAgency(app).getPasswordValue().equals("lake2026"));
        assertTrue(Files.readString(Paths.get("target/stub-server/server.log")).contains(
                "GET https://www.admin.transit-vendor.example/api/Clients/ValidateClientPassword?clientId=102&password=lake2026"));
        // After a pause and resume, no prompt is showing once the password has been accepted.
        controller.pause().resume();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
