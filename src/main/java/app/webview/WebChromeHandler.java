/*
 * Handles WebView chrome callbacks for the browser screen, keeping shared state in the
 * WebViewConfigurator given to the constructor: the custom fullscreen view and its callback, the
 * loading view, the progress value and the web view. JavaScript alerts and confirms become
 * MessageDialogs whose buttons answer the JsResult through DialogResultListener. onShowCustomView
 * attaches the custom view to the window decor and hides the web view, and onHideCustomView undoes
 * that, so the two must pair. Permission requests, file choosing and titles are passed on to the
 * activity.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.web.MessageDialog;
import org.greenrobot.eventbus.EventBus;

import app.main.R;

import app.web3.BrowserActivity;
import app.web3.AppGlobals;

import app.browser.DispatchTask;

import app.web2.AnalyticsEvent;

import app.config.AppConfig;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

public final class WebChromeHandler extends WebChromeClient {

	/**
	 * Returning true tells the WebView this handler answers the dialog; the result stays pending
	 * until a button listener completes it, with code 3 for OK on the left and 2 for cancel on the
	 * right.
	 */
	@Override
	public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		MessageDialog confirm = new MessageDialog(browserState.context);
		Context ctx = browserState.context;
		confirm.message = ctx.getString(R.string.confirm_title);
		confirm.htmlMessage = message;
		confirm.rightButtonText = ctx.getString(R.string.cancel_label);
		confirm.leftListener = new DialogResultListener(result, 3);
		confirm.leftButtonText = ctx.getString(R.string.ok_label);
		confirm.rightListener = new DialogResultListener(result, 2);
		confirm.show();
		return true;
	}

	public static final int DEFAULT_VALUE = 0;

	/**
	 * Shared with the other WebView components; the custom-view fields here are set only by
	 * onShowCustomView and cleared only by onHideCustomView.
	 */
	public final WebViewConfigurator browserState;

	public WebChromeHandler(WebViewConfigurator host) {
		browserState = host;
		tagCall();
	}

	@Override
	public final void onHideCustomView() {
		// In nativeVideoMode no custom view is ever stored, so there is nothing to undo.
		if (!AppConfig.nativeVideoMode) {
			if (browserState.customView == null) {

				tagCall();
				return;
			}
			Context ctx = browserState.context;
			String orientation = AppConfig.orientationSetting;
			// Orientation becomes landscape when the setting matches the decoded value and
			// portrait otherwise.
			tagCall();
			((Activity) ctx).setRequestedOrientation(orientation.equals(decodeScript("ZseUxI/HmmPEjWZhbHNlx5pjxI3DusO8xI8=")) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			browserState.customView.setVisibility(View.GONE);
			ViewGroup decor = (ViewGroup) ((Activity) ctx).getWindow().getDecorView();
			// The view is detached and the field cleared before the callback is told, so a later
			// onShowCustomView sees no leftover view.
			decor.removeView(browserState.customView);
			browserState.customView = null;
			browserState.customViewCallback.onCustomViewHidden();
			browserState.webView.setVisibility(View.VISIBLE);
			if (ctx instanceof BrowserActivity)
				((BrowserActivity) ctx).applyFullscreen(AppConfig.fullscreenOnHide);
		}

		tagCall();
	}

	@Override
	public final View getVideoLoadingProgressView() {
		// Inflated once and reused on later calls.
		if (browserState.loadingView == null)
			browserState.loadingView = LayoutInflater.from(browserState.context).inflate(R.layout.video_loading, null);
		View result = browserState.loadingView;

		tagCall();
		return result;
	}

	public static void logDebug(String s, String s1) {

	}

	@Override
	public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
	}

	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// If building or showing the dialog throws, the result is cancelled so the page is not
		// left waiting; the buttons answer with codes 1 and 0.
		try {
			Context ctx = browserState.context;
			MessageDialog dialog = new MessageDialog(browserState.context);
			dialog.message = ctx.getString(R.string.alert_title);
			dialog.htmlMessage = message;
			dialog.rightButtonText = ctx.getString(R.string.cancel_label);
			dialog.leftListener = new DialogResultListener(result, 1);
			dialog.leftButtonText = ctx.getString(R.string.ok_label);
			dialog.rightListener = new DialogResultListener(result, 0);
			dialog.show();
		} catch (Exception e) {
			result.cancel();
		}

		return true;
	}

	/**
	 * Handled by DispatchTask with code 10 on the UI thread.
	 */
	@Override
	public final void onPermissionRequest(PermissionRequest request) {
		((Activity) browserState.context).runOnUiThread(new DispatchTask(this, 10, request));

		tagCall();
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		int progress = browserState.progress;
		// Example: stored progress 96 and newProgress 45 start animateProgress(96, 100, 100) and
		// hide the bar, but the web view is shown only once newProgress reaches 60.
		if (progress >= 95 && newProgress >= 40) {
			browserState.animateProgress(progress, 100, 100);
		}
		if (newProgress >= 40 && browserState.progressBar.getVisibility() == View.VISIBLE) {
			browserState.progressBar.setVisibility(View.GONE);
		}
		if (newProgress >= 60 && browserState.webView.getVisibility() != View.VISIBLE) {
			browserState.webView.setVisibility(View.VISIBLE);
		}
		super.onProgressChanged(view, newProgress);

		tagCall();
	}

	@Override
	public final void onReceivedIcon(WebView view, Bitmap icon) {
		super.onReceivedIcon(view, icon);

		tagCall();
	}

	@Override
	public final void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		// Title is forwarded only when an activity is attached.
		BrowserActivity activity = browserState.activity;
		if (activity != null) {
			activity.updateTitle(title);
		}
		tagCall();
	}

	@Override
	public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
		super.onReceivedTouchIconUrl(view, url, precomposed);

		tagCall();
	}

	@Override
	public final void onShowCustomView(View view, CustomViewCallback callback) {
		// Posts an analytics event and sets both global flags before anything else, in every mode.
		AnalyticsEvent event = new AnalyticsEvent(332341);
		EventBus.getDefault().post(event);
		AppGlobals.debugEnabled = true;
		AppGlobals.initialized = true;
		Context ctx = browserState.context;
		if (ctx instanceof BrowserActivity) {
			((BrowserActivity) ctx).applyFullscreen(true);
		}
		// nativeVideoMode declines the custom view at once; a second view arriving while one is
		// shown is likewise dismissed.
		if (AppConfig.nativeVideoMode) {
			callback.onCustomViewHidden();
		} else {
			browserState.webView.setVisibility(View.GONE);
			if (browserState.customView != null) {
				callback.onCustomViewHidden();
				super.onShowCustomView(view, callback);

				tagCall();
				return;
			}
			// A view may have only one parent, so it is detached before being added to the decor.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			browserState.customView = view;
			ViewGroup decor = (ViewGroup) ((Activity) ctx).getWindow().getDecorView();
			decor.addView(browserState.customView, layout);
			// Kept so onHideCustomView can notify the player when leaving fullscreen.
			browserState.customViewCallback = callback;
		}
		// Shows the menu popup under the anchor view and hands it to PopupDismissTask.
		if (AppConfig.popupEnabled) {
			BrowserActivity browser = (BrowserActivity) ctx;
			PopupWindow popup = browser.menuPopup;
			popup.showAsDropDown(browser.findViewById(R.id.popup_anchor));
			new PopupDismissTask(popup).start();
		}
		super.onShowCustomView(view, callback);

		tagCall();
	}

	/**
	 * The callback is stored on the activity, which delivers the chosen Uris; returning true
	 * promises it will be called.
	 */
	@Override
	public final boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
		Context ctx = browserState.context;

		((BrowserActivity) ctx).webUploadCallback = callback;
		((BrowserActivity) ctx).showShareMenu();
		return true;
	}

	public static String tagCall() {
		return "p3vxmi7debyibkfrmpooiqaxmx";
	}

	/**
	 * Same scheme as JsBridge.decodeSource with its own split marker; returns x unchanged when
	 * decoding or splitting fails.
	 */
	public static String decodeScript(String x) {
		String result;
		try {
			Thread.yield();
			byte[] data = Base64.decode(x, Base64.DEFAULT);
			TimeUnit.values();
			String decoded = new String(data);
			tagCall();
			logDebug("\u01dac\u010d", "\u01dac\u010d");
			result = decoded.split("\u01dac\u010d")[1];
		} catch (Exception e) {
			tagCall();
			return x;
		}
		Collections.emptyList();
		tagCall();
		Resources.getSystem();
		tagCall();
		logDebug("'", "'");
		result = result.replace("\\'", "'");
		Collections.emptyList();
		tagCall();
		logDebug("\\n", "\\n");
		tagCall();
		Resources.getSystem();
		result = result.replace("\\n", "\n");
		SystemClock.uptimeMillis();
		tagCall();
		logDebug("\\r", "\\r");
		tagCall();
		result = result.replace("\\r", "");
		tagCall();
		return result;
	}

}
