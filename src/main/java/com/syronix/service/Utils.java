/*
 * Static helpers for preparing XML text, reading child element text through dom4j, and checking
 * network connectivity through ConnectivityManager.
 */
package com.syronix.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.dom4j.Element;
import org.dom4j.Node;

public class Utils {

    public static String KEY_TITLE = "titleScreen";
    public static String KEY_NOTIFICATION_MSG = "notification";
    public static String KEY_NOTIFICATION_TITLE = "title";

    public static String cleanNamespaces(String xml) {
        // Removes xmlns attributes whose prefix is at most one word character, for example
        // xmlns:s="..." but not xmlns:soap="...". The space before each removed attribute stays.
        String newResponse = xml.replaceAll("xmlns(:[\\w])?=\\\"[^\"]*\\\"", "");
        newResponse = newResponse.replaceAll("<[a-z]{0,2}:", "<");
        // Needed separately because the pattern above needs a letter or colon right after '<' and
        // so never matches "</s:".
        newResponse = newResponse.replaceAll("</[a-z]{0,2}:", "</");
        return newResponse;
    }

    public static String getElementStringValue(Element el, String name) {
        String v = "";
        Node child = el.selectSingleNode(name);
        if (child != null) {
            // Returns trimmed text, or "" when the child is absent, never null.
            v = child.getText().trim();
        }
        return v;
    }
    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connec =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            // The method returns true if either mobile data or Wi-Fi is connected.
            if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
                    || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                System.out.println("connection 1");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // NetworkInfo object is null
            ConnectivityManager conMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Fallback used only when a per-type lookup threw. A network that is still connecting
            // counts as connected here.
            NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
