/*
 * Runs the main browser screen. onCreate wires up two web panes, a third view, the address bar,
 * buttons, a dropdown menu and a five-second countdown. It then makes the X5 pane current when
 * that pane reports an extension, and the system pane otherwise. currentView records this choice,
 * and loadUrl, back handling, nav-button updates and overriding all branch on it. File pickers
 * started by showShareMenu report back through onActivityResult, which answers whichever of the
 * three upload callbacks is pending.
 */
package app.web3;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.browser.FocusChangeHandler;
import app.compat.ApiCompat;
import app.main.R;
import app.web.ActionClickListener;
import app.web.BrowserWebClient;
import app.web.ClickHandler;
import app.web.KeyEnterListener;
import app.web.PageCountdownTimer;
import app.web.PageWebViewClient;
import app.web2.AppUtils;
import app.web2.WebLongClickHandler;
import app.web2.WebLongClickListener;
import app.webview.WebViewConfigurator;
import app.webview.WebViewController;
import com.app.main.web.SwipeWebView;
import com.app.main.web.TouchWebView;

/** The launcher screen: an address bar, two web panes (system and X5), a start overlay and a menu. */
public class BrowserActivity extends Activity {
    public Button leftButton;
    public Button centerButton;
    public Button rightButton;
    public View bottomBar;
    /**
     * This holds either x5WebPane or systemWebPane, set in onCreate, and other methods compare it
     * by identity.
     */
    public ViewGroup currentView;
    public SwipeWebView x5WebPane;
    public TouchWebView systemWebPane;
    public TouchWebView nativeWebView;
    public EditText addressBar;
    public String homeUrl;
    public View overlayLayout;
    public View webContainer;
    public TextView hintText;
    public BrowserActivity hostActivity;
    /**
     * Main-thread handler. A message whose what is 0 refreshes the back and forward buttons.
     */
    public Handler delayHandler;
    public Handler mainHandler;
    public PopupWindow menuPopup;
    /**
     * These are the pending file-chooser callbacks. onActivityResult answers each one that is set
     * and then clears it.
     */
    public android.webkit.ValueCallback<Uri[]> webUploadCallback;
    public com.tencent.smtt.sdk.ValueCallback uploadCallbackArray;
    public com.tencent.smtt.sdk.ValueCallback uploadCallback;
    public PageCountdownTimer countdown;
    /**
     * Time in milliseconds of the last back press that did not exit. It is zero until the first
     * such press.
     */
    public long lastBackPress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser);
        AppGlobals.appContext = getApplicationContext();
        // AppUtils.count receives the screen width in pixels.
        AppUtils.count = getResources().getDisplayMetrics().widthPixels;
        hostActivity = this;
        mainHandler = new Handler(Looper.getMainLooper());
        // Returning true marks every message as handled, including those whose what is not 0.
        delayHandler = new Handler(Looper.getMainLooper(), message -> {
            if (message.what == 0) {
                updateNavButtons();
            }
            return true;
        });
        homeUrl = getString(R.string.home_url);

        leftButton = findViewById(R.id.leftButton);
        centerButton = findViewById(R.id.centerButton);
        rightButton = findViewById(R.id.rightButton);
        bottomBar = findViewById(R.id.bottomBar);
        x5WebPane = findViewById(R.id.x5WebPane);
        systemWebPane = findViewById(R.id.systemWebPane);
        nativeWebView = findViewById(R.id.nativeWebView);
        addressBar = findViewById(R.id.addressBar);
        overlayLayout = findViewById(R.id.overlayLayout);
        webContainer = findViewById(R.id.webContainer);
        hintText = findViewById(R.id.hintText);

        // The configurators are built here and not kept by this activity.
        new WebViewConfigurator(this, systemWebPane, findViewById(R.id.systemProgressBar), this);
        systemWebPane.setWebViewClient(new BrowserWebClient(0, this));
        systemWebPane.setOnLongClickListener(new WebLongClickHandler(this, systemWebPane));
        new WebViewController(this, x5WebPane, findViewById(R.id.x5ProgressBar), this);
        x5WebPane.setWebViewClient(new PageWebViewClient(0, this));
        x5WebPane.setOnLongClickListener(new WebLongClickListener(this, x5WebPane));
        // The third view is configured with a null first argument, unlike the system pane.
        new WebViewConfigurator(null, nativeWebView, findViewById(R.id.nativeProgressBar), this);

        // After this branch, only one of the two panes stays visible, and it is the one stored in
        // currentView.
        if (x5WebPane.getX5WebViewExtension() != null) {
            currentView = x5WebPane;
            systemWebPane.setVisibility(View.GONE);
        } else {
            currentView = systemWebPane;
            x5WebPane.setVisibility(View.GONE);
        }

        addressBar.setOnKeyListener(new KeyEnterListener(this));
        addressBar.setOnFocusChangeListener(new FocusChangeHandler(this, 1));
        // Each ActionClickListener gets this activity and differs only by its integer kind.
        findViewById(R.id.backButton).setOnClickListener(new ActionClickListener(this, 4));
        findViewById(R.id.forwardButton).setOnClickListener(new ActionClickListener(this, 5));
        findViewById(R.id.reloadButton).setOnClickListener(new ActionClickListener(this, 7));
        findViewById(R.id.homeButton).setOnClickListener(new ActionClickListener(this, 8));
        findViewById(R.id.skipButton).setOnClickListener(new ClickHandler(this, false, 0));
        findViewById(R.id.agreeButton).setOnClickListener(new ActionClickListener(this, 12));
        findViewById(R.id.termsButton).setOnClickListener(new ActionClickListener(this, 13));
        findViewById(R.id.privacyButton).setOnClickListener(new ActionClickListener(this, 14));
        findViewById(R.id.closeButton).setOnClickListener(new ActionClickListener(this, 0));

        View menu = LayoutInflater.from(this).inflate(R.layout.menu_popup, null);
        // The last argument makes the popup focusable, so it takes key input such as back.
        menuPopup = new PopupWindow(menu, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        menu.findViewById(R.id.portraitButton).setOnClickListener(new ActionClickListener(this, 6));
        menu.findViewById(R.id.landscapeButton).setOnClickListener(new ActionClickListener(this, 3));
        menu.findViewById(R.id.scannerButton).setOnClickListener(new ActionClickListener(this, 10));
        menu.findViewById(R.id.infoButton).setOnClickListener(new ActionClickListener(this, 11));
        menu.findViewById(R.id.exitButton).setOnClickListener(new ActionClickListener(this, 9));
        // Tapping the anchor drops the menu below the view that was tapped.
        findViewById(R.id.popup_anchor).setOnClickListener(v -> menuPopup.showAsDropDown(v));

        // The countdown runs 5000 ms in total with 1000 ms ticks. loadHomePage cancels it.
        countdown = new PageCountdownTimer(this, 5000, 1000, 0);
        countdown.start();
    }

    public void loadUrl(String url) {
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        // The URL goes to whichever pane onCreate made current.
        if (currentView == x5WebPane) {
            x5WebPane.loadUrl(url);
        } else {
            systemWebPane.loadUrl(url);
        }
    }

    public void loadHomePage() {
        // The countdown is cancelled and the start overlay hidden before homeUrl loads through
        // loadUrl's scheme rule.
        countdown.cancel();
        overlayLayout.setVisibility(View.GONE);
        loadUrl(homeUrl);
    }

    public void requestStartupPermissions() {
        List<String> missing = new ArrayList<>();
        // Checks camera, storage writing and fine location, and keeps only the permissions that
        // are not granted.
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION}) {
            if (ApiCompat.checkActivityPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // The missing permissions are requested in one call. Nothing is requested when all three
        // are granted.
        if (!missing.isEmpty()) {
            ApiCompat.requestPermissions(this, missing.toArray(new String[0]));
        }
    }

    public void exitOnDoubleBack() {
        long now = System.currentTimeMillis();
        // Two presses less than 2000 ms apart finish the activity. Presses at 10000 and 11500
        // differ by 1500 and exit, while presses at 10000 and 12500 only reset the window and show
        // the toast again.
        if (now - lastBackPress < 2000) {
            finish();
        } else {
            lastBackPress = now;
            Toast.makeText(this, R.string.press_again, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Goes back in the current pane while it has history. The double-press exit rule applies
        // only when there is no history left.
        if (currentView == x5WebPane ? x5WebPane.canGoBack() : systemWebPane.canGoBack()) {
            if (currentView == x5WebPane) {
                x5WebPane.goBack();
            } else {
                systemWebPane.goBack();
            }
        } else {
            exitOnDoubleBack();
        }
    }

    public void updateNavButtons() {
        boolean x5 = currentView == x5WebPane;
        // Both buttons are looked up on each call and reflect the history of the current pane.
        findViewById(R.id.backButton).setEnabled(x5 ? x5WebPane.canGoBack() : systemWebPane.canGoBack());
        findViewById(R.id.forwardButton).setEnabled(x5 ? x5WebPane.canGoForward() : systemWebPane.canGoForward());
    }

    public void submitAddress(String address) {
        // The bar is left alone while it has focus, so text being typed is not overwritten.
        if (!addressBar.hasFocus()) {
            addressBar.setText(address);
        }
    }

    public void updateTitle(String title) {
        setTitle(title);
    }

    public void applyFullscreen(boolean fullscreen) {
        if (fullscreen) {
            // FLAG_FULLSCREEN hides the status bar, and clearing it brings the status bar back.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void showShareMenu() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Uses request code 1. onActivityResult answers the pending upload callbacks for any
        // request code.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_file)), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result gives null, which tells a waiting callback that no
        // file was chosen.
        Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        if (webUploadCallback != null) {
            // The array callbacks get the single picked Uri wrapped in a one-element array. Each
            // callback is cleared after use, since a chooser callback is answered only once.
            webUploadCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            webUploadCallback = null;
        }
        if (uploadCallbackArray != null) {
            uploadCallbackArray.onReceiveValue(uri == null ? null : new Uri[]{uri});
            uploadCallbackArray = null;
        }
        if (uploadCallback != null) {
            // The single-value callback receives the bare Uri.
            uploadCallback.onReceiveValue(uri);
            uploadCallback = null;
        }
    }

    public boolean checkStoragePermission() {
        if (ApiCompat.checkActivityPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Returns false right after the request, before the user answers, so the outcome only
        // shows on a later call.
        ApiCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        return false;
    }

    public boolean shouldOverrideUrl(ViewGroup view, String url) {
        if (view == x5WebPane) {
            // Builds a new client on each call and asks it about the matching pane. Any view that
            // is not the X5 pane goes to the system client.
            return new PageWebViewClient(0, this).shouldOverrideUrlLoading(x5WebPane, url);
        }
        return new BrowserWebClient(0, this).shouldOverrideUrlLoading(systemWebPane, url);
    }

    public static boolean isHttpUrl(BrowserActivity activity, String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    public static void launchBrowserChooser(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Wrapping the intent in a chooser asks the user each time instead of going to a default
        // handler.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.open_with)));
    }

    public static void launchIntentUrl(BrowserActivity activity, String url) {
        try {
            // Without a chooser, the system's default handler opens the URL. When no app can
            // handle it, the user gets the no-app message instead of a crash.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            AppUtils.showMessage(activity, activity.getString(R.string.no_app));
        }
    }
}
