/*
 * Checks the static helpers of ConstantData through the app context. The areas are per-agency
 * settings and message states, alarm request codes, the stored reminder list, topic-name
 * validation, and date, URL and text formatting. Each test writes through the helpers and reads
 * back through them or the underlying shared preferences.
 */
package com.syronix;

import android.content.Context;

import com.syronix.common.ConstantData;
import com.syronix.service.Agency;
import com.syronix.service.StopAlert;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the screens rest on: the selected agency's settings, request codes, stored alerts and states, text and date helpers. */
public class ConstantDataTest extends AppTestBase {

    @Test
    public void mapConfigSettingsAreKeptForTheSameAgencyAndStartAfreshForAnother() {
        // Reselecting the same agency keeps the stored API key and reads favorites as false;
        // another agency gives an empty key and favorites as true.
        ConstantData.setSelectedAgency(app, TestSupport.agency(TestSupport.HARBOR));
        ConstantData.setApiKey(app, "harbor-api-key");
        ConstantData.setEnableFavorites(app);
        ConstantData.setSelectedAgency(app, TestSupport.agency(TestSupport.HARBOR));
        assertEquals("harbor-api-key", ConstantData.getApiKey(app));
        assertFalse(ConstantData.getEnableFavorites(app));

        ConstantData.setSelectedAgency(app, TestSupport.agency(TestSupport.LAKESIDE));
        assertEquals("", ConstantData.getApiKey(app));
        assertTrue(ConstantData.getEnableFavorites(app));
    }

    @Test
    public void requestCodesAreStablePerAlertAndDistinctPerDay() {
        // One non-schedule code plus seven per-day codes must be eight distinct values; repeated
        // calls match, and a creation time 5000 ms later yields a non-schedule code outside the
        // set.
        String created = "1797000000123";
        Set<Integer> codes = new HashSet<>();
        codes.add(ConstantData.getNonScheduleNotificationID(created));
        for (int day = 1; day <= 7; day++) {
            codes.add(ConstantData.getScheduleNotificationID(created, day));
        }
        assertEquals(8, codes.size());
        assertEquals(ConstantData.getScheduleNotificationID(created, 3), ConstantData.getScheduleNotificationID(created, 3));
        assertFalse(codes.contains(ConstantData.getNonScheduleNotificationID("1797000005123")));
    }

    @Test
    public void alertsAreAddedReplacedOnEditAndRemovedByIndex() {
        StopAlert weekly = ConstantData.getStopAlertObj("{\"routeID\":\"11\",\"routeStopID\":\"502\",\"currentMiliSec\":\"100\","
                + "\"fireAtMilliSec\":5000,\"isSchedual\":true,\"schedualDays\":[2,6]}");
        assertTrue(weekly.isSchedualAlert());
        assertEquals(Arrays.asList(2, 6), weekly.getWeeklySchedualAlertDays());
        assertEquals(5000, weekly.getFireatmilisecondofday(), 0);
        // A one-off alert without schedule keys reads as not scheduled with an empty day list.
        StopAlert oneOff = ConstantData.getStopAlertObj("{\"routeID\":\"11\",\"routeStopID\":\"501\",\"currentMiliSec\":\"200\"}");
        assertFalse(oneOff.isSchedualAlert());
        assertTrue(oneOff.getWeeklySchedualAlertDays().isEmpty());

        ConstantData.setAlertToPref(app, weekly, false);
        ConstantData.setAlertToPref(app, oneOff, false);
        weekly.setStopName("Harbor Station");
        // Saving with the edit flag replaces the stored alert with the same creation time instead
        // of appending, so the count stays two and the first entry takes the new stop name.
        ConstantData.setAlertToPref(app, weekly, true);
        assertEquals(2, ConstantData.getAlertFromPref(app).size());
        assertEquals("Harbor Station", ConstantData.getAlertFromPref(app).get(0).getStopName());

        // After removing index 0, an edit save of that alert does not add it back; only the
        // one-off created at "200" remains.
        ConstantData.removeAlertToPrefSchedule(app, 0);
        ConstantData.setAlertToPref(app, weekly, true);
        assertEquals(1, ConstantData.getAlertFromPref(app).size());
        assertEquals("200", ConstantData.getAlertFromPref(app).get(0).getCurrentMiliSec());
    }

    @Test
    public void messageStatesAreKeptPerAgencyAndUnreadNeverUndoesReadOrDeleted() {
        Agency agency = new Agency();
        agency.setClientId("101");
        agency.setToken("tok-a");
        ConstantData.setSelectedAgency(app, agency);
        // An UNREAD write leaves READ or DELETED in place, while READ overwrites UNREAD. States
        // live in a preferences file named from "msgStat" and the agency token, so a new token
        // starts empty.
        ConstantData.setNotificationState(app, "m1", "UNREAD");
        ConstantData.setNotificationState(app, "m2", "READ");
        ConstantData.setNotificationState(app, "m3", "DELETED");
        for (String id : new String[]{"m1", "m2", "m3"}) {
            ConstantData.setNotificationState(app, id, "UNREAD");
        }
        assertEquals("UNREAD", ConstantData.getNotificationState(app, "m1"));
        assertEquals("READ", ConstantData.getNotificationState(app, "m2"));
        assertEquals("DELETED", ConstantData.getNotificationState(app, "m3"));
        assertEquals("READ", app.getSharedPreferences("msgStattok-a", Context.MODE_PRIVATE).getString("m2", ""));
        ConstantData.setNotificationState(app, "m1", "READ");
        assertEquals("READ", ConstantData.getNotificationState(app, "m1"));

        agency.setToken("tok-b");
        ConstantData.setSelectedAgency(app, agency);
        assertEquals("", ConstantData.getNotificationState(app, "m2"));
        // Selecting null clears the stored agency.
        ConstantData.setSelectedAgency(app, null);
        assertNull(ConstantData.getSelectedAgency(app));
    }

    @Test
    public void topicNamesAreCheckedAgainstTheAllowedCharacters() {
        // Letters, digits and - _ . ~ % pass; a slash, space or colon fails, as do an empty string
        // and null.
        for (String valid : new String[]{"harbor_red_line", "Route-7.~%20"}) {
            assertTrue(valid, ConstantData.validateTopicName(valid));
        }
        for (String invalid : new String[]{"harbor/service_changes", "red line", "a:b", "", null}) {
            assertFalse(invalid, ConstantData.validateTopicName(invalid));
        }
    }

    @Test
    public void datesAreShownInLocalTime() throws Exception {
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a", Locale.US);
        // The epoch milliseconds inside /Date(...)/ are shown in local time whatever offset
        // follows; text without that form gives an empty string.
        assertEquals(time.format(1797598500000L), ConstantData.getDateFromJsonForNotification("/Date(1797598500000-0600)/"));
        assertEquals(time.format(1797598500000L), ConstantData.getDateFromJsonForNotification("/Date(1797598500000+0530)/"));
        assertEquals("", ConstantData.getDateFromJsonForNotification("soon"));

        SimpleDateFormat shown = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.US);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Server times without a zone are read as UTC; announcement times carry an offset, so
        // 11:30 at -0500 is 16:30 UTC. Unparseable text comes back unchanged.
        assertEquals(shown.format(utc.parse("2026-12-12 09:10")), ConstantData.getNotificationTimeFromServer("2026-12-12T09:10:00"));
        assertEquals(shown.format(utc.parse("2026-12-14 16:30")),
                ConstantData.getNotificationTimeForAnnouncement("Mon Dec 14 11:30:00 -0500 2026"));
        assertEquals("yesterday", ConstantData.getNotificationTimeFromServer("yesterday"));
    }

    @Test
    public void urlAndTextHelpers() {
        assertEquals("http://www.harbor.example/x", ConstantData.GetUrlWithWWWAndHttp("harbor.example/x"));
        assertEquals("https://www.harbor.example", ConstantData.GetUrlWithWWWAndHttp("https://harbor.example"));
        assertEquals("http://www.harbor.example", ConstantData.GetUrlWithWWWAndHttp(" www.harbor.example "));
        assertEquals("http://harbor.example", ConstantData.GetUrlWithOutWWWAddHttp("harbor.example"));
        assertEquals("https://harbor.example", ConstantData.GetUrlWithOutWWWAddHttp("https://harbor.example"));
        assertTrue(ConstantData.isValidUrl("http://www.harbor.example/guide"));
        assertFalse(ConstantData.isValidUrl("fares and passes"));
        assertEquals("Fares & passes", ConstantData.RemoveHtml("<b>Fares &amp; passes</b>"));
        assertEquals("", ConstantData.Removenullfromstring("null"));
        assertEquals("", ConstantData.Removenullfromstring(null));
        assertEquals("5 min", ConstantData.Removenullfromstring("5 min"));
    }
}
