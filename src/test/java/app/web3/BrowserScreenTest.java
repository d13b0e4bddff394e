/*
 * Drives BrowserActivity under Robolectric through its start-up countdown overlay, the terms and
 * privacy documents with the agree button, the address bar, the navigation buttons with the back
 * key, and the menu popup. Each test builds a fresh activity in start() and keeps its current
 * WebView as pane. The pane's Robolectric shadow records the last loaded URL and the go-back,
 * go-forward and reload calls, and the assertions read those records. AppConfig.overlayLocked is
 * static and shared across tests, so reset() clears it after each one.
 */
package app.web3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.config.AppConfig;
import app.main.R;
import app.web.ClickHandler;

@RunWith(RobolectricTestRunner.class)
public class BrowserScreenTest {
    private BrowserActivity activity;
    /**
     * The pane the activity shows at start. loaded() reads only this view's last URL, so loads
     * into any other view are not seen through it.
     */
    private WebView pane;

    @Before
    public void start() {
        // setup() runs the activity through create, start and resume, so the countdown and all
        // click and focus listeners exist before any test body runs.
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        pane = (WebView) activity.currentView;
    }

    @After
    public void reset() {
        // Without this, a test that fails while the lock is on would leave the skip button blocked
        // in every later test.
        AppConfig.overlayLocked = false;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Returns null until the pane has loaded anything, which the countdown test relies on to show
     * that a locked skip loaded nothing.
     */
    private String loaded() {
        return shadowOf(pane).getLastLoadedUrl();
    }

    @Test
    public void countdownTicksAndSkipObeysLock() {
        // After 1.5 s of main-looper time the hint reads 3. The test pins only this value, not
        // where the countdown starts or how fast it steps.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("3", activity.hintText.getText().toString());
        AppConfig.overlayLocked = true;
        click(R.id.skipButton);
        assertEquals(View.VISIBLE, activity.overlayLayout.getVisibility());
        assertNull(loaded());
        // A ClickHandler built with true and 0 dismisses the overlay and loads homeUrl even while
        // the lock is on. It is passed a null view, so this path does not read its view.
        new ClickHandler(activity, true, 0).onClick(null);
        assertEquals(View.GONE, activity.overlayLayout.getVisibility());
        assertEquals(activity.homeUrl, loaded());
        AppConfig.overlayLocked = false;
        // The overlay is shown again and the pane reset to about:blank, so the homeUrl check below
        // passes only if the unlocked skip loads home again.
        activity.overlayLayout.setVisibility(View.VISIBLE);
        pane.loadUrl("about:blank");
        click(R.id.skipButton);
        assertEquals(View.GONE, activity.overlayLayout.getVisibility());
        assertEquals(activity.homeUrl, loaded());
    }

    @Test
    public void documentsOpenAndCloseAndAgreeLoadsHomeAndAsksPermissions() {
        // The documents load in nativeWebView, which is a different view from pane.
        ShadowWebView viewer = shadowOf((WebView) activity.nativeWebView);
        for (int doc : new int[]{R.id.termsButton, R.id.privacyButton}) {
            click(doc);
            assertEquals(View.VISIBLE, activity.webContainer.getVisibility());
            assertEquals("", viewer.getLastLoadedUrl()); // the document address is hidden: "" as it stands
            click(R.id.closeButton);
            assertEquals(View.GONE, activity.webContainer.getVisibility());
        }
        // Camera is granted before agree is clicked, and the request checked below names only
        // storage and location.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.agreeButton);
        assertEquals(View.GONE, activity.overlayLayout.getVisibility());
        // Agree records its choice in shared preferences, and the test reads that entry back.
        assertEquals("", activity.getSharedPreferences("", 0).getString("", null));
        assertEquals(activity.homeUrl, loaded());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void addressBarLoadsOnEnterAndSwapsUrlAndTitleOnFocus() {
        View.OnFocusChangeListener focus = activity.addressBar.getOnFocusChangeListener();
        activity.addressBar.setText("example.org/a");
        focus.onFocusChange(activity.addressBar, true); // no page yet: the typed text stays
        assertEquals("example.org/a", activity.addressBar.getText().toString());
        activity.addressBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://example.org/a", loaded());
        activity.addressBar.setText("https://www.example.com/page");
        activity.addressBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://www.example.com/page", loaded());
        // Once a page is loaded, focus-in replaces the bar's text, and under Robolectric the
        // result is empty.
        focus.onFocusChange(activity.addressBar, true);
        assertEquals("", activity.addressBar.getText().toString());
        // Focus out shows the title (Robolectric's title is the URL), then asks for the keyboard
        // service by its hidden name: null here, so hiding the keyboard throws.
        assertThrows(NullPointerException.class, () -> focus.onFocusChange(activity.addressBar, false));
        assertEquals("https://www.ex...", activity.addressBar.getText().toString());
    }

    @Test
    public void navigationButtonsAndBackKey() {
        ShadowWebView shadow = shadowOf(pane);
        shadow.pushEntryToHistory("http://a/");
        shadow.pushEntryToHistory("http://b/");
        // onPageFinished refreshes the back and forward buttons from the two pushed history
        // entries, with b as the current one.
        shadow.getWebViewClient().onPageFinished(pane, "http://b/");
        assertTrue(activity.findViewById(R.id.backButton).isEnabled());
        assertFalse(activity.findViewById(R.id.forwardButton).isEnabled());
        click(R.id.backButton);
        assertEquals(1, shadow.getGoBackInvocations());
        // The button states change only after goBack's queued main-looper work has run, and 5 s of
        // idle time covers any delay.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(activity.findViewById(R.id.backButton).isEnabled());
        assertTrue(activity.findViewById(R.id.forwardButton).isEnabled());
        click(R.id.forwardButton);
        assertEquals(1, shadow.getGoForwardInvocations());
        click(R.id.reloadButton);
        assertEquals(1, shadow.getReloadInvocations());
        click(R.id.homeButton);
        assertEquals(activity.homeUrl, loaded());
        // While history remains, the back key steps back instead of finishing the activity.
        activity.onBackPressed();
        assertEquals(2, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With no history left, this first press only shows the press-again toast.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.lastBackPress -= 2500; // the press was 2.5 s ago (the code reads the wall clock)
        // The menu's exit button leaves the activity running in this state, even though the popup
        // is not showing.
        activity.menuPopup.getContentView().findViewById(R.id.exitButton).performClick();
        assertFalse(activity.isFinishing());
        // With the earlier press shifted 2.5 s into the past, this press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuShowsAndSetsOrientationAndInfo() {
        click(R.id.popup_anchor);
        assertTrue(activity.menuPopup.isShowing());
        View menu = activity.menuPopup.getContentView();
        menu.findViewById(R.id.landscapeButton).performClick();
        // 0 and 1 are ActivityInfo's landscape and portrait orientation values.
        assertEquals(0, activity.getRequestedOrientation());
        menu.findViewById(R.id.portraitButton).performClick();
        assertEquals(1, activity.getRequestedOrientation());
        menu.findViewById(R.id.infoButton).performClick();
        // The looper is idled before the toast is read, so a toast that was posted rather than
        // shown at once is counted too.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.info_message), ShadowToast.getTextOfLatestToast());
    }
}
