/*
 * Robolectric tests for the browser's small handler classes: click dispatch, the numbered kinds of
 * DispatchTask, search dropdown sizing and focus relay, permission helpers, settings parsing, and
 * the web views' drag and scroll rules. Callbacks and lambdas record what reached them in the
 * static list seen, which each test checks and then clears. Tests that change static fields of
 * other classes either restore them in finally or set them before use.
 */
package app.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ShapeDrawable;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Payload;
import app.compat.*;
import app.event.Event;
import app.menu.OverflowMenu;
import app.request.*;
import app.ui.BrowserCallback;
import app.web.UrlLoader;
import app.web2.*;
import app.web3.BrowserActivity;
import com.app.main.web.*;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.function.Consumer;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class HandlersTest {
    /**
     * JUnit builds a new test object for each method, so each test gets a freshly set-up activity.
     */
    final BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
    /**
     * Static so that the nested Stopper and the lambdas can reach it; because it outlives a test,
     * each test clears it after asserting.
     */
    static final List<Object> seen = new ArrayList<>();

    /**
     * Methods with the parameter shapes that the reflective stop fields are given below. stop3
     * records the reason, stop2 records the save flag, and fail throws to drive the error path.
     */
    public static class Stopper {
        public void stop3(Object token, Boolean save, String reason) { seen.add(reason); }
        public void stop2(Object token, Boolean save) { seen.add(save); }
        public void fail(Object token, Boolean save, String reason) { throw new IllegalStateException(); }
    }

    /**
     * Looks up a public Stopper method by name and returns the first match, or null when no name
     * matches.
     */
    static java.lang.reflect.Method stop(String name) {
        for (java.lang.reflect.Method m : Stopper.class.getMethods()) if (m.getName().equals(name)) return m;
        return null;
    }

    /**
     * Reads the last URL loaded by the current pane through its Robolectric shadow; the pane must
     * be a WebView for the cast to work.
     */
    String lastUrl() { return shadowOf((WebView) activity.currentView).getLastLoadedUrl(); }

    @Test
    public void clickDispatcherKinds() {
        new ClickDispatcher(null, (actions.Action) () -> seen.add("run"), 0).onClick(null);
        assertEquals(List.of("run"), seen);
        seen.clear();
        PopupMenuHelper helper = new PopupMenuHelper();
        helper.anchor = activity.addressBar;
        helper.menuInfo = "item";
        ClickDispatcher menuClick = new ClickDispatcher(helper);
        menuClick.onClick(null); // no callback, not visible
        // A proxy Window.Callback that records the MenuItem argument of each onMenuItemSelected
        // call and answers false to every other method.
        helper.callback = (Window.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{Window.Callback.class}, (p, m, a) -> m.getName().equals("onMenuItemSelected") && seen.add(a[1]));
        menuClick.onClick(null); // not visible
        helper.visible = true;
        menuClick.onClick(null);
        menuClick.onClick(null);
        assertEquals(2, seen.size());
        // The two visible clicks pass the very same MenuItem object, and its title is the helper's
        // menuInfo.
        assertSame(seen.get(0), seen.get(1));
        assertEquals("item", ((MenuItem) seen.get(0)).getTitle());
        seen.clear();
        // Kind 3 asks getSystemService for a hidden name: null under Robolectric, so it throws before the toast.
        EditText field = new EditText(activity);
        assertThrows(NullPointerException.class, () -> new ClickDispatcher(activity, field).onClick(null));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void dispatchTaskMenuRecreationAndStop() {
        OverflowPresenter presenter = new OverflowPresenter();
        presenter.menu = new OverflowMenu();
        presenter.menu.callback = seen::add;
        PopupHelper popup = new PopupHelper();
        popup.anchorView = activity.addressBar;
        // The detached view comes first, then the address bar, which is attached to the activity's
        // window.
        for (View menuView : new View[]{new View(activity), activity.addressBar}) { // detached, attached
            presenter.postedOpenRunnable = () -> { };
            presenter.menuView = menuView;
            new DispatchTask(presenter, 0, popup).run();
            assertNull(presenter.postedOpenRunnable);
            // The popup shows only for the attached view, while the open runnable is cleared and
            // the menu callback fires on both runs.
            assertEquals(menuView == activity.addressBar, popup.isShowing());
        }
        assertSame(popup, presenter.overflowPopup);
        assertEquals(List.of(presenter.menu, presenter.menu), seen);

        // Records every created activity, so the check after kind 2 can tell whether these
        // callbacks are still registered.
        RecreationCallbacks callbacks = new RecreationCallbacks() {
            @Override public void onActivityCreated(android.app.Activity a, android.os.Bundle b) { seen.add(a); } };
        new DispatchTask(activity, 1, callbacks).run();
        assertSame(activity, callbacks.recreatingActivity);
        Application app = activity.getApplication();
        app.registerActivityLifecycleCallbacks(callbacks);
        // Kind 2 takes the callbacks off the application, so the activity created next adds
        // nothing to seen.
        new DispatchTask(callbacks, 2, app).run();
        seen.clear();
        Robolectric.buildActivity(android.app.Activity.class).create();
        assertTrue(seen.isEmpty());

        // The reflective method fields are static and shared, so they are saved here and put back
        // in finally.
        java.lang.reflect.Method three = RecreationHelper.stopActivityThreeArgs, two = RecreationHelper.stopActivityTwoArgs;
        try {
            Stopper s = new Stopper();
            RecreationHelper.stopActivityThreeArgs = stop("stop3");
            RecreationHelper.stopActivityTwoArgs = stop("stop2");
            // With both fields set, the three-argument method wins. After it is nulled, the next
            // run falls back to the two-argument one, so seen gets the reason and then false.
            new DispatchTask("token", 3, s).run();
            RecreationHelper.stopActivityThreeArgs = null;
            new DispatchTask("token", 3, s).run();
            assertEquals(List.of("", false), seen); // the reason is a hidden string: ""
            RecreationHelper.stopActivityThreeArgs = stop("fail");
            new DispatchTask("token", 3, s).run(); // thrown inside: logged, swallowed
            RecreationHelper.stopActivityThreeArgs = RecreationHelper.stopActivityTwoArgs = null;
            new DispatchTask("token", 3, s).run(); // no method: swallowed
        } finally {
            RecreationHelper.stopActivityThreeArgs = three;
            RecreationHelper.stopActivityTwoArgs = two;
            seen.clear();
        }
    }

    @Test
    public void dispatchTaskListenersRequestsAndEvents() {
        HttpClientWrapper client = new HttpClientWrapper(4);
        LinkedList<Consumer<Payload>> list = new LinkedList<>(List.of(seen::add, seen::add));
        client.listeners.put("", list); // the key is a hidden string: ""
        Payload item = new Payload();
        new DispatchTask(client, 4, item).run();
        assertEquals(List.of(item, item), seen);
        // A null item is refused with IllegalArgumentException rather than passed on to the
        // listeners.
        assertThrows(IllegalArgumentException.class, () -> new DispatchTask(client, 4, null).run());
        seen.clear();

        RequestTracker tracker = new RequestTracker();
        RequestHandler handler = new RequestHandler();
        (tracker.host = new RequestTracker.Host()).handler = handler;
        Request request = new Request();
        request.id = 7;
        tracker.pending.put(7, request);
        // Kind 5 hands the request to the host's handler and removes it from pending by its id, 7.
        new DispatchTask(tracker, 5, request).run();
        assertEquals(List.of(request), handler.finished);
        assertTrue(tracker.pending.isEmpty());

        // eventbus-java refuses register() on Android (it asks for its Android artifact): the bus records posts.
        DispatchTask post = new DispatchTask(new EventBus() { @Override public void post(Object e) { seen.add(e); } });
        Event event = new Event();
        ((HttpClientWrapper) post.argument).queue.add(event);
        post.run();
        assertEquals(List.of(event), seen);
        assertThrows(IllegalStateException.class, post::run);
        seen.clear();
    }

    @Test
    public void dispatchTaskLoadsDialogsAndToasts() {
        new DispatchTask(activity, 7, "a.test/seven").run();
        assertEquals("http://a.test/seven", lastUrl());
        BrowserCallback callback = new BrowserCallback();
        callback.browser = activity;
        UrlLoader loader = new UrlLoader();
        loader.activity = activity;
        new DispatchTask(callback, 8, "https://a.test/eight").run();
        new DispatchTask(callback, 8, "tel:123").run(); // taken by the pane's routing
        new DispatchTask(loader, 9, "mailto:a@b.c").run();
        // Idling runs the work these tasks post to the main thread, and afterwards only the https
        // address has been loaded, not the tel: or mailto: one.
        ShadowLooper.idleMainLooper();
        assertEquals("https://a.test/eight", lastUrl());
        new DispatchTask(loader, 9, "https://a.test/nine").run();
        ShadowLooper.idleMainLooper();
        assertEquals("https://a.test/nine", lastUrl());

        File file = new File("/sdcard/x.png");
        // In this constructor the file comes before the kind. Kind 12 shows a Saved dialog naming
        // the file, and kind 13 toasts the string.
        new DispatchTask(activity, file, 12).run();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Saved", dialog.getTitle().toString());
        assertEquals("The file was saved to " + file, dialog.getMessage().toString());
        new DispatchTask(activity, "hello", 13).run();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dropdownWidthAndFocusChange() {
        SearchView search = new SearchView(activity);
        search.x = new View(activity);
        search.r = new View(activity);
        search.r.setPadding(10, 0, 0, 0);
        search.p = new AutoCompleteTextView(activity);
        ShapeDrawable background = new ShapeDrawable();
        background.setPadding(8, 0, 8, 0);
        search.p.setDropDownBackgroundDrawable(background);
        // Android resolves an RTL layout direction only when the application declares RTL support,
        // so the flag is set before the RTL row runs.
        activity.getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_SUPPORTS_RTL;
        // anchor width, 0 LTR / 1 icons / 2 RTL, offset, width
        for (int[] c : new int[][]{{1, 1, 0, 0}, {300, 0, 2, 306}, {300, 1, -38, 346}, {300, 2, -8, 306}}) {
            search.x.layout(0, 0, c[0], 1);
            search.Q = c[1] == 1;
            search.setLayoutDirection(c[1] == 2 ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            search.measure(0, 0);
            // Zeroed before each call so that each row's values come from that call alone.
            search.p.setDropDownHorizontalOffset(0);
            search.p.setDropDownWidth(0);
            new DropdownWidthListener(search).onLayoutChange(search, 0, 0, 0, 0, 0, 0, 0, 0);
            assertEquals(c[2], search.p.getDropDownHorizontalOffset());
            assertEquals(c[3], search.p.getDropDownWidth());
        }
        FocusChangeHandler focus = new FocusChangeHandler(search, 0);
        focus.onFocusChange(search.p, true); // no listener: nothing
        search.O = (v, has) -> { seen.add(v); seen.add(has); };
        focus.onFocusChange(search.p, true);
        // The listener gets the SearchView itself, not the text field that gained focus, together
        // with the focus flag.
        assertEquals(List.of(search, true), seen);
        seen.clear();
    }

    @Test
    public void apiCompatAndPutSetting() {
        String camera = android.Manifest.permission.CAMERA;
        // -1 and 0 are PERMISSION_DENIED and PERMISSION_GRANTED, and the permission request is
        // made with code 100.
        assertEquals(-1, ApiCompat.checkPermission(activity, camera));
        ApiCompat.requestPermissions(activity, new String[]{camera});
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(camera);
        assertEquals(0, ApiCompat.checkActivityPermission(activity, camera));

        // Nulled first so that putSetting has to create the map itself.
        AppUtils.settings = null;
        AppUtils.putSetting("a", "first");
        AppUtils.putSetting("a", "second");
        AppUtils.putSetting("b", "key=\"value\"]");
        AppUtils.putSetting("c", null);
        AppUtils.putSetting("d", "key=\"a=b\"]");
        // The first value for a key is kept, and a quoted value is taken from between its quotes
        // even when it holds '='. A null value still records the key.
        assertEquals("first", AppUtils.settings.get("a"));
        assertEquals("value", AppUtils.settings.get("b"));
        assertTrue(AppUtils.settings.containsKey("c"));
        assertEquals("a=b", AppUtils.settings.get("d"));
    }

    /**
     * Puts the view in a parent that records requestDisallowInterceptTouchEvent, drags 50 pixels
     * right from x, and reports whether the parent was left free to intercept. The view must make
     * that call during the drag, because unboxing the still-empty slot would throw.
     */
    boolean parentMayTakeDragFrom(View view, float x) {
        Boolean[] disallow = new Boolean[1];
        FrameLayout parent = new FrameLayout(activity) {
            @Override public void requestDisallowInterceptTouchEvent(boolean d) { disallow[0] = d; } };
        parent.addView(view);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, x + 50, 10, 0));
        parent.removeView(view);
        return !disallow[0];
    }

    @Test
    public void webViewsDragsAndHorizontalScroll() {
        AppUtils.count = 1000;
        int[] s = new int[3]; // offset, range, extent
        // Both views read offset, range and extent from s, so the scroll checks can set those
        // values directly.
        for (View v : new View[]{
            new TouchWebView(activity, null) {
                @Override protected int computeHorizontalScrollOffset() { return s[0]; }
                @Override protected int computeHorizontalScrollRange() { return s[1]; }
                @Override protected int computeHorizontalScrollExtent() { return s[2]; } },
            new SwipeWebView(activity, null) {
                @Override public int computeHorizontalScrollOffset() { return s[0]; }
                @Override public int computeHorizontalScrollRange() { return s[1]; }
                @Override public int computeHorizontalScrollExtent() { return s[2]; } } }) {
            assertTrue(parentMayTakeDragFrom(v, 100));
            assertFalse(parentMayTakeDragFrom(v, 500));
            s[0] = 0; s[1] = 50; s[2] = 50; // no range
            assertFalse(v.canScrollHorizontally(-1) || v.canScrollHorizontally(1));
            // As in View's default rule, the scrollable span is range minus extent, 150 − 50 =
            // 100. Scrolling left needs an offset above 0 and scrolling right needs one below 100
            // − 1, so offset 0 can only go right and 99 can only go left.
            s[1] = 150; // range 100, at the left end
            assertFalse(v.canScrollHorizontally(-1));
            assertTrue(v.canScrollHorizontally(1));
            s[0] = 99; // at the right end
            assertTrue(v.canScrollHorizontally(-1));
            assertFalse(v.canScrollHorizontally(1));
        }
    }
}
