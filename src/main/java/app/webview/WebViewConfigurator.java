/*
 * Configures a TouchWebView for a BrowserActivity in the constructor. It registers a JavaScript
 * bridge under a decoded name and restores text zoom from shared preferences. It then applies
 * JavaScript, layout, zoom, cache, storage, geolocation and mixed-content settings and styles the
 * progress bar. Last, it installs a BrowserWebClient and a WebChromeHandler, both given this
 * object. The public fields hold view state for those clients: the custom view, loading view, view
 * callback and progress. animateProgress keeps at most one progress animation running at a time.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import app.web3.AppGlobals;
import app.web3.BrowserActivity;
import app.web3.StringDecoder;
import com.app.main.web.TouchWebView;
import app.config.AppConfig;
import display.ColorHelper;
import app.web.BrowserWebClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class WebViewConfigurator {

    public final BrowserActivity activity;
    public final TouchWebView webView;
    public final ProgressBar progressBar;
    public final Context context;
    public WebSettings settings;
    public View customView;
    public int progress = 0;
    public View loadingView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Replaced on every animateProgress call; a previous animation still running is cancelled
     * first.
     */
    public ValueAnimator progressAnimator;

    public WebViewConfigurator(BrowserActivity activity, TouchWebView webView, ProgressBar progressBar, BrowserActivity contextActivity) {
        new ArrayList<>();
        // Both clients receive this object but are installed on the web view only at the end of
        // the constructor, after every setting is applied.
        BrowserWebClient webviewClient = new BrowserWebClient(1, this);
        WebChromeHandler webchromeClient = new WebChromeHandler(this);

        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = contextActivity;

        settings = webView.getSettings();
        JsBridge jsInterface = new JsBridge(this);
        tag();
        probe("w7rDvMSJx5jHnMSJWWNPNnhJUEZxMkhFZzJwaGRtRmZiMkpxeGF0aHhJUEhsc082eElNPceYx5zEiWHHnMSL",
                "w7rDvMSJx5jHnMSJWWNPNnhJUEZxMkhFZzJwaGRtRmZiMkpxeGF0aHhJUEhsc082eElNPceYx5zEiWHHnMSL");
        // The bridge object is exposed to page scripts under a name decoded from the constant
        // through decodeText and StringDecoder.
        webView.addJavascriptInterface(jsInterface, StringDecoder.decodeString(decodeText("w7rDvMSJx5jHnMSJWWNPNnhJUEZxMkhFZzJwaGRtRmZiMkpxeGF0aHhJUEhsc082eElNPceYx5zEiWHHnMSL")));

        settings.setBlockNetworkImage(false);

        Context appContext = AppGlobals.appContext;
        // AppGlobals.appContext must be set before this constructor runs, or it throws
        // IllegalStateException.
        if (appContext == null) {
            throw new IllegalStateException();
        }
        int textSize = ColorHelper.textSize;
        SharedPreferences pref = AppConfig.prefs;
        tag();
        // The "spn" preferences are opened lazily and cached in AppConfig.prefs for later callers.
        if (pref == null) {
            pref = appContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
            AppConfig.prefs = pref;
        }

        tag();
        probe("ts", "ts");
        // The stored value defaults to the current ColorHelper.textSize. Values under 50 are reset
        // to 100 and written back, so a stored 30 becomes 100 while 120 is kept.
        textSize = pref.getInt("ts", textSize);
        ColorHelper.textSize = textSize;
        if (textSize < 50) {
            textSize = 100;
            ColorHelper.textSize = textSize;

            Context appContext2 = AppGlobals.appContext;
            if (appContext2 == null) {
                throw new IllegalStateException();
            }

            int lastValue = ColorHelper.textSize;
            pref = AppConfig.prefs;
            if (pref == null) {
                pref = appContext2.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
                AppConfig.prefs = pref;
            }

            // commit writes synchronously, so the corrected size is persisted before the
            // constructor continues.
            pref.edit().putInt("ts", lastValue).commit();
        }

        // The text-size local is read back from ColorHelper here and reused below to hold the
        // cache mode.
        textSize = ColorHelper.textSize;
        settings.setTextZoom(textSize);

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);

        String userAgent = AppConfig.userAgent;
        tag();
        // An empty configured user agent leaves the engine's default string in place.
        if (!"".equals(userAgent)) {
            settings.setUserAgentString(AppConfig.userAgent);
        }

        if (AppConfig.useDefaultCache) {
            webView.getContext();
            textSize = WebSettings.LOAD_DEFAULT;
        } else {
            textSize = android.webkit.WebSettings.LOAD_NO_CACHE;
        }

        settings.setCacheMode(textSize);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        tag();
        probe("x5hlxIvHmMecxIlZc081eElYRnEySEVnMk5oWTJobHhhdGh4SU5qdzdyRWhRPT3HmMecxInHlGTEjQ==",
                "x5hlxIvHmMecxIlZc081eElYRnEySEVnMk5oWTJobHhhdGh4SU5qdzdyRWhRPT3HmMecxInHlGTEjQ==");
        // getDir creates the named private directory if it does not already exist; the returned
        // path is not kept.
        webView.getContext().getApplicationContext().getDir(StringDecoder.decodeString(decodeText("x5hlxIvHmMecxIlZc081eElYRnEySEVnMk5oWTJobHhhdGh4SU5qdzdyRWhRPT3HmMecxInHlGTEjQ==")), Context.MODE_MULTI_PROCESS).getPath();

        tag();
        SystemClock.uptimeMillis();
        // The web database path is set to a second private directory, resolved the same way.
        settings.setDatabasePath(webView.getContext().getDir(StringDecoder.decodeString(decodeText("Zu6fiMSNx5jHnMSJeDVaanhJZkZxMkhFZzJSaGRHRmlZWE5seGF0aHhJUEZxMlhFaHc9PceYx5zEiWTHmsSP")), Context.MODE_MULTI_PROCESS).getPath());
        // HTTPS pages are never allowed to load HTTP subresources.
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        this.webView.setEnabled(true);
        // These focus requests let the page receive touch and keyboard focus once it loads.
        this.webView.requestFocus();
        this.webView.requestFocus(View.FOCUS_DOWN);
        this.webView.requestFocusFromTouch();

        this.progressBar.setProgress(0);
        this.progressBar.setMax(100);
        // The bar starts empty with a maximum of 100, matching the percent values that come from
        // progress callbacks.
        this.progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        this.progressBar.setPadding(-5, 0, -5, 0);
        this.progressBar.setSecondaryProgress(0);

        webView.setWebViewClient(webviewClient);
        webView.setWebChromeClient(webchromeClient);

        tag();
    }

    public static String tag() {
        return "x3utkfj969cub";
    }

    public static void probe(String a, String b) {
    }

    // Base64-decodes the input, takes the part after the separator and unescapes quotes and line breaks.
    public static String decodeText(String input) {
        String decoded;
        try {
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            TimeUnit.values();
            String asString = new String(bytes);
            tag();
            probe("ǘǜĉ", "ǘǜĉ");
            String[] parts = asString.split("ǘǜĉ");
            Runtime.getRuntime();
            decoded = parts[1];
        } catch (Exception ex) {
            tag();
            // Any decoding or indexing failure returns the input unchanged.
            return input;
        }

        TimeUnit.values();
        tag();
        ViewConfiguration.getLongPressTimeout();
        tag();
        Collections.emptyList();
        decoded = decoded.replace("\\'", "'");
        Thread.currentThread();
        tag();
        probe("\\n", "\\n");
        tag();
        probe("\n", "\n");
        decoded = decoded.replace("\\n", "\n");
        System.nanoTime();
        tag();
        Locale.getDefault();
        tag();
        probe("", "");
        decoded = decoded.replace("\\r", "");
        tag();
        return decoded;
    }

    public final void animateProgress(int start, int end, int duration) {
        // Listeners are removed before cancelling so the old animator cannot write progress after
        // the new one starts.
        if (this.progressAnimator != null && this.progressAnimator.isRunning()) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }

        // The new animator runs from start to end over duration milliseconds, slowing down as it
        // nears the end; for example, from 96 to 100 in 100 ms. Its update and end listeners are
        // both given this configurator.
        this.progressAnimator = ValueAnimator.ofInt(start, end);
        this.progressAnimator.addUpdateListener(new AnimationUpdateListener(0, this));
        this.progressAnimator.addListener(new AnimationListener(0, this));
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
        tag();
    }
}
