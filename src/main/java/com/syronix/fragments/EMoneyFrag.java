/*
 * Shows a web page, set by the host before the view is built, in a WebView with JavaScript and DOM
 * storage on, and turns LandingActivity's action bar into a back-arrow screen. onCreateView binds
 * the views, starts the load and rewires the left menu icon. The page client hides the spinner
 * when a load ends. goToHome undoes the action bar changes and removes the fragment.
 */
package com.syronix.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.common.ConstantData;

public class EMoneyFrag extends Fragment {

    private ProgressBar progressBar1;
    /**
     * Stays empty unless setBusPassURL is called before onCreateView, because onLoadData reads it
     * only once, while the view is built.
     */
    private String busPassURL= "";
    private WebView webViewEMoney;

    public void setBusPassURL(String busPassURL) {
        this.busPassURL = busPassURL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.emoney,container,false);

        findId(v);
        onLoadData();


        ((LandingActivity)getActivity()).imgRightMenu.setVisibility(View.GONE);
        ((LandingActivity) getActivity()).imgLeftMenu.setImageResource(R.mipmap.back_arrow);
        ((LandingActivity)getActivity()).setColorOfActionbar();
        ((LandingActivity) getActivity()).app_title.setText(getString(R.string.Emoney));
        ((LandingActivity)getActivity()).imgLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToHome();
            }
        });

        return v;
    }

    private void onLoadData() {
        // onCreateView runs on the UI thread, so runOnUiThread runs this load at once instead of
        // queuing it.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                webViewEMoney.loadUrl(busPassURL);
            }
        });

        webViewEMoney.setWebViewClient(new myWebClient());
    }

    private void findId(View view) {
         progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
         webViewEMoney = (WebView) view.findViewById(R.id.webViewEMoney);

        webViewEMoney.getSettings().setJavaScriptEnabled(true);
        // Wide viewport with overview mode lays the page out at its own width, then zooms out to
        // fit the screen.
        webViewEMoney.getSettings().setUseWideViewPort(true);
        webViewEMoney.getSettings().setLoadWithOverviewMode(true);
        webViewEMoney.getSettings().setDomStorageEnabled(true);
        webViewEMoney.clearHistory();
    }

    public class myWebClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads in this same WebView, and returning true keeps the system from
            // handing the URL to another app.
            view.loadUrl(url);
            return true;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The spinner is hidden after the first page finishes and is not shown again for later
            // links.
            progressBar1.setVisibility(View.GONE);
        }
    }

    void goToHome()
    {
        ((LandingActivity)getActivity()).initDrawer();
        ((LandingActivity)getActivity()).mDrawerLayout.closeDrawer(Gravity.END);
        // Removes whatever fragment sits in framLay, which is this one while it is shown. The
        // calls after it restore the navigation icon, its listener and the right menu for the
        // selected agency.
        getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.framLay)).commit();
        ((LandingActivity)getActivity()).setTitle();
        ((LandingActivity) getActivity()).selectedFrag_2 = "";
        ((LandingActivity) getActivity()).imgLeftMenu.setImageResource(R.mipmap.navigation_icon);
        ((LandingActivity) getActivity()).imgLeftMenu.setOnClickListener(((LandingActivity) getActivity()).leftMenuOnclick);
        ((LandingActivity)getActivity()).setRightMenuQuickRide(ConstantData.getSelectedAgency(getActivity()));

    }
}
