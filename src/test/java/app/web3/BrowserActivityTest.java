/*
 * Robolectric tests of two BrowserActivity flows. In the first, the start-up overlay hides once
 * its countdown ends and the home address loads in the current pane. In the second, the scanner
 * button in the menu popup starts FlashlightActivity.
 */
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
import hy1c.q4qe.xmmp.camera.activity.FlashlightActivity;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    @Test
    public void countdownEndLoadsHomeInCurrentPane() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.overlayLayout.getVisibility());
        // Moves the main looper's clock on by six seconds, which runs the countdown's delayed
        // work.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.overlayLayout.getVisibility());
        assertEquals(activity.getString(R.string.home_url), shadowOf((WebView) activity.currentView).getLastLoadedUrl());
    }

    @Test
    public void scannerButtonOpensScannerScreenWhenCameraOpens() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // The button lives in the popup's content view, not in the activity layout, so it is
        // looked up there.
        activity.menuPopup.getContentView().findViewById(R.id.scannerButton).performClick();
        assertEquals(FlashlightActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
