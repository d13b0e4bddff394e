/*
 * Packs many small deferred browser actions into one Runnable. A constructor stores a kind code
 * with a target and an argument, and run switches on that code, casting both objects to the types
 * the chosen case expects. The cases open an overflow popup, handle activity-recreation
 * bookkeeping and a reflective stop call, dispatch to listeners or an event bus, finish a tracked
 * request, load URLs, answer WebView permission prompts for two engines, broadcast a file with a
 * confirmation dialog, or show a toast. The casts only happen inside run, so a task built with
 * mismatched objects fails with ClassCastException when it runs, not when it is built.
 */
package app.browser;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import app.main.R;

import app.web2.HttpClientWrapper;
import app.compat.ApiCompat;
import app.compat.RecreationCallbacks;
import app.compat.RecreationHelper;
import app.event.Event;
import org.greenrobot.eventbus.EventBus;
import app.listener.DialogClickListener;
import app.menu.MenuCallback;
import app.menu.OverflowMenu;
import app.request.Request;
import app.request.RequestHandler;
import app.request.RequestTracker;
import app.ui.BrowserCallback;
import app.ui.DialogBuilder;
import app.ui.DialogParams;
import app.web2.AppUtils;
import app.web.UrlLoader;
import app.web3.BrowserActivity;
import app.web3.StringDecoder;
import app.webview.WebChromeHandler2;
import app.webview.WebChromeHandler;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Runnable whose behaviour is selected by {@link #kind}; {@link #target} and
 * {@link #argument} carry the objects each kind works on.
 */
public final class DispatchTask implements Runnable {
    /**
     * Kinds 0 through 12 select a specific case in run. Any other value falls to the default case,
     * which shows a toast.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Target-first form. The other two-object constructor takes the same values in a different
     * order, so callers must pick the one matching their argument order.
     */
    public DispatchTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        blank();
    }

    /**
     * Argument-first form. Apart from parameter order it stores the same three fields as the
     * target-first constructor.
     */
    public DispatchTask(Object argument, Object target, int kind) {
        this.kind = kind;
        this.argument = argument;
        this.target = target;
        blank();
    }

    /**
     * Builds a kind-6 task. When run, it takes an event from the new HttpClientWrapper and posts
     * it to the given bus.
     */
    public DispatchTask(EventBus eventbus) {
        kind = 6;
        target = eventbus;
        argument = new HttpClientWrapper(10);
        blank();
    }

    /**
     * Ignores both arguments and has no effect.
     */
    public static void trace(String s1, String s2) {
    }

    /**
     * Always returns the empty string, and every call site here discards the result.
     */
    public static String blank() {
        return "";
    }

    /** Base64-decodes the input and unescapes the result; returns the input unchanged on failure. */
    public static String unpack(String str) {
        // Assigned only inside the try block, so later steps run only when decoding and indexing
        // both succeeded.
        String decodedMixedCase;
        try {
            System.currentTimeMillis();
            // Base64.decode throws IllegalArgumentException on malformed input, which the catch
            // below turns into returning the input.
            byte[] decodedBytes = Base64.decode(str, Base64.DEFAULT);
            VelocityTracker.obtain();
            String decodedString = new String(decodedBytes);
            blank();
            System.currentTimeMillis();
            String[] parts = decodedString.split("");
            Looper.getMainLooper();
            // If the split yields fewer than two elements, this index throws. That exception is
            // caught too, so short decoded text also falls back to the original string.
            decodedMixedCase = parts[1];
        } catch (Exception e) {
            blank();
            return str;
        }
        Parcel.obtain();
        blank();
        trace("\\'", "\\'");
        blank();
        TimeUnit.values();
        // Turns each backslash-quote pair into a plain single quote, so an input containing the
        // two characters \' comes out as '.
        String unescaped = decodedMixedCase.replace("\\'", "'");
        Parcel.obtain();
        blank();
        Thread.currentThread();
        blank();
        trace("\n", "\n");
        String unescapedFinal = unescaped.replace("", "\n");
        ViewConfiguration.getPressedStateDuration();
        blank();
        blank();
        Thread.currentThread();
        String replaced = unescapedFinal.replace("", "");
        SystemClock.uptimeMillis();
        blank();
        return replaced;
    }

    @Override
    public final void run() {
        // Each case casts target and argument for itself and ends with return, so exactly one
        // branch runs per call.
        switch (kind) {
            // Opens the overflow menu popup on behalf of the presenter.
            case 0: {
                OverflowPresenter presenter = (OverflowPresenter) target;
                OverflowMenu menu = presenter.menu;
                if (menu != null) {
                    MenuCallback callback = menu.callback;
                    if (callback != null) {
                        // The menu callback is told the menu is opening before the popup is shown,
                        // and it is notified even if the view turns out to be detached.
                        callback.onOpenMenu(menu);
                    }
                }
                View menuView = presenter.menuView;
                // A null window token means the menu view is not attached to a window, so showing
                // a popup is skipped.
                if (menuView != null && menuView.getWindowToken() != null) {
                    PopupHelper popup = (PopupHelper) argument;
                    boolean shown = false;
                    // A popup with no anchor view is never shown. It is then not recorded as the
                    // presenter's overflow popup.
                    if (!popup.isShowing()) {
                        if (popup.anchorView != null) {
                            popup.show(0, 0, false, false);
                            shown = true;
                        }
                    } else {
                        shown = true;
                    }
                    if (shown) {
                        presenter.overflowPopup = popup;
                    }
                }
                // Cleared on every path, whether or not a popup appeared, so the presenter no
                // longer sees this runnable as pending.
                presenter.postedOpenRunnable = null;
                blank();
                return;
            }
            // Records the target as the activity being recreated in the callbacks object.
            case 1: {
                ((RecreationCallbacks) argument).recreatingActivity = target;
                blank();
                return;
            }
            // Detaches the recreation callbacks from the application so they stop receiving
            // lifecycle events.
            case 2: {
                Application application = (Application) argument;
                RecreationCallbacks callbacks = (RecreationCallbacks) target;
                SystemClock.elapsedRealtime();
                application.unregisterActivityLifecycleCallbacks(callbacks);
                blank();
                return;
            }
            // Reflectively invokes a stop method on the receiver with the token and false. The
            // three-argument variant is preferred when it was resolved, and a decoded string is
            // passed as its third argument.
            case 3: {
                try {
                    Method stopMethod = RecreationHelper.stopActivityThreeArgs;
                    Object token = target;
                    Object receiver = argument;
                    if (stopMethod != null) {
                        Object[] args = new Object[3];
                        args[0] = token;
                        args[1] = Boolean.FALSE;
                        blank();
                        args[2] = StringDecoder.decode(unpack(""));
                        Locale.getDefault();
                        stopMethod.invoke(receiver, args);
                    } else {
                        // If neither variant was resolved, invoking a null Method throws
                        // NullPointerException. That is a RuntimeException subclass, so the check
                        // below swallows it.
                        Method stopMethod2 = RecreationHelper.stopActivityTwoArgs;
                        Object[] args2 = {token, Boolean.FALSE};
                        TimeUnit.values();
                        stopMethod2.invoke(receiver, args2);
                    }
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException with the expected message is passed on
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null) {
                        String message = e.getMessage();
                        blank();
                        Collections.emptyList();
                        if (message.startsWith(StringDecoder.decode(unpack("")))) {
                            throw e;
                        }
                    }
                } catch (Throwable r) {
                    blank();
                    trace("", "");
                    String tag = StringDecoder.decode(unpack(""));
                    blank();
                    System.nanoTime();
                    Log.e(tag, StringDecoder.decode(unpack("")), r);
                }
                blank();
                return;
            }
            // Delivers the payload to the listener list registered under a decoded key. A null
            // payload is rejected with IllegalArgumentException.
            case 4: {
                HttpClientWrapper client = (HttpClientWrapper) target;
                androidx.fragment.app.Payload fragment = (androidx.fragment.app.Payload) argument;
                if (fragment != null) {
                    blank();
                    trace("", "");
                    String key = StringDecoder.decode(unpack(""));
                    LinkedList list = client.listeners.get(key);
                    if (list == null) {
                        // The second lookup runs while holding the interned key's lock, so it can
                        // see a list registered by code that locks the same interned string. If
                        // the list is still absent, nothing is dispatched.
                        synchronized (key.intern()) {
                            list = client.listeners.get(key);
                            if (list == null) {
                                blank();
                                return;
                            }
                        }
                    }
                    HttpClientWrapper.dispatch(list, fragment);
                    blank();
                    return;
                }
                client.getClass();
                blank();
                Looper.getMainLooper();
                String message = StringDecoder.decode(unpack(""));
                throw new IllegalArgumentException(message);
            }
            // Finishes the request through the tracker's host handler first, then drops its id
            // from the pending collection.
            case 5: {
                RequestTracker tracker = (RequestTracker) target;
                RequestHandler handler = tracker.host.handler;
                Request request = (Request) argument;
                handler.finish(request);
                // Boxing the id selects remove(Object), so removal goes by value. With a list of
                // integers, passing the raw int would instead remove by index.
                tracker.pending.remove(Integer.valueOf(request.id));
                blank();
                return;
            }
            // Forwards exactly one event from the wrapper to the bus. An empty wrapper produces
            // IllegalStateException instead of a silent no-op.
            case 6: {
                Event event = ((HttpClientWrapper) argument).takeEvent();
                if (event == null) {
                    blank();
                    trace("", "");
                    String message = StringDecoder.decode(unpack(""));
                    throw new IllegalStateException(message);
                }
                ((EventBus) target).post(event);
                blank();
                return;
            }
            case 7: {
                ((BrowserActivity) target).loadUrl((String) argument);
                blank();
                return;
            }
            // Only when shouldOverrideUrl returns false is a follow-up kind-10 DeferredTask
            // wrapping this task posted to the browser's main handler. When it returns true,
            // nothing further happens here.
            case 8: {
                BrowserCallback callback = (BrowserCallback) target;
                BrowserActivity browser = callback.browser;
                if (!browser.shouldOverrideUrl(browser.currentView, (String) argument)) {
                    browser.mainHandler.post(new androidx.activity.DeferredTask(10, this));
                }
                blank();
                return;
            }
            // Same as the previous case, but the browser comes from the UrlLoader and the posted
            // DeferredTask uses kind 11.
            case 9: {
                UrlLoader loader = (UrlLoader) target;
                BrowserActivity activity = loader.activity;
                if (!activity.shouldOverrideUrl(activity.currentView, (String) argument)) {
                    loader.activity.mainHandler.post(new androidx.activity.DeferredTask(11, this));
                }
                blank();
                return;
            }
            // Answers a WebView permission request. It maps the requested resources to at most one
            // Android permission, asks the user when that permission is missing, and otherwise
            // grants.
            case 10: {
                WebChromeHandler chromeHandler = (WebChromeHandler) target;
                PermissionRequest req = (PermissionRequest) argument;
                String[] resources = req.getResources();
                chromeHandler.getClass();
                int len = resources.length;
                blank();
                Resources.getSystem();
                String token = "";
                // Each resource can overwrite token, so the last matching resource wins. For
                // example, with two resources that both match, the token set while handling the
                // second is the one kept.
                for (int i = 0; i < len; i++) {
                    String resource = resources[i];
                    blank();
                    Collections.emptyList();
                    if (!resource.contains(StringDecoder.decode(unpack("")))) {
                        blank();
                        trace("", "");
                        if (resource.contains(StringDecoder.decode(unpack("")))) {
                            blank();
                            trace("", "");
                            token = StringDecoder.decode(unpack(""));
                        }
                    } else {
                        blank();
                        trace("", "");
                        token = StringDecoder.decode(unpack(""));
                    }
                    blank();
                    trace("", "");
                    // Resources that match neither of these two checks skip the final assignment.
                    // A resource matching either one sets token again.
                    if (!resource.contains(StringDecoder.decode(unpack("")))) {
                        blank();
                        trace("", "");
                        if (!resource.contains(StringDecoder.decode(unpack("")))) {
                            continue;
                        }
                    }
                    blank();
                    trace("", "");
                    token = StringDecoder.decode(unpack(""));
                }

                // An empty token means no resource matched, so the request is granted without any
                // permission check.
                if (!"".equals(token)) {
                    Context cxt = chromeHandler.browserState.context;
                    String[] perm = new String[]{token};
                    // With a null context the check is skipped and the request is granted.
                    if (cxt != null) {
                        boolean hasPer = true;
                        // Runtime permission checks apply only from API 23. On older versions
                        // hasPer stays true and the request is granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String pp : perm) {
                                if (ApiCompat.checkPermission(cxt, pp) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing) {
                                // This cast requires the context to be a BrowserActivity,
                                // otherwise ClassCastException. The request is denied right away,
                                // with a message, rather than waiting for the permission result.
                                ApiCompat.requestPermissions((BrowserActivity) cxt, perm);
                                hasPer = false;
                            }
                        }
                        if (!hasPer) {
                            Context hostContext = chromeHandler.browserState.context;
                            blank();
                            trace("", "");
                            AppUtils.showMessage(hostContext, StringDecoder.decode(unpack("")));
                            req.deny();
                            return;
                        }
                    }
                }

                // Grants every resource originally requested, not only the one that produced the
                // token.
                req.grant(req.getResources());
                blank();
                return;
            }
            // Same permission flow as the previous case, but for the com.tencent.smtt
            // PermissionRequest type. The context comes from the handler's holder.
            case 11: {
                WebChromeHandler2 chromeHandler = (WebChromeHandler2) target;
                com.tencent.smtt.export.external.interfaces.PermissionRequest tencentRequest = (com.tencent.smtt.export.external.interfaces.PermissionRequest) argument;
                String[] tencentResources = tencentRequest.getResources();
                chromeHandler.getClass();
                int len = tencentResources.length;
                blank();
                trace("", "");
                String token = "";
                for (int i = 0; i < len; i++) {
                    String resource = tencentResources[i];
                    blank();
                    SystemClock.uptimeMillis();
                    // As in the previous case, a later matching resource overwrites the token
                    // chosen for an earlier one.
                    if (!resource.contains(StringDecoder.decode(unpack("")))) {
                        blank();
                        if (resource.contains(StringDecoder.decode(unpack("")))) {
                            blank();
                            trace("", "");
                            token = StringDecoder.decode(unpack(""));
                        }
                    } else {
                        blank();
                        trace("", "");
                        token = StringDecoder.decode(unpack(""));
                    }
                    blank();
                    ViewConfiguration.getPressedStateDuration();
                    if (!resource.contains(StringDecoder.decode(unpack("")))) {
                        blank();
                        if (!resource.contains(StringDecoder.decode(unpack("")))) {
                            continue;
                        }
                    }
                    blank();
                    Parcel.obtain();
                    token = StringDecoder.decode(unpack(""));
                }

                // An empty token skips the permission check and grants all requested resources.
                if (!"".equals(token)) {
                    Context cxt = chromeHandler.holder.context;
                    String[] perm = new String[]{token};
                    if (cxt != null) {
                        boolean hasPer = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String pp : perm) {
                                if (ApiCompat.checkPermission(cxt, pp) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing) {
                                // Missing permission leads to a request plus a message and an
                                // immediate deny. The context must be a BrowserActivity for this
                                // cast to succeed.
                                ApiCompat.requestPermissions((BrowserActivity) cxt, perm);
                                hasPer = false;
                            }
                        }
                        if (!hasPer) {
                            Context hostContext = chromeHandler.holder.context;
                            blank();
                            trace("", "");
                            AppUtils.showMessage(hostContext, StringDecoder.decode(unpack("")));
                            tencentRequest.deny();
                            return;
                        }
                    }
                }
                tencentRequest.grant(tencentRequest.getResources());
                blank();
                return;
            }
            // Broadcasts an intent about the file, then shows a confirmation dialog naming it.
            case 12: {
                Context context = (Context) argument;
                File file = (File) target;
                // The raw absolute path is parsed without a scheme, so the resulting Uri carries
                // only a path.
                Uri uri = Uri.parse(file.getAbsolutePath());
                blank();
                TimeUnit.values();
                String action = StringDecoder.decode(unpack(""));
                context.sendBroadcast(new Intent(action, uri));
                DialogBuilder builder = new DialogBuilder(context);
                DialogParams params = builder.params;
                params.title = params.context.getText(R.string.p6bb);
                // The format string receives the File object itself, so its toString, the path,
                // fills the placeholder.
                params.message = String.format(context.getString(R.string.bk3n), file);
                params.positiveText = params.context.getText(R.string.ok_label);
                // Both buttons use this same task as the listener source. Codes 1 and 0 tell the
                // positive and negative clicks apart.
                params.positiveListener = new DialogClickListener(this, 1);
                builder.setNegativeListener(new DialogClickListener(this, 0));
                Dialog dialog = builder.create();
                // Back presses and outside taps cannot dismiss the dialog, so it closes only
                // through a button.
                dialog.setCancelable(false);
                dialog.show();
                blank();
                return;
            }
            default: {
                // Expects argument to be a Context and target a String, the reverse of how the
                // earlier cases use the two fields.
                Toast.makeText((Context) argument, (String) target, Toast.LENGTH_LONG).show();
                blank();
                return;
            }
        }
    }
}
