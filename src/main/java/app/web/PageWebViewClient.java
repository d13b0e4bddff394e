/*
 * Routes callbacks from the Tencent X5 WebView to one of two hosts held in target: a
 * BrowserActivity page when mode is 0, a WebViewController otherwise. For the activity it samples
 * a pixel for ColorHelper.applyColor when no theme colour is configured, schedules a delayed
 * message, refreshes navigation buttons and injects configured and decoded scripts. It also keeps
 * HTTP links that match AppConfig.internalUrlPatterns in the view and sends other links away. For
 * the controller it reports addresses and titles to the host, drives the progress bar, cancels on
 * SSL errors and hands URLs with recognised prefixes to other apps through an Intent. Script text
 * and URL prefixes are built at call time by passing a value through decodeString and then
 * StringDecoder.decode.
 */
package app.web;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import app.web3.BrowserActivity;
import app.web3.StringDecoder;

import app.webview.WebViewController;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.config.AppConfig;
import display.ColorHelper;

public final class PageWebViewClient extends com.tencent.smtt.sdk.WebViewClient {
    /** 0 for the BrowserActivity page client, any other value for the WebViewController one. */
    public final int mode;
    /**
     * Host object for this client; handlers cast it to BrowserActivity or WebViewController
     * according to mode, so a target of the wrong type makes that cast throw ClassCastException.
     */
    public final Object target;

    public static String emptyString() {return "";}

    public static void noOp(String n, String v) {
    }

    /**
     * Base64-decodes the input and keeps its second segment; returns the input
     * unchanged when it cannot be decoded.
     */
    public static String decodeString(String encrypted) {
        // The result comes from the text after Base64 decoding and splitting; any exception thrown
        // along the way (bad Base64 input, or too few parts) is caught and the original argument
        // is returned.
        String segment;
        try {
            System.nanoTime();
            byte[] keyBytes = Base64.decode(encrypted, Base64.DEFAULT);
            Parcel.obtain();
            String raw = new String(keyBytes);
            emptyString();
            noOp("", "");
            String[] parts = raw.split("");
            SystemClock.uptimeMillis();
            // Index 1 throws when the split yields fewer than two parts, and the catch below turns
            // that into returning the input unchanged.
            segment = parts[1];
        } catch (Exception e) {
            emptyString();
            return encrypted;
        }
        Looper.getMainLooper();
        emptyString();
        noOp("\\'", "\\'");
        emptyString();
        // Turns each backslash-quote pair into a bare single quote, so escaped quotes in the
        // decoded text become literal quotes.
        segment = segment.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        emptyString();
        noOp("", "");
        emptyString();
        Resources.getSystem();
        segment = segment.replace("", "\n");
        ViewConfiguration.getLongPressTimeout();
        emptyString();
        System.currentTimeMillis();
        emptyString();
        segment = segment.replace("", "");
        SystemClock.uptimeMillis();
        emptyString();
        return segment;
    }

    /**
     * The constructor only stores its arguments; every later callback dispatches on mode and casts
     * target without any further checks.
     */
    public PageWebViewClient(int mode, Object target){
        this.mode = mode;
        this.target = target;
        emptyString();
    }

    @Override
    public void onLoadResource(com.tencent.smtt.sdk.WebView view, String url) {
        switch (mode) {
            default: {
                super.onLoadResource(view, url);
                emptyString();
            break;
            }
            case 1: {
                super.onLoadResource(view, url);
                emptyString();
            break;
            }
        }
    }

    @Override
    public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
        // Mode 0 drives the activity page; every other mode value goes through the controller
        // branch.
        switch (mode) {
            case 0: {
                BrowserActivity activity = (BrowserActivity) target;

            // The engine's own handling runs first, before any sampling or script injection.
            super.onPageFinished(view, url);
            String themeColor = AppConfig.themeColor;
            emptyString();
            Executors.defaultThreadFactory();
                // A pixel is sampled only when no theme colour is configured; the page snapshot
                // comes from the view's drawing cache, which getDrawingCache can return as null,
                // and that skips the colour step.
                if ("".equals(themeColor)) {
                view.setDrawingCacheEnabled(true);
                android.graphics.Bitmap bitmap = view.getDrawingCache();
                    if (bitmap != null) {
                    // Reads a fixed point 100 pixels from the left and 3 from the top, near the
                    // page's top edge, and passes that colour to ColorHelper.applyColor.
                    int pixel = bitmap.getPixel(100, 3);
                    ColorHelper.applyColor(activity, pixel);
                }
            }

            // Message 0 reaches the activity's delayHandler 5000 ms after every page finish; a
            // page finish repeated within that window queues a further message.
            activity.delayHandler.sendEmptyMessageDelayed(0, 5000);
                // Build.VERSION.SDK is the API level as a string, so this refreshes the navigation
                // buttons on API 16 (Jelly Bean) and above.
                if (Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                activity.updateNavButtons();
            }

                // Scripts run in a fixed order: the configured page script, then the default
                // decoded script unless it is disabled, then one combined script; each call passes
                // a null callback, so results are discarded.
                if (!"".equals(AppConfig.pageScript)) {
                activity.x5WebPane.evaluateJavascript(AppConfig.pageScript, null);
            }

                if (!AppConfig.skipDefaultScript) {
                com.tencent.smtt.sdk.WebView webView = activity.x5WebPane;
                    emptyString();
                noOp("", "");
                String decrypted = StringDecoder.decode(decodeString(""));
                webView.evaluateJavascript(decrypted, null);
            }

            com.tencent.smtt.sdk.WebView webView = activity.x5WebPane;
                emptyString();
            Locale.getDefault();
            String baseScript = StringDecoder.decode(decodeString(""));
            // The combined script is base plus optional extra plus tail, so a single
            // evaluateJavascript call runs all three parts in that order.
            StringBuilder sb = new StringBuilder(baseScript);
            String extraJs = "";

                if (AppConfig.appendExtraScript) {
                    emptyString();
                System.currentTimeMillis();
                extraJs = StringDecoder.decode(decodeString(""));
            }

            StringBuilder script = sb.append(extraJs);
                emptyString();
            Executors.defaultThreadFactory();
            script.append(StringDecoder.decode(decodeString("")));
            webView.evaluateJavascript(script.toString(), null);

                emptyString();
        break;
        }
            default: {
                WebViewController controller = (WebViewController) target;
            // Once loading finishes, the progress bar is hidden and the web view is shown.
            controller.progressBar.setVisibility(View.GONE);
            controller.webView.setVisibility(View.VISIBLE);

            BrowserActivity host = controller.host;
                // The host may be null, in which case the page title is not reported.
                if (host != null) {
                host.submitAddress(view.getTitle());
            }

            super.onPageFinished(view, url);
            emptyString();
        break;
        }
        }
    }

    @Override
    public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, android.graphics.Bitmap favicon) {
        // Only mode 1 reports the starting URL to the host; every other mode just calls the
        // engine's default.
        switch (mode) {
            default: {
                super.onPageStarted(view, url, favicon);
                emptyString();
            break;
            }
            case 1: {
                WebViewController controller = (WebViewController) target;

            // The address shown by the host is set from the starting URL here and replaced by the
            // page title when the page finishes.
            BrowserActivity host = controller.host;
                if (host != null) {
                host.submitAddress(url);
            }

                emptyString();
        break;
        }
        }
    }

    @Override
    public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode, String description, String failingUrl) {
        switch (mode) {
            default: {
                super.onReceivedError(view, errorCode, description, failingUrl);
                emptyString();
            break;
            }
            case 1: {
                super.onReceivedError(view, errorCode, description, failingUrl);
                emptyString();
            break;
            }
        }
    }

    @Override
    public void onReceivedSslError(com.tencent.smtt.sdk.WebView view, com.tencent.smtt.export.external.interfaces.SslErrorHandler handler, com.tencent.smtt.export.external.interfaces.SslError error) {
        switch (mode) {
            default: {
                super.onReceivedSslError(view, handler, error);
                emptyString();
            break;
            }
            case 1: {
                // In mode 1 the handler is cancelled, so pages with certificate errors are never
                // loaded in the controller's view.
                handler.cancel();
                emptyString();
            break;
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(com.tencent.smtt.sdk.WebView view, String url) {
        switch (mode) {
            default: {
                WebResourceResponse base = super.shouldInterceptRequest(view, url);
                emptyString();
                return base;
            }
            case 1: {
                    emptyString();
                // Returning null leaves the engine to fetch the resource itself, with no
                // substitution.
                return null;
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
        switch (mode) {
            default: {
                return super.shouldOverrideUrlLoading(view, request);
            }
            case 1: {
                Uri url = request.getUrl();
                // Mode 1 passes the request's URL to the string overload, so the URL-routing rules
                // for the controller live in one method.
                return shouldOverrideUrlLoading(view, url.toString());
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
        switch (mode) {
            case 0: {
                BrowserActivity activity = (BrowserActivity) target;
                // The lowercased URL is used only for the HTTP check; the original-case URL is
                // what goes to the chooser or the intent launcher.
                String lower = url.toLowerCase();
                if (BrowserActivity.isHttpUrl(activity, lower)) {
                    String patterns = AppConfig.internalUrlPatterns;
                    emptyString();
                    noOp("",
                            "");
                    // With no patterns configured, every HTTP URL stays in the view and the method
                    // returns false.
                    if (!patterns.equals("")) {
                        String pattern = AppConfig.internalUrlPatterns;
                        emptyString();
                        String[] list = pattern.split(",");
                        boolean handled = false;

                            for (String token : list) {
                            String lower2 = url.toLowerCase();
                            String lowerToken = token.toLowerCase();

                                if (lower2.contains(lowerToken)) {
                                handled = true;
                                break;
                            }
                        }

                            if (!handled) {
                            BrowserActivity.launchBrowserChooser(activity.hostActivity, url);
                            return true;
                        }
                    }
                } else {
                        // A URL that isHttpUrl rejects is handed to launchIntentUrl, and returning
                        // true stops the view from loading it.
                        BrowserActivity.launchIntentUrl(activity, url);
                    return true;
                }

                    return false;
            }
            default: {
                // Every break out of this labelled block goes straight to the in-view load below,
                // so leaving the block this way means the engine loads the URL itself.
                prefixCheck: {
                    Uri uri;
                    boolean primaryMatch;
                    try {
                        emptyString();
                        noOp("", "");
                        if (url.startsWith(StringDecoder.decode(decodeString("")))) {
                            break prefixCheck;
                        }
                        emptyString();
                        if (url.startsWith(StringDecoder.decode(decodeString("")))) {
                            break prefixCheck;
                        }
                        emptyString();
                        // A URL that starts with "ftp" stays in the view instead of going to
                        // another app.
                        if (url.startsWith("ftp")) {
                            break prefixCheck;
                        }
                        uri = Uri.parse(url);
                        // A URL with no scheme cannot be given to an Intent, so it is loaded in
                        // the view.
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break prefixCheck;
                        }
                        emptyString();
                        Executors.defaultThreadFactory();
                        primaryMatch = url.startsWith(StringDecoder.decode(decodeString("")));
                    } catch (Exception e) {
                        // An exception during the prefix checks or parsing also falls back to
                        // loading in the view.
                        break prefixCheck;
                    }
                    emptyString();
                    noOp("", "");
                    String secondaryPrefix = StringDecoder.decode(decodeString(""));
                    try {
                        // A URL that matches the primary prefix or any prefix in this chain
                        // reaches the Intent hand-off below; the chain is tested only when the
                        // primary prefix does not match.
                        if (!primaryMatch) {
                            emptyString();
                            noOp("", "");
                            if (!url.startsWith(StringDecoder.decode(decodeString("")))) {
                                emptyString();
                                noOp("", "");
                                if (!url.startsWith("")) {
                                    emptyString();
                                    noOp("", "");
                                    if (!url.startsWith(StringDecoder.decode(decodeString("")))) {
                                        emptyString();
                                        noOp("", "");
                                        if (!url.startsWith(StringDecoder.decode(decodeString("")))) {
                                            emptyString();
                                            noOp("", "");
                                            if (!url.startsWith(StringDecoder.decode(decodeString("")))) {
                                                emptyString();
                                                TimeUnit.values();
                                                if (!url.startsWith(StringDecoder.decode(decodeString("")))) {
                                                    emptyString();
                                                    if (!url.startsWith(StringDecoder.decode(decodeString("")))
                                                            && !url.startsWith(secondaryPrefix)) {
                                                        emptyString();
                                                        noOp("", "");
                                                        if (!url.startsWith(StringDecoder.decode(decodeString("")))) {
                                                            // No known prefix: the load is consumed without further action
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        url.startsWith(secondaryPrefix);
                        emptyString();
                        noOp("", "");
                        // Hand the URL over to another app
                        String action = StringDecoder.decode(decodeString(""));
                        // The Intent uses the parsed uri from the first try block; an exception
                        // from startActivity, such as no app handling the Intent, is caught below
                        // and the URL is loaded in the view.
                        Intent intent = new Intent(action, uri);
                        ((WebViewController) target).context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // falls through to loading the page in the view
                    }
                }
                WebViewController controller = (WebViewController) target;
                // Before the engine loads the page, the controller's load state and the progress
                // bar are reset.
                controller.loadState = 0;
                ProgressBar progressBar = controller.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                // The progress animation runs from 0 to 95 over 400, leaving the bar short of full
                // until onPageFinished hides it.
                controller.animateProgress(0, 95, 400);
                return false;
            }
        }
    }
}
