/*
 * Sets up a Tencent X5 SwipeWebView and its progress bar for a BrowserActivity. The constructor
 * builds a page client, a chrome handler and a JavaScript bridge, handing each this controller. It
 * then applies the stored text zoom and a fixed set of web settings, and installs the two clients
 * last. The public fields hold state those helpers can reach through the controller: the
 * fullscreen view and its callback, the progress animator and loadState.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import app.web.PageWebViewClient;
import app.web3.BrowserActivity;
import app.web3.AppGlobals;
import app.web3.StringDecoder;
import com.app.main.web.SwipeWebView;

import display.ColorHelper;
import app.config.AppConfig;

public final class WebViewController {
    public final SwipeWebView webView;
    public final ProgressBar progressBar;
    public final Context context;
    public final BrowserActivity host;
    public WebSettings settings;

    public View contentView;
    public View fullscreenView;
    public IX5WebChromeClient.CustomViewCallback fullscreenCallback;
    public ValueAnimator progressAnimator;

    /**
     * Starts at 0; this class never writes it again, so any change comes from holders of the
     * controller.
     */
    public int loadState = 0;

    /**
     * The client and handler receive this before any field is assigned, but they are only attached
     * to the WebView at the end of the constructor.
     */
    public WebViewController(BrowserActivity host, SwipeWebView webView, ProgressBar progressBar, BrowserActivity context) {
        PageWebViewClient pageWebViewClient = new PageWebViewClient(1, this);
        WebChromeHandler2 webChromeHandler2 = new WebChromeHandler2(this);

        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;

        settings = webView.getSettings();

        JsBridge2 jsBridge2 = new JsBridge2(this);

        webView.addJavascriptInterface(jsBridge2, StringDecoder.decodeString(decodeBase64("")));

        settings.setBlockNetworkImage(false);
        // AppGlobals.appContext must be set before any controller is built, or construction fails
        // with IllegalStateException.
        Context ctx = AppGlobals.appContext;
        if (ctx == null) throw new IllegalStateException();
        // The return value is ignored; loadTextZoom and saveTextZoom leave the final zoom in
        // ColorHelper.textSize, which the next line applies. For example, a stored 30 is replaced
        // by 100, so setTextZoom receives 100.
        loadTextZoom(ctx);
        settings.setTextZoom(ColorHelper.textSize);

        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setDisplayZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setLoadWithOverviewMode(true);

        String ua = AppConfig.userAgent;
        // Only a non-empty configured agent replaces the engine's default user agent.
        if (!("").equals(ua)) {
            webSetting.setUserAgentString(AppConfig.userAgent);
        }

        // One flag drives both the cache mode here and the app cache below: true gives
        // LOAD_DEFAULT with app cache on, false gives LOAD_NO_CACHE with app cache off.
        webSetting.setCacheMode(AppConfig.useDefaultCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setAppCacheEnabled(AppConfig.useDefaultCache);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);

        // The app cache directory comes from the application context, while the database directory
        // below comes from the view's own context.
        String appCachePath = webView.getContext().getApplicationContext().getDir(StringDecoder.decodeString(decodeBase64("")), Context.MODE_MULTI_PROCESS).getPath();
        webSetting.setAppCachePath(appCachePath);

        String databasePath = webView.getContext().getDir(StringDecoder.decodeString(decodeBase64("")), Context.MODE_MULTI_PROCESS).getPath();
        webSetting.setDatabasePath(databasePath);

        webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // The extension is only present when the X5 core is in use, so these extra options are
        // skipped on the system WebView.
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean(StringDecoder.decodeString(decodeBase64("")), true);
            data.putBoolean(StringDecoder.decodeString(decodeBase64("")), false);
            data.putInt(StringDecoder.decodeString(decodeBase64("")), 1);
            IX5WebViewExtension ext = webView.getX5WebViewExtension();
            ext.invokeMiscMethod(StringDecoder.decodeString(decodeBase64("")), data);
        }

        IX5WebViewExtension ext = webView.getX5WebViewExtension();
        if (ext != null) {
            // Disabling fading keeps the scrollbars visible instead of hiding them after scrolling
            // stops.
            ext.setScrollBarFadingEnabled(false);
        }
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        progressBar.setProgress(0);
        // A maximum of 100 lets progress values be used directly as percentages.
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);

        // Clients are attached only after all settings are in place, so the first callbacks see
        // the final configuration.
        webView.setWebViewClient(pageWebViewClient);
        webView.setWebChromeClient(webChromeHandler2);

    }

    // Decodes the Base64 input, takes its second part and unescapes it; returns the input unchanged on failure
    public static String decodeBase64(String base) {
        String part;
        try {
            String decoded = new String(Base64.decode(base, Base64.DEFAULT));
            part = decoded.split("")[1];
        }
        catch (Exception e) {
            return base;
        }
        return part.replace("\\'", "'").replace("", "\n").replace("", "");
    }

    // Loads the stored text zoom; values below 50 are reset to 100 and saved
        private int loadTextZoom(Context context) {
            // The current ColorHelper.textSize is the default when nothing is stored.
            // AppConfig.prefs is created lazily and shared with saveTextZoom.
            int value = ColorHelper.textSize;
            if (AppConfig.prefs == null)
                AppConfig.prefs = context.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            SharedPreferences prefs = AppConfig.prefs;
            Thread.yield();
            value = prefs.getInt("",value);
            // The raw stored value is published first; for values below 50, saveTextZoom
            // overwrites it with 100.
            ColorHelper.textSize = value;
            if (value < 50) {
                value = 100;
                saveTextZoom(context, value);
            }
            return value;
        }

        private void saveTextZoom(Context context, int value) {
            ColorHelper.textSize = value;
            if (AppConfig.prefs == null)
                AppConfig.prefs = context.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            // commit() writes synchronously, so the reset value is stored before the constructor
            // continues.
            AppConfig.prefs.edit().putInt("", value).commit();
        }

    /**
     * 开启进度条动画
     */
    public final void animateProgress(int start, int end, int duration) {
        // Update listeners are stripped before cancel so the old animation pushes no more values.
        // Its AnimationListener stays attached and still receives the cancel and end callbacks.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofInt(start, end);
        progressAnimator.addUpdateListener(new AnimationUpdateListener(1, this));
        progressAnimator.addListener(new AnimationListener(1, this));
        progressAnimator.setDuration(duration);
        // For example, animateProgress(30, 100, 300) moves from 30 to 100 over 300 ms, fast at
        // first and slowing near the end.
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }
}
