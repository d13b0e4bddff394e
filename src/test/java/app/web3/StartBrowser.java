package app.web3;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app the way its host would: builds the screen, lets the countdown end, prints what shows. */
@RunWith(RobolectricTestRunner.class)
public class StartBrowser {
    @Test
    public void start() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        System.out.println("address bar: " + activity.addressBar.getText());
        System.out.println("pane shown: " + activity.currentView.getClass().getSimpleName());
        System.out.println("loaded: " + shadowOf((WebView) activity.currentView).getLastLoadedUrl());
    }
}
