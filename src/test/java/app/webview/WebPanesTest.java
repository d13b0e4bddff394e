/*
 * Exercises the helper objects BrowserActivity wires into its two panes, the system WebView and
 * the x5 pane: chrome handlers, web clients, JavaScript bridges and settings. Most tests call the
 * handlers directly, fetched fresh through c() and c2(). What the page would receive is recorded
 * in the shared got list, whose order the assertions check. The inner Request and Both classes
 * implement both engines' interfaces, so one object can be handed to either engine. reset()
 * restores the statics that tests change: AppConfig.prefs, popupEnabled, ColorHelper.textSize and
 * AppGlobals.debugEnabled.
 */
package app.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.*;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.config.AppConfig;
import app.main.R;
import app.web.BrowserWebClient;
import app.web.PageWebViewClient;
import app.web3.*;
import com.tencent.smtt.export.external.interfaces.SslError;
import display.ColorHelper;

@RunWith(RobolectricTestRunner.class)
public class WebPanesTest {
    /**
     * This is a field initializer, and JUnit runs each test on a new instance, so every test gets
     * a new activity.
     */
    private BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
    private final List<Object> got = new ArrayList<>();

    /**
     * The system chrome client is read back through the WebView's shadow, and the x5 one from the
     * pane itself.
     */
    private WebChromeHandler c() { return (WebChromeHandler) shadowOf(a.systemWebPane).getWebChromeClient(); }
    private WebChromeHandler2 c2() { return (WebChromeHandler2) a.x5WebPane.getWebChromeClient(); }

    @After
    public void reset() {
        AppConfig.prefs = null;
        AppConfig.popupEnabled = false;
        ColorHelper.textSize = 100;
        AppGlobals.debugEnabled = false;
    }

    @Test
    public void helpersApplySettingsZoomAndBridges() {
        AppConfig.prefs = null;
        // A text size of 30 is stored first. After a fresh build, the preference and both panes'
        // text zoom read 100, so start-up overwrites the stored value.
        RuntimeEnvironment.getApplication().getSharedPreferences("spn", 0).edit().putInt("ts", 30).commit();
        a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertEquals(100, AppConfig.prefs.getInt("ts", 0));
        assertEquals(100, a.nativeWebView.getSettings().getTextZoom());
        assertEquals(100, a.x5WebPane.getSettings().getTextZoom());
        assertTrue(a.nativeWebView.getSettings().getJavaScriptEnabled() && a.x5WebPane.getSettings().getJavaScriptEnabled());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, a.nativeWebView.getSettings().getMixedContentMode());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) a.x5WebPane.getView()).getSettings().getMixedContentMode());
        // The system bridge is looked up under the name the two decoders produce. If that name
        // differs from the registered one, the lookup yields null and the getSource calls below
        // throw.
        JsBridge bridge = (JsBridge) shadowOf(a.systemWebPane).getJavascriptInterface(StringDecoder.decodeString(WebViewConfigurator.decodeText(
                "w7rDvMSJx5jHnMSJWWNPNnhJUEZxMkhFZzJwaGRtRmZiMkpxeGF0aHhJUEhsc082eElNPceYx5zEiWHHnMSL")));
        JsBridge2 bridge2 = (JsBridge2) shadowOf((WebView) a.x5WebPane.getView()).getJavascriptInterface("");
        // Each text goes to both bridges, and the flag is restored between them so each bridge's
        // effect is seen alone. Starting from false, "true" gives true and true; "x" keeps true;
        // "false" gives false and false; "x" keeps false. That produces the expected list.
        for (String text : new String[]{"true", "x", "false", "x"}) {
            boolean was = AppGlobals.debugEnabled;
            bridge.getSource(text);
            got.add(AppGlobals.debugEnabled);
            AppGlobals.debugEnabled = was;
            bridge2.getSource(text);
            got.add(AppGlobals.debugEnabled);
        }
        assertEquals(Arrays.asList(true, true, true, true, false, false, false, false), got);
    }

    @Test
    public void helperClientsShowProgressAndHandAddress() {
        // the bar's focus listener asks getSystemService for a hidden name (null here): move focus without it
        a.addressBar.setOnFocusChangeListener(null);
        a.findViewById(R.id.backButton).requestFocus();
        WebView doc = a.nativeWebView;
        // The system pane's client is a BrowserWebClient.
        BrowserWebClient client = (BrowserWebClient) shadowOf(doc).getWebViewClient();
        View bar = a.findViewById(R.id.nativeProgressBar), x5Bar = a.findViewById(R.id.x5ProgressBar);
        // After this call and 200 ms of looper time, the progress bar is visible with progress
        // above zero, before any page callback has run.
        assertFalse(client.shouldOverrideUrlLoading(doc, "https://a.com/"));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(bar.getVisibility() == View.VISIBLE && ((android.widget.ProgressBar) bar).getProgress() > 0);
        client.onPageStarted(doc, "https://a.com/", null);
        client.onPageFinished(doc, "https://a.com/");
        assertEquals(View.GONE, bar.getVisibility());
        // This client leaves the bar empty, whereas the clients built below with 1 put the started
        // URL into it.
        assertEquals("", a.addressBar.getText().toString());
        new BrowserWebClient(1, c().browserState).onPageStarted(a.systemWebPane, "https://host.com/", null);
        assertEquals("https://host.com/", a.addressBar.getText().toString());
        PageWebViewClient x5 = new PageWebViewClient(1, c2().holder);
        x5.onPageStarted(a.x5WebPane, "https://x5.com/", null);
        assertEquals("https://x5.com/", a.addressBar.getText().toString());
        assertFalse(x5.shouldOverrideUrlLoading(a.x5WebPane, "https://x5.com/"));
        // The x5 progress bar is shown after shouldOverrideUrlLoading and hidden again when the
        // page finishes.
        assertEquals(View.VISIBLE, x5Bar.getVisibility());
        x5.onPageFinished(a.x5WebPane, "https://x5.com/");
        assertEquals(View.GONE, x5Bar.getVisibility());

        // On an SSL error both clients cancel, and each adds "cancel" to got.
        client.onReceivedSslError(doc, new Both(), null);
        x5.onReceivedSslError(a.x5WebPane, new Both(), (SslError) null);
        assertEquals(Arrays.asList("cancel", "cancel"), got);
    }

    /** A page's request and SSL handler, for either engine. */
    class Request extends PermissionRequest implements com.tencent.smtt.export.external.interfaces.PermissionRequest {
        public Uri getOrigin() { return null; }
        public String[] getResources() { return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}; }
        public void grant(String[] r) { got.add(r[0]); }
        public void deny() {}
    }
    /**
     * cancel records into got, so the SSL checks can see how each client decided.
     */
    class Both extends SslErrorHandler implements com.tencent.smtt.export.external.interfaces.SslErrorHandler {
        public void proceed() {}
        public void cancel() { got.add("cancel"); }
    }

    private void click(int label) {
        // Clicks whichever of the latest dialog's positive or negative buttons carries the given
        // label, then idles so the dialog's handling runs.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE})
            if (dialog.getButton(which).getText().toString().equals(a.getString(label))) dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private com.tencent.smtt.export.external.interfaces.JsResult x5Result() {
        return new com.tencent.smtt.export.external.interfaces.JsResult() {
            public void confirm() { got.add(true); }
            public void cancel() { got.add(false); } };
    }

    @Test
    public void dialogsAnswerThePage() {
        // This JsResult's callback records getResult(), so OK on the alert adds true.
        c().onJsAlert(a.systemWebPane, "", "a", new JsResult(r -> got.add(r.getResult())));
        click(R.string.ok_label);
        JsResult confirm = new JsResult(r -> got.add(r.getResult()));
        c().onJsConfirm(a.systemWebPane, "", "c", confirm);
        click(R.string.cancel_label);
        assertTrue(shadowOf(confirm).wasCancelled()); // Robolectric's JsResult.cancel only records
        c2().onJsAlert(a.x5WebPane, "", "a", x5Result());
        click(R.string.ok_label);
        c2().onJsConfirm(a.x5WebPane, "", "c", x5Result());
        click(R.string.cancel_label);
        // There are three entries, not four, because the system confirm's cancel is checked
        // through its shadow instead of got.
        assertEquals(Arrays.asList(true, true, false), got);

        // the tencent default the handler calls after its dialog allows at once (retained); the buttons come after
        got.clear();
        a.x5WebPane.loadUrl("https://map.com/");
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            // The callback records origin, allow and retain joined into one string.
            c2().onGeolocationPermissionsShowPrompt("o", (origin, allow, retain) -> got.add(origin + allow + retain));
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
        // Traced in order: the first prompt's default allow with retain, the positive button's
        // allow without retain, then the second prompt's default allow. The negative button adds
        // no entry.
        assertEquals(Arrays.asList("otruetrue", "otruefalse", "otruetrue"), got);
    }

    @Test
    public void permissionsTitleAndLoadingView() {
        // Both handlers grant the requested resource once the looper runs, so got holds video
        // capture twice.
        c().onPermissionRequest(new Request());
        c2().onPermissionRequest(new Request());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_VIDEO_CAPTURE), got);

        c().onReceivedTitle(a.systemWebPane, "One");
        // For either pane, the received title becomes the activity's title.
        assertEquals("One", a.getTitle().toString());
        c2().onReceivedTitle(a.x5WebPane, "Two");
        assertEquals("Two", a.getTitle().toString());

        assertNotNull(c().getVideoLoadingProgressView());
        // The x5 handler returns the same loading view object on every call.
        assertSame(c2().getVideoLoadingProgressView(), c2().getVideoLoadingProgressView());
    }

    @Test
    public void fullscreenVideoShowsAndHides() throws InterruptedException {
        // With popupEnabled on, entering fullscreen shows menuPopup, which then closes by itself.
        AppConfig.popupEnabled = true;
        for (boolean x5 : new boolean[]{false, true}) {
            View video = new View(a);
            if (x5) c2().onShowCustomView(video, () -> got.add(2)); else c().onShowCustomView(video, () -> got.add(1));
            // Flag 1024 is set on the window while the custom view shows and cleared once it
            // hides.
            assertTrue((a.getWindow().getAttributes().flags & 1024) != 0);
            // The video view is attached directly to the decor view.
            assertSame(a.getWindow().getDecorView(), video.getParent());
            assertTrue(a.menuPopup.isShowing());
            // Up to 50 rounds, each sleeping 20 ms of real time and advancing 1 s of looper time,
            // give the popup time to close.
            for (int i = 0; i < 50 && a.menuPopup.isShowing(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
            assertFalse(a.menuPopup.isShowing());
            // Setting -1 first shows that hiding the view sets a requested orientation of its own.
            a.setRequestedOrientation(-1);
            if (x5) c2().onHideCustomView(); else c().onHideCustomView();
            assertNull(video.getParent());
            assertNotEquals(-1, a.getRequestedOrientation());
            assertEquals(0, a.getWindow().getAttributes().flags & 1024);
        }
        // Each engine's callback runs once over show and hide: 1 for the system pane, then 2 for
        // x5.
        assertEquals(Arrays.asList(1, 2), got);
    }

    @Test
    public void fileChooserGetsPickOrNull() {
        Uri picked = Uri.parse("content://files/1");
        // The system chooser hands over an array, and its first Uri is recorded. The x5 choosers
        // hand over the value itself, so a cancelled pick records null.
        c().onShowFileChooser(a.systemWebPane, v -> got.add(v[0]), null);
        answer(picked);
        c2().onShowFileChooser(a.x5WebPane, v -> got.add(v), null);
        answer(null);
        c2().openFileChooser(v -> got.add(v), "*/*", "");
        answer(picked);
        assertEquals(Arrays.asList(picked, null, picked), got);
    }

    private void answer(Uri uri) {
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        // -1 is Activity's OK result, sent with the picked Uri as data. 0 is its cancel result,
        // sent with no data.
        shadowOf(a).receiveResult(chooser, uri == null ? 0 : -1, uri == null ? null : new Intent().setData(uri));
    }
}
