/*
 * Robolectric tests of link handling and page-finished handling in both panes, the platform
 * WebView and the X5 one. The Scripts shadow keeps every evaluated script. reset puts the static
 * AppConfig values back to empty so neither patterns nor script leak into the next test.
 */
package app.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.*;
import java.util.*;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowWebView;

import app.config.AppConfig;
import app.main.R;
import app.web3.BrowserActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageClientsTest.Scripts.class)
public class PageClientsTest {
    /** Keeps every script a page gets, not only the last. */
    @Implements(WebView.class)
    public static class Scripts extends ShadowWebView {
        /**
         * Static because Robolectric creates the shadow, so the test can reach the list only
         * through the class.
         */
        static final List<String> run = new ArrayList<>();
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) { run.add(script); }
    }

    private final BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class).setup().get();

    @After
    public void reset() {
        AppConfig.internalUrlPatterns = "";
        AppConfig.pageScript = "";
        Scripts.run.clear();
    }

    /**
     * The returned flag must be true exactly when an activity was started. action names that
     * activity's intent action, and is null when none was started.
     */
    private void assertLeaves(boolean left, String action) {
        assertEquals(action != null, left);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(action, intent == null ? null : intent.getAction());
    }

    @Test
    public void linksLoadInPaneOrLeaveIt() {
        WebViewClient sys = shadowOf(a.systemWebPane).getWebViewClient();
        com.tencent.smtt.sdk.WebViewClient x5 = a.x5WebPane.getWebViewClient();
        // With no internal patterns, every http or https link stays in its pane.
        assertLeaves(sys.shouldOverrideUrlLoading(a.systemWebPane, "https://a.com/"), null);
        assertLeaves(x5.shouldOverrideUrlLoading(a.x5WebPane, "http://a.com/"), null);
        AppConfig.internalUrlPatterns = "b.com,c.org";
        // Patterns are comma-separated and match regardless of case, as C.org matching c.org
        // shows.
        assertLeaves(sys.shouldOverrideUrlLoading(a.systemWebPane, "https://C.org/x"), null);
        assertLeaves(x5.shouldOverrideUrlLoading(a.x5WebPane, "http://b.com/y"), null);
        // An https link outside the patterns leaves through a chooser, while tel: and mailto:
        // links leave through ACTION_VIEW.
        assertLeaves(sys.shouldOverrideUrlLoading(a.systemWebPane, "https://a.com/"), Intent.ACTION_CHOOSER);
        assertLeaves(x5.shouldOverrideUrlLoading(a.x5WebPane, "https://a.com/"), Intent.ACTION_CHOOSER);
        assertLeaves(sys.shouldOverrideUrlLoading(a.systemWebPane, "tel:123"), Intent.ACTION_VIEW);
        assertLeaves(x5.shouldOverrideUrlLoading(a.x5WebPane, "mailto:a@b.c"), Intent.ACTION_VIEW);
    }

    @Test
    public void finishedPageRefreshesButtonsRunsScriptAndTakesColour() {
        View back = a.findViewById(R.id.backButton);
        AppConfig.pageScript = "go()";
        back.setEnabled(true);
        shadowOf(a.systemWebPane).getWebViewClient().onPageFinished(a.systemWebPane, "https://a.com/");
        // The page has no history, so finishing it disables the back button.
        assertFalse(back.isEnabled());
        // Removing the script here lets the X5 check below show that it ran again.
        assertTrue(Scripts.run.remove("go()"));

        back.setEnabled(true);
        a.x5WebPane.setVisibility(View.VISIBLE);
        a.x5WebPane.setBackgroundColor(0xFFFF0000);
        a.x5WebPane.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // The red X5 pane is shown and laid out at 300 × 300 before it finishes, and afterwards
        // the top bar carries the same red.
        a.x5WebPane.layout(0, 0, 300, 300);
        a.x5WebPane.getWebViewClient().onPageFinished(a.x5WebPane, "https://a.com/");
        assertFalse(back.isEnabled());
        assertTrue(Scripts.run.contains("go()"));
        assertEquals(0xFFFF0000, ((ColorDrawable) a.findViewById(R.id.topBar).getBackground()).getColor());
    }
}
