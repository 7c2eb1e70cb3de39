/*
 * Launches LandingActivity with a MAIN/LAUNCHER intent, using the shadow that records every URL
 * the WebView loads. It lets about three seconds of work finish, then prints the action bar title
 * and the last page URL. It also prints the text of every visible view on whatever screen is on
 * top.
 */
package com.syronix;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * The start (README): launches LandingActivity as the launcher does, runs the main looper while
 * its background work finishes, and prints what the screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingWebView.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.syronix", LandingActivity.class.getName());
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class, launch).setup().get();
        // In each of the 60 rounds the looper clock moves 50 ms and the thread sleeps 50 ms of
        // real time: the clock runs posted work, and the sleep gives background threads time to
        // finish.
        for (int i = 0; i < 60; i++) {
            TestSupport.idleFor(50);
            Thread.sleep(50);
        }
        System.out.println("== Action bar title: " + activity.app_title.getText());
        String mapUrl = "";
        // Every call to loadUrl is recorded, including javascript: calls, so the loop keeps the
        // last URL that isn't one of them; if none was loaded, the result stays "".
        for (String url : TestSupport.loadedUrls(activity.webView)) {
            mapUrl = url.startsWith("javascript:") ? mapUrl : url;
        }
        System.out.println("== Map WebView URL: " + mapUrl);
        // A fragment in framLay covers the map; when there is none, the whole drawer layout is
        // printed instead.
        Fragment top = activity.getFragmentManager().findFragmentById(R.id.framLay);
        System.out.println("== Screen on top: " + (top == null ? "map" : top.getClass().getSimpleName()));
        printTexts(top == null ? activity.findViewById(R.id.drawer_layout) : top.getView(), "   ");
    }

    /**
     * A depth-first walk that prints each non-empty TextView; returning at a hidden view skips its
     * whole subtree, and the indent stays the same at every depth.
     */
    private static void printTexts(View view, String indent) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
