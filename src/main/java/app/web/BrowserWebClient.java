/*
 * Routes a WebView's navigation and page events to an owner whose type depends on the mode given
 * at construction. In the URL-loading and page-finished callbacks, mode 0 casts the owner to a
 * BrowserActivity and any other mode casts it to a WebViewConfigurator, so a mismatched owner
 * fails with a ClassCastException on the first such callback. In mode 0, each URL is kept in the
 * WebView, sent to a browser chooser or passed to intent handling, and finished pages receive
 * configured JavaScript. In the other modes, the configurator's progress bar and address reporting
 * follow each page from start to finish.
 */
package app.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.web3.BrowserActivity;
import app.web3.StringDecoder;
import app.webview.WebViewConfigurator;
import app.config.AppConfig;

public final class BrowserWebClient extends WebViewClient {
	public final Object owner;
	/**
	 * Chooses the branch in every callback; the switches test only 0 and 1, and any other value
	 * takes the default branches.
	 */
	public final int mode;

	public BrowserWebClient(int mode, Object owner) {
		this.mode = mode;
		this.owner = owner;

		getTag();
	}

	public static void consume(String first, String second) {}

	public static String getTag() {
		return "";
	}

	//Decodes a Base64 payload, keeps the part after the separator and unescapes it
	public static String decode(String encoded) {
		String payload;
		try {
			byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
			String decoded = new String(bytes);
			String[] parts = decoded.split("");
			payload = parts[1];
		} catch (Exception e) {
			// Any failure, such as invalid Base64 or a decoded text with no second part, returns
			// the input unchanged.
			return encoded;
		}
		return payload.replace("\\'", "'").replace("", "\n").replace("", "");
	}

	@SuppressWarnings("deprecation")
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String stringURL) {
		switch(mode) {
			case 0: {
				final BrowserActivity activity = (BrowserActivity) owner;
				// The lowercased URL is tested, so the check does not depend on the case of the
				// scheme.
				if(BrowserActivity.isHttpUrl(activity, stringURL.toLowerCase())) {
					boolean loadUrl=true;
					final String inAppUrls = AppConfig.internalUrlPatterns;
					// An empty pattern list keeps every http URL in the WebView; otherwise the URL
					// stays only if its lowercase form contains one of the comma-separated
					// patterns. For example, the patterns example.com,docs keep a URL on
					// Example.com, while a URL containing neither pattern goes to the chooser.
					if(!inAppUrls.equals("")) {
						loadUrl = false;
						for (String inAppUrl : inAppUrls.split(","))
							if (stringURL.toLowerCase().contains(inAppUrl.toLowerCase())) {
								loadUrl = true;
								break;
							}
					}
					if(loadUrl) {
						//load web site within the WebView
						return false;
					} else {
						BrowserActivity.launchBrowserChooser(activity.hostActivity, stringURL);
						//handled outside the WebView
						return true;
					}
				} else {
					// Non-http URLs never load in the WebView; launchIntentUrl decides what
					// happens to them.
					BrowserActivity.launchIntentUrl(activity, stringURL);
					//handled outside the WebView
					return true;
				}
			}
			default: {
				final WebViewConfigurator owner = (WebViewConfigurator) this.owner;
				try {
					// URLs that begin with either decoded prefix or with ftp skip the hand-off and
					// load in the WebView below.
					if (
									!stringURL.startsWith(StringDecoder.decodeString(decode(""))) &&
									!stringURL.startsWith(StringDecoder.decodeString(decode(""))) &&
									!stringURL.startsWith("ftp")
									) {
						final Uri uri = Uri.parse(stringURL);
						final String scheme = uri.getScheme();
						// A URL with a non-empty scheme is consumed by the return true below even
						// when no prefix matches, so it never reaches the WebView; a URL without a
						// scheme falls through and loads normally.
						if (!TextUtils.isEmpty(scheme)) {
							final boolean matchesFirst = stringURL.startsWith(StringDecoder.decodeString(decode("")));
							final String extraPrefix = StringDecoder.decodeString(decode(""));
							//Hand URLs with one of these prefixes to another activity
							if (matchesFirst ||
									stringURL.startsWith(StringDecoder.decodeString(decode(""))) ||
									stringURL.startsWith("") ||
									stringURL.startsWith(StringDecoder.decodeString(decode(""))) ||
									stringURL.startsWith(StringDecoder.decodeString(decode(""))) ||
									stringURL.startsWith(StringDecoder.decodeString(decode(""))) ||
									stringURL.startsWith(StringDecoder.decodeString(decode(""))) ||
									stringURL.startsWith(StringDecoder.decodeString(decode(""))) ||
									stringURL.startsWith(extraPrefix) ||
									stringURL.startsWith(StringDecoder.decodeString(decode("")))) {
								final String intentAction = StringDecoder.decodeString(decode(""));
								// If starting the activity throws, for example because no activity
								// handles the intent, the return is skipped and the URL loads in
								// the WebView with the progress bar.
								owner.context.startActivity(new Intent(intentAction, uri));
							}
							return true;
						}
					}
				} catch (Exception e) {
					//fall back to loading inside the WebView
				}
				//start + error
				owner.progress = 0;
				ProgressBar progressBar = owner.progressBar;
				progressBar.setProgress(0);
				progressBar.setVisibility(View.VISIBLE);
				owner.animateProgress(0, 95, 400);
				return false;
			}
		}
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		switch (mode) {
			case 1: {
				WebViewConfigurator owner = (WebViewConfigurator) this.owner;
				BrowserActivity activity = owner.activity;
				// Only mode 1 reports the starting URL, and only when the configurator has an
				// activity attached.
				if(activity != null) activity.submitAddress(url);
				break;
			}
			default:
				super.onPageStarted(view, url, favicon);
		}
		getTag();
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		switch (mode) {
			case 0: {
				super.onPageFinished(view, url);
				final BrowserActivity activity = (BrowserActivity) owner;
				// Message 0 is posted to the activity's delayHandler 5000 ms after every finished
				// page.
				activity.delayHandler.sendEmptyMessageDelayed(0, 5000L);
				// Build.VERSION.SDK holds the API level as a string, so it is parsed before being
				// compared with Jelly Bean (16).
				if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) activity.updateNavButtons();
				//Send custom js code to the web page
				String jsCode = AppConfig.pageScript;
				// The configured script runs before the built-in scripts, and its result is
				// discarded because no callback is passed.
				if (!"".equals(jsCode)) activity.systemWebPane.evaluateJavascript(AppConfig.pageScript, null);
				//Inject scripts when page finished
				if (!AppConfig.skipDefaultScript) activity.systemWebPane.evaluateJavascript(StringDecoder.decodeString(decode("")), null);
				// This script is always injected; its middle part is added only when
				// appendExtraScript is set.
				activity.systemWebPane.evaluateJavascript(StringDecoder.decodeString(decode("")) + (AppConfig.appendExtraScript ? StringDecoder.decodeString(decode("")) : "") + StringDecoder.decodeString(decode("")), null);
				break;
			}
			default: {
				WebViewConfigurator owner = (WebViewConfigurator) this.owner;
				owner.progressBar.setVisibility(View.GONE);
				owner.webView.setVisibility(View.VISIBLE);
				BrowserActivity activity = owner.activity;
				// Other modes report the page title, not the URL, once loading ends.
				if(activity != null) activity.submitAddress(view.getTitle());
				super.onPageFinished(view, url);
			}
		}
		getTag();
	}

	@Override
	public final void onLoadResource(WebView view, String url) {
		switch(mode) {
			case 1:
				super.onLoadResource(view, url);
				break;
			default:
				super.onLoadResource(view, url);
		}
		getTag();
	}

	@Override
	public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		switch(mode) {
			case 1:
				getTag();
				// Returning null lets the WebView fetch the resource itself.
				return null;
			default:
				WebResourceResponse response = super.shouldInterceptRequest(view, url);
				getTag();
				return response;
		}
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		switch(mode) {
			case 1:
				super.onReceivedError(view, errorCode, description, failingUrl);
				break;
			default:
				super.onReceivedError(view, errorCode, description, failingUrl);
		}
		getTag();
	}

	@Override
	public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		switch (mode) {
			case 1:
				// Mode 1 cancels the request, so pages with certificate errors do not load.
				handler.cancel();
				break;
			default:
				super.onReceivedSslError(view, handler, error);
		}
		getTag();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		switch (mode) {
			// Mode 1 forwards the request-based overload to the string version so both callback
			// paths share the same URL routing.
			case 1: return shouldOverrideUrlLoading(view, request.getUrl().toString());
			default: return super.shouldOverrideUrlLoading(view, request);
		}
	}
}
