/*
 * Handles the X5 engine's chrome callbacks for a WebViewController. Alerts, confirms and
 * geolocation prompts are shown as MessageDialogs. During video playback the web view is swapped
 * for a full-screen custom view and swapped back later. Load progress drives the progress bar and
 * web-view visibility, titles are forwarded to the BrowserActivity, and file-chooser callbacks are
 * handed to that activity. Shared state lives on the holder: contentView, fullscreenView and
 * fullscreenCallback are written here and read by later callbacks. onHideCustomView therefore
 * restores something only after onShowCustomView has installed a full-screen view.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.main.R;
import app.web3.AppGlobals;
import app.web3.BrowserActivity;
import app.web3.StringDecoder;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.config.AppConfig;
import app.web2.AnalyticsEvent;
import app.browser.DispatchTask;
import app.web.MessageDialog;
import org.greenrobot.eventbus.EventBus;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

public final class WebChromeHandler2 extends WebChromeClient {
    /**
     * The holder's context is cast to Activity, and to BrowserActivity in several callbacks, so it
     * must be a BrowserActivity.
     */
    public final WebViewController holder;

    public WebChromeHandler2(WebViewController holder) {
        this.holder = holder;
        new ArrayList<>();
        tag();
    }

    public static void probe(String a, String b) {
    }

    // Base64-decodes the input, takes the part after the separator and unescapes quotes and line breaks.
    public static String decodeText(String input) {
        String result;
        try {
            System.nanoTime();
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            Resources.getSystem();
            String asString = new String(bytes);
            tag();
            probe("", "");
            String[] parts = asString.split("");
            System.currentTimeMillis();
            result = parts[1];
        } catch (Exception ex) {
            tag();
            // On a decoding or indexing failure the input string is returned as-is.
            return input;
        }

        tag();
        Resources.getSystem();
        tag();
        probe("'", "'");
        result = result.replace("\\'", "'");
        Collections.emptySet();
        tag();
        probe("", "");
        tag();
        probe("\n", "\n");
        result = result.replace("", "\n");
        tag();
        probe("", "");
        tag();
        probe("", "");
        result = result.replace("", "");
        Thread.currentThread();
        tag();
        return result;
    }

    public static String tag() {
        return "";
    }

    @Override
    public final View getVideoLoadingProgressView() {
        // The loading view is inflated once and cached on the holder, so every later call returns
        // that same view.
        if (this.holder.contentView == null) {
            this.holder.contentView = LayoutInflater.from(this.holder.context).inflate(R.layout.video_loading, null);
        }

        View loadingView = this.holder.contentView;
        tag();
        return loadingView;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        tag();
        probe("", "");
        String temp = WebChromeHandler2.decodeText("");
        // The prompt text is built from decoded constants run through StringDecoder, with the page
        // host placed between a prefix and a suffix.
        String decodedMessagePrefix = StringDecoder.decodeString(temp);

        try {
            MessageDialog dialog = new MessageDialog(holder.context);
            dialog.message = holder.context.getString(R.string.alert_title);
            // The host comes from the web view's current URL, not from the origin argument; a null
            // or malformed URL throws, and the catch then skips the dialog.
            String host = new URL(holder.webView.getUrl()).getHost();
            StringBuilder builder = new StringBuilder(decodedMessagePrefix);
            builder.append(host);
            tag();
            Collections.emptyList();
            temp = WebChromeHandler2.decodeText("");
            builder.append(StringDecoder.decodeString(temp));
            dialog.htmlMessage = builder.toString();
            tag();
            Thread.currentThread();
            String rightLabel = StringDecoder.decodeString(WebChromeHandler2.decodeText(""));
            // The right button is handed the permission callback and origin through CancelClick;
            // the left button only dismisses the dialog.
            dialog.rightListener = new CancelClick(this, callback, origin);
            dialog.rightButtonText = rightLabel;

            tag();
            probe("", "");
            temp = WebChromeHandler2.decodeText("");
            String leftLabel = StringDecoder.decodeString(temp);
            DismissListener dismissListener = new DismissListener(0, this);
            dialog.leftListener = dismissListener;
            dialog.leftButtonText = leftLabel;
            dialog.show();
        } catch (Exception ignored) {
        }

        // The base handler is called whether or not the dialog was shown.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        tag();
    }

    @Override
    public final void onHideCustomView() {
        // In native video mode onShowCustomView never installs a full-screen view, so there is
        // nothing to restore here.
        if (!AppConfig.nativeVideoMode) {
            if (this.holder.fullscreenView == null) {
                tag();
            } else {
                Context context = this.holder.context;
                Activity activity = (Activity) context;
                String orientation = AppConfig.orientationSetting;
                tag();
                probe("", "");
                String decoded = WebChromeHandler2.decodeText("");
                // Chooses portrait when the configured orientation differs from the decoded
                // constant, and landscape when it is equal.
                boolean otherOrientation = !orientation.equals(decoded);

                activity.setRequestedOrientation(otherOrientation ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // The order matters: the custom view is hidden and detached, the holder field is
                // cleared, the engine is told the view is gone, and only then is the web view
                // shown again.
                this.holder.fullscreenView.setVisibility(View.GONE);
                ((ViewGroup) ((Activity) context).getWindow().getDecorView()).removeView(this.holder.fullscreenView);
                this.holder.fullscreenView = null;
                this.holder.fullscreenCallback.onCustomViewHidden();
                this.holder.webView.setVisibility(View.VISIBLE);
                if (context instanceof BrowserActivity) {
                    boolean fullscreen = AppConfig.fullscreenOnHide;
                    ((BrowserActivity) context).applyFullscreen(fullscreen);
                }
            }
        }

        tag();
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        try {
            MessageDialog dialog = new MessageDialog(this.holder.context);
            Context context = this.holder.context;
            String title = context.getString(R.string.alert_title);

            dialog.message = title;
            dialog.htmlMessage = message;

            String okLabel = context.getString(R.string.ok_label);

            // Both buttons wrap the same JsResult, with different mode values, so whichever button
            // is pressed completes the page's pending alert.
            dialog.rightListener = new JsResultListener(result, 1);
            dialog.rightButtonText = okLabel;

            String cancelLabel = context.getString(R.string.cancel_label);

            dialog.leftListener = new JsResultListener(result, 0);
            dialog.leftButtonText = cancelLabel;

            dialog.show();
        } catch (Exception e) {
            // If building the dialog fails, the result is cancelled so the page's script is not
            // left waiting; returning true tells the engine the app has handled the alert.
            result.cancel();
        }

        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        MessageDialog dialog = new MessageDialog(holder.context);

        Context context = holder.context;
        String title = context.getString(R.string.confirm_title);

        dialog.message = title;
        dialog.htmlMessage = message;

        String okLabel = context.getString(R.string.ok_label);

        // Same pattern as onJsAlert with mode values 3 and 2, but nothing catches a failure while
        // building the dialog.
        dialog.rightListener = new JsResultListener(result, 3);
        dialog.rightButtonText = okLabel;

        String cancelLabel = context.getString(R.string.cancel_label);

        dialog.leftListener = new JsResultListener(result, 2);
        dialog.leftButtonText = cancelLabel;

        dialog.show();
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        ((Activity) this.holder.context).runOnUiThread(new DispatchTask(this, 11, request));
        tag();
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // loadState is only read here, never updated. Example: with loadState 96 and newProgress
        // 50, the bar is animated from 96 to 100 over 100 ms.
        int lastProgress = holder.loadState;
        if (lastProgress >= 95 && newProgress >= 40) {
            holder.animateProgress(lastProgress, 100, 100);
        }

        // From 40 percent the progress bar is hidden, and from 60 percent the web view is made
        // visible if it was hidden.
        if (newProgress >= 40 && holder.progressBar.getVisibility() == View.VISIBLE) {
            holder.progressBar.setVisibility(View.GONE);
        }

        if (newProgress >= 60 && holder.webView.getVisibility() != View.VISIBLE) {
            holder.webView.setVisibility(View.VISIBLE);
        }

        super.onProgressChanged(view, newProgress);
        tag();
    }

    @Override
    public final void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        tag();
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        BrowserActivity activity = this.holder.host;
        // The title is forwarded only when a host activity is attached.
        if (activity != null) {
            activity.updateTitle(title);
        }
        tag();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        tag();
    }

    @Override
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // Every call posts the analytics event and sets both global flags, whichever video mode is
        // active.
        AnalyticsEvent event = new AnalyticsEvent(332341);
        EventBus.getDefault().post(event);
        AppGlobals.debugEnabled = true;
        AppGlobals.initialized = true;

        Context context = holder.context;
        if (context instanceof BrowserActivity) {
            ((BrowserActivity) context).applyFullscreen(true);
        }

        if (AppConfig.nativeVideoMode) {
            // In native video mode the engine is told at once that the custom view is hidden, so
            // no full-screen swap takes place.
            callback.onCustomViewHidden();
        } else {
            holder.webView.setVisibility(View.GONE);
            // If a full-screen view is already installed, the new one is refused through its
            // callback; the web view stays hidden and the method returns early.
            if (holder.fullscreenView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                tag();
                return;
            }

            // A view can have only one parent, so it is detached first; adding it to the decor
            // view would otherwise throw.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            // MATCH_PARENT in both directions makes the custom view cover the whole window decor.
            LinearLayout.LayoutParams cover = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            holder.fullscreenView = view;
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(holder.fullscreenView, cover);
            // The callback is kept so that onHideCustomView can notify the engine when leaving
            // full screen.
            holder.fullscreenCallback = callback;
        }

        if (AppConfig.popupEnabled) {
            BrowserActivity popupContext = (BrowserActivity) context;
            // The activity's menu popup is shown under the anchor view and handed to a
            // PopupDismissTask thread.
            PopupWindow popup = popupContext.menuPopup;
            popup.showAsDropDown(popupContext.findViewById(R.id.popup_anchor));
            new PopupDismissTask(popup).start();
        }

        super.onShowCustomView(view, callback);
        tag();
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        Context context = this.holder.context;
        ((BrowserActivity) context).uploadCallbackArray = filePathCallback;
        ((BrowserActivity) context).showShareMenu();
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
        Context context = this.holder.context;
        ((BrowserActivity) context).uploadCallback = uploadMsg;
        ((BrowserActivity) context).showShareMenu();
        tag();
    }
}
