package com.syronix;

import android.view.View;
import android.widget.TextView;

import com.syronix.common.ConstantData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingWebView.class)
public class MapScreenTest {

    @Test
    public void startShowsTheAgencyMap() {
        ConstantData.setSelectedAgency(RuntimeEnvironment.getApplication(), TestSupport.agency(TestSupport.HARBOR));
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();

        assertEquals("Version 1.7", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());
        TestSupport.waitFor(() -> activity.app_title.getText().toString().equals("Harbor City Transit Map"));
        List<String> urls = TestSupport.loadedUrls(activity.webView);
        int map = urls.indexOf("http://mobile.transit.example/v2/?clientID=101");
        assertTrue(urls.toString(), map >= 0);
        assertEquals("javascript:SetUIVersion('2')", urls.get(map + 1));
        assertEquals(View.GONE, activity.tvTotalNotification.getVisibility());
    }
}
