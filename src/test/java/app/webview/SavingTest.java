/*
 * Checks how BrowserActivity saves images in three ways: the two JavaScript bridges writing base64
 * data URLs, the long-press image menu on the system and x5 panes, and the bottom download panel
 * opened by AppUtils.setupPanel. Each test gets a fresh activity and a local HttpServer on a free
 * port that serves the same short PNG-headed body at /img.png. A request carrying any query blocks
 * on the release latch, which keeps a download running so the panel can be paused or closed
 * partway through. Saved files are found through the path in a toast or dialog text, read back and
 * deleted. tearDown opens the latch, resets ProcessInfo and restores AppConfig.imageMenuEnabled,
 * because both are static.
 */
package app.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.config.AppConfig;
import app.main.R;
import app.web2.AppUtils;
import app.web3.BrowserActivity;
import sessions.ProcessInfo;

@RunWith(RobolectricTestRunner.class)
public class SavingTest {
    /**
     * The body the server sends and the bytes expected back from each save. The checks compare
     * whole arrays, so any extra or missing byte fails them.
     */
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    BrowserActivity activity;
    HttpServer server;
    String base;
    /**
     * Held closed, so queried requests stay blocked until tearDown counts it down or the 10-second
     * wait runs out.
     */
    final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Port 0 lets the system choose a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", ex -> {
            // Only URLs with a query wait. The plain img.png download finishes at once, while
            // ?slow, ?true and ?false stay pending. An interrupt just ends the wait.
            if (ex.getRequestURI().getQuery() != null) try { release.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            ex.sendResponseHeaders(200, PNG.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(PNG); }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        // The latch is opened first, so no handler thread is still blocked when the server stops.
        release.countDown();
        ProcessInfo.reset();
        server.stop(0);
        // Restores the static default that longPressNeedsPermissionAndMenuSetting turns off.
        AppConfig.imageMenuEnabled = true;
    }

    void grant() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void waitFor(BooleanSupplier done) {
        // The deadline is 10 s of wall-clock time. Each round advances the looper by 50 ms, so
        // results posted from the download thread get delivered.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** The path in the last "saved to" toast; the file there holds the bytes, and is removed. */
    byte[] takeSaved() throws Exception {
        // Removing %s from the idrc format leaves the toast's prefix, and the rest of the toast is
        // taken as the file path. This works only when %s ends the format.
        String prefix = activity.getString(R.string.idrc).replace("%s", "");
        File file = new File(ShadowToast.getTextOfLatestToast().substring(prefix.length()));
        // Deleting in finally keeps saved files from piling up even when the read throws.
        try { return Files.readAllBytes(file.toPath()); } finally { file.delete(); }
    }

    @Test
    public void bridgesSaveDataUrlWithPermission() throws Exception {
        grant();
        String data = "data:image/png;base64,iVBORwECAw==";
        // JsBridge is built directly around the system chrome handler's browserState, not fetched
        // from the WebView.
        JsBridge system = new JsBridge(((WebChromeHandler) shadowOf(activity.systemWebPane).getWebChromeClient()).browserState);
        system.down(data, "sys.png");
        assertArrayEquals(PNG, takeSaved());
        // The x5 pane's bridge is fetched from the interfaces registered on the pane's inner
        // WebView.
        JsBridge2 x5 = (JsBridge2) shadowOf((WebView) activity.x5WebPane.getView()).getJavascriptInterface("");
        x5.down(data, "x5.png");
        assertArrayEquals(PNG, takeSaved());
    }

    @Test
    public void bridgeWritesNothingWithoutPermissionOrKnownType() {
        // The working directory is listed before the calls, and comparing it with a listing
        // afterwards shows that neither call left a file there.
        String[] before = new File("").getAbsoluteFile().list();
        JsBridge2 x5 = (JsBridge2) shadowOf((WebView) activity.x5WebPane.getView()).getJavascriptInterface("");
        // Without storage permission nothing is saved and no toast is shown.
        x5.down("data:image/png;base64,iVBORwECAw==", "none.png");
        assertEquals(0, ShadowToast.shownToastCount());
        grant();
        // With permission granted, an unknown MIME type produces one toast but no file.
        x5.down("data:foo/unknown;base64,AAAA", "");
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(Arrays.equals(before, new File("").getAbsoluteFile().list()));
    }

    /** WebView hands its long-click listener to the engine (a stand-in proxy under Robolectric): build it as BrowserActivity does. */
    View.OnLongClickListener press(boolean x5) {
        // The x5 pane gets a WebLongClickListener and the system pane a WebLongClickHandler, each
        // bound to the activity and its own pane.
        return x5 ? new app.web2.WebLongClickListener(activity, activity.x5WebPane) : new app.web2.WebLongClickHandler(activity, activity.systemWebPane);
    }

    /** Long press on an image in pane x5 or system; the menu shown, if any. */
    AlertDialog longPress(boolean x5, boolean handled) {
        WebView web = x5 ? (WebView) activity.x5WebPane.getView() : activity.systemWebPane;
        // The query carries true or false, so each pane's image URL is different and its download
        // waits on the latch.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, base + "img.png?" + x5));
        // onLongClick returns whether the press was consumed. The menu is then taken from the
        // latest dialog, which is null if this test has built none.
        assertEquals(handled, press(x5).onLongClick(web));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void longPressNeedsPermissionAndMenuSetting() {
        // Without storage permission, neither pane consumes the press and no menu is shown.
        for (boolean x5 : new boolean[]{false, true}) assertNull(longPress(x5, false));
        grant();
        AppConfig.imageMenuEnabled = false;
        // With permission granted but the menu setting off, the press is consumed and still no
        // menu appears.
        for (boolean x5 : new boolean[]{false, true}) assertNull(longPress(x5, true));
    }

    @Test
    public void imageMenuItemsDoTheirJobs() {
        grant();
        for (boolean x5 : new boolean[]{false, true}) {
            String url = base + "img.png?" + x5;
            AlertDialog menu = longPress(x5, true);
            // The menu has four items. From the clicks below, item 0 downloads, 1 copies the URL,
            // 2 shares it through a chooser and 3 cancels.
            assertEquals(4, shadowOf(menu).getItems().length);
            shadowOf(menu).clickOnItem(1);
            ClipboardManager cb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(url, cb.getPrimaryClip().getItemAt(0).getText().toString());
            shadowOf(longPress(x5, true)).clickOnItem(2);
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            // The chooser wraps the share intent in EXTRA_INTENT, and that intent's data is the
            // image URL.
            assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
            AlertDialog cancel = longPress(x5, true);
            shadowOf(cancel).clickOnItem(3);
            assertFalse(cancel.isShowing());
            // Choosing download opens the bottom bar with leftButton disabled, while a job for the
            // URL sits in ProcessInfo's running list.
            shadowOf(longPress(x5, true)).clickOnItem(0);
            assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
            assertFalse(activity.leftButton.isEnabled());
            assertEquals(url, ProcessInfo.current.running.get(0).url);
            // Clears the job so the second pane's pass starts with an empty list.
            ProcessInfo.reset();
        }
    }

    @Test
    public void panelStartThenPause() {
        // The slow URL keeps the download blocked on the latch, so the panel stays in its running
        // state.
        AppUtils.setupPanel(activity, base + "img.png?slow");
        assertFalse(activity.leftButton.isEnabled());
        assertTrue(activity.centerButton.isEnabled());
        // Pausing swaps which buttons are enabled and empties ProcessInfo's running list.
        activity.centerButton.performClick();
        assertTrue(activity.leftButton.isEnabled());
        assertFalse(activity.centerButton.isEnabled());
        assertTrue(ProcessInfo.current.running.isEmpty());
    }

    @Test
    public void panelCloseStopsAllAndHides() {
        AppUtils.setupPanel(activity, base + "img.png?slow");
        // After this click two jobs are running. Closing stops every one of them and hides the
        // bar.
        activity.leftButton.performClick();
        assertEquals(2, ProcessInfo.current.running.size());
        activity.rightButton.performClick();
        assertTrue(ProcessInfo.current.running.isEmpty());
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
    }

    @Test
    public void finishedDownloadShowsSavedDialog() throws Exception {
        AppUtils.setupPanel(activity, base + "img.png");
        // The saved dialog appears only after the download thread finishes and its result reaches
        // the main looper, which waitFor keeps pumping.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog saved = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Removing %s from the bk3n format leaves the message prefix, and the rest of the message
        // is the saved file's path.
        String prefix = activity.getString(R.string.bk3n).replace("%s", "");
        File file = new File(shadowOf(saved).getMessage().toString().substring(prefix.length()));
        try {
            assertArrayEquals(PNG, Files.readAllBytes(file.toPath()));
        } finally {
            file.delete();
            // The parent directory is removed as well, which succeeds only if it is empty.
            file.getParentFile().delete();
        }
        assertTrue(activity.leftButton.isEnabled());
        // The positive button dismisses the dialog once the looper runs.
        saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(saved.isShowing());
    }

    @Test
    public void failedDownloadShowsMessage() {
        // The server has no context for missing.png, so it answers 404. The panel shows that as an
        // HTTP 404 toast and enables leftButton again.
        AppUtils.setupPanel(activity, base + "missing.png");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("HTTP 404", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.leftButton.isEnabled());
    }
}
