package app.web3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.main.R;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    @Test
    public void countdownEndLoadsHomeInCurrentPane() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.overlayLayout.getVisibility());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.overlayLayout.getVisibility());
        assertEquals(activity.getString(R.string.home_url), shadowOf((WebView) activity.currentView).getLastLoadedUrl());
    }
}
