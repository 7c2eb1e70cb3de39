/*
 * Shows a web-hosted tour in a WebView and switches the bottom buttons as the user pages through
 * it. Every link loads inside the same WebView. After each page finishes, myWebClient hides the
 * progress bar and both buttons, then shows btnLetsRide on a page whose URL carries isLastPage=1,
 * or Skip on any other page under the tour base URL. Both buttons simply leave the screen through
 * the activity's back action.
 */
package com.syronix.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.syronix.LandingActivity;
import com.syronix.R;

public class TakeTourFrag extends Fragment {
    private Button btnLetsRide, btnSkip;
    private ProgressBar progressBar1;
    private WebView webViewTakeTour;
    private String TakeTourURL = "https://mobile.tour-host.example/TakeATour/";


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.take_tour_frag, container, false);

        findId(v);
        onLoadData();
        return v;

    }

    private void onLoadData() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                webViewTakeTour.loadUrl(TakeTourURL);
            }
        });
        webViewTakeTour.setWebViewClient(new myWebClient());
        btnSkip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingActivity) getActivity()).onBackPressed();
            }
        });
        btnLetsRide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingActivity) getActivity()).onBackPressed();
            }
        });

    }

    private void findId(View view) {
        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        webViewTakeTour = (WebView) view.findViewById(R.id.webViewTakeTour);
        btnLetsRide = (Button) view.findViewById(R.id.btnLetsRide);
        btnSkip = (Button) view.findViewById(R.id.btnSkip);
        // JavaScript, the wide viewport and overview mode are enabled as soon as the views are
        // found, so the tour pages render scaled to the screen width.
        webViewTakeTour.getSettings().setJavaScriptEnabled(true);
        webViewTakeTour.getSettings().setUseWideViewPort(true);
        webViewTakeTour.getSettings().setLoadWithOverviewMode(true);
        webViewTakeTour.clearHistory();
    }

    public class myWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this WebView instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar1.setVisibility(View.GONE);
            btnLetsRide.setVisibility(View.GONE);
            btnSkip.setVisibility(View.GONE);

            // A page that lacks the last-page flag and lies outside the tour base URL leaves both
            // buttons hidden.
            if (url.contains("isLastPage=1")) {
                manageButtons(true);
            } else {
                if (url.startsWith(TakeTourURL)) {
                    manageButtons(false);
                }
            }
        }


    }

    /**
     * Only one button is visible at a time: btnLetsRide on the last page, Skip on every other tour
     * page.
     */
    private void manageButtons(boolean isLast) {
        if (isLast) {
            btnLetsRide.setVisibility(View.VISIBLE);
            btnSkip.setVisibility(View.GONE);
        } else {
            btnLetsRide.setVisibility(View.GONE);
            btnSkip.setVisibility(View.VISIBLE);
        }
    }
}
