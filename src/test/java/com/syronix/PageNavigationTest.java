/*
 * Each test starts the Harbor map screen through TestSupport.startHarbor, takes the WebViewClient
 * or WebChromeClient from the WebView's shadow and calls its callbacks as the page would. It then
 * checks what the activity did in reply: started intents, toasts, dialogs and the fragment shown
 * over the map. TestSupport.nextStarted takes started intents one at a time, so each check reads
 * the start caused by the call just before it.
 */
package com.syronix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.syronix.fragments.SetAlertFrag;
import com.syronix.fragments.TakeTourFrag;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the map page's links, finished pages and file chooser lead to. */
public class PageNavigationTest extends AppTestBase {

    @Test
    public void linksGoToMailBrowserOrStayOnTheMap() {
        LandingActivity activity = TestSupport.startHarbor();
        // Calling the client's callbacks directly acts out link taps and page loads without any
        // page being loaded.
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();

        // The subject is URL-decoded on its way into EXTRA_SUBJECT ("Lost%20item" becomes "Lost
        // item"), and the address arrives as a one-element EXTRA_EMAIL array.
        client.shouldOverrideUrlLoading(activity.webView, "mailto:help@harborcity.transit.example?subject=Lost%20item");
        // nextStarted skips permission requests, so this is the intent started for the mailto
        // link.
        Intent mail = TestSupport.nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"help@harborcity.transit.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Lost item", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        client.shouldOverrideUrlLoading(activity.webView, "http://www.harborcity.transit.example/about");
        Intent browser = TestSupport.nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.harborcity.transit.example/about", browser.getDataString());

        // Text that isn't a link starts nothing and shows the url_invalid toast instead.
        client.shouldOverrideUrlLoading(activity.webView, "not a link");
        assertEquals(activity.getString(R.string.url_invalid), ShadowToast.getTextOfLatestToast());
        // A link on the map's own host returns true and starts no activity, as the null from
        // nextStarted confirms.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "http://mobile.transit.example/v2/?clientID=101&page=2"));
        assertNull(TestSupport.nextStarted(activity));

        // With checkActivities(true), Robolectric makes startActivity fail for intents no
        // installed activity resolves, so this mailto link finds no mail app and gives the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(activity.webView, "mailto:help@harborcity.transit.example");
        assertEquals("No email client", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A finished page carrying only clientID brings up the tour; one that also carries routeID and
     * routeStopID brings up the stop reminder for those ids.
     */
    @Test
    public void stopPageOpensStopReminderAndTheFirstPageTheTourOnce() {
        LandingActivity activity = TestSupport.startHarbor();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();

        client.onPageFinished(activity.webView, "http://mobile.transit.example/v2/?clientID=101");
        // The fragment change is posted to the main looper, so the clock has to run before the
        // screen is read.
        TestSupport.idleFor(300);
        assertTrue(TestSupport.screen(activity) instanceof TakeTourFrag);
        activity.onBackPressed();
        TestSupport.idleFor(300);
        // A null screen means nothing covers the map any more.
        assertNull(TestSupport.screen(activity));

        // The ids come from the query, so routeID=11 gives "11" and routeStopID=502 gives "502".
        client.onPageFinished(activity.webView, "http://mobile.transit.example/v2/?clientID=101&routeID=11&routeStopID=502");
        TestSupport.idleFor(300);
        SetAlertFrag stopReminder = (SetAlertFrag) TestSupport.screen(activity);
        assertEquals("11", stopReminder.notificationRouteID);
        assertEquals("502", stopReminder.notificationRouteStopID);
        assertEquals("Stop Reminder", activity.app_title.getText().toString());
    }

    @Test
    public void fileChooserOffersCameraGalleryOrCancel() {
        LandingActivity activity = TestSupport.startHarbor();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        List<Uri[]> received = new ArrayList<>();
        // Every result the app delivers is appended, so the last element is the latest result; a
        // null array stands for a cancelled choice.
        ValueCallback<Uri[]> callback = received::add;

        // The params are null here because the app builds its own "Add Photo!" dialog instead of
        // using them.
        chrome.onShowFileChooser(activity.webView, callback, null);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add Photo!", shadowOf(chooser).getTitle().toString());
        assertEquals(Arrays.asList("Take Photo", "Choose from Library", "Cancel"), Arrays.asList(shadowOf(chooser).getItems()));
        // Item 2, Cancel, must deliver exactly one result, and that result is null.
        shadowOf(chooser).clickOnItem(2);
        assertEquals(1, received.size());
        assertNull(received.get(0));

        chrome.onShowFileChooser(activity.webView, callback, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = TestSupport.nextStarted(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's reply carries a thumbnail Bitmap in the "data" extra, and the app hands the
        // page a content: Uri for it.
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertEquals("content", received.get(received.size() - 1)[0].getScheme());

        chrome.onShowFileChooser(activity.webView, callback, null);
        // Item 1 starts a chooser intent; the result for that intent carries the picked image,
        // which reaches the callback as a one-element array.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = TestSupport.nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, received.get(received.size() - 1));
    }
}
