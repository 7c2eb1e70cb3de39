package com.syronix;

import android.content.Context;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Base of the app's tests: Robolectric with the recording WebView. The activities a test started
 * are closed after it, so that their windows, receivers and tasks don't run on into the next one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.RecordingWebView.class)
public abstract class AppTestBase {

    protected final Context app = RuntimeEnvironment.getApplication();

    @After
    public void closeActivities() {
        TestSupport.closeActivities();
    }
}
