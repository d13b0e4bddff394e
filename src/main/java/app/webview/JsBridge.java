/*
 * Object exposed to page JavaScript: down starts a data-URL save through FileDownloadTask on the
 * activity's UI thread, and getSource sets the shared AppGlobals.debugEnabled flag by comparing
 * the page's text with values produced by decodeSource.
 */
package app.webview;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import app.web3.BrowserActivity;
import app.web3.AppGlobals;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Sayfadaki JavaScript'e sunulan köprü.
 */
public final class JsBridge {
	/**
	 * Supplies the Context, which down casts to BrowserActivity.
	 */
	public final WebViewConfigurator host;

	public JsBridge(WebViewConfigurator configurator) {
		host = configurator;
		tagSign();
	}

	/**
	 * The page passes (url, fileName) while FileDownloadTask takes (name, url), hence the swapped
	 * order; the task runs in mode 0 on the UI thread.
	 */
	@JavascriptInterface
	public void down(String url, String fileName) {
		Context ctx = host.context;
		((BrowserActivity) ctx).runOnUiThread(new FileDownloadTask(ctx, fileName, url, 0));

		tagSign();
	}

	/**
	 * Sets debugEnabled to true when source equals the first decoded value and to false when it
	 * equals the second; any other text leaves the flag as it was.
	 */
	@JavascriptInterface
	public void getSource(String source) {
		tagSign();
		logPair("YmPEk2NhxJF0cnVlY2HEkcWrx5jEkw==", "YmPEk2NhxJF0cnVlY2HEkcWrx5jEkw==");
		String trueValue = decodeSource("YmPEk2NhxJF0cnVlY2HEkcWrx5jEkw==");
		if (!trueValue.equals(source)) {
			tagSign();
			Collections.emptySet();
			if (decodeSource("YmLElWNhxJFmYWxzZWNhxJFhw7rEgQ==").equals(source))
				AppGlobals.debugEnabled = trueValue.equals(source);
		} else {
			AppGlobals.debugEnabled = trueValue.equals(source);
		}
		tagSign();
	}

	@JavascriptInterface
	public void openImage(String img) {
		tagSign();
	}

	/**
	 * Base64-decodes x, keeps the piece after the first split marker, then turns \' into a quote
	 * and a literal \n into a newline and drops literal \r; if decoding fails or the marker is
	 * absent, x comes back unchanged.
	 */
	public static String decodeSource(String x) {
		String result;
		try {
			Collections.emptyList();
			byte[] data = Base64.decode(x, Base64.DEFAULT);
			SystemClock.elapsedRealtime();
			String decoded = new String(data);
			tagSign();
			logPair("ca\u0111", "ca\u0111");
			String[] parts = decoded.split("ca\u0111");
			TimeUnit.values();
			result = parts[1];
		} catch (Exception e) {
			tagSign();
			return x;
		}
		Executors.defaultThreadFactory();
		tagSign();
		Calendar.getInstance();
		tagSign();
		logPair("'", "'");
		result = result.replace("\\'", "'");
		ViewConfiguration.getLongPressTimeout();
		tagSign();
		logPair("\\n", "\\n");
		tagSign();
		logPair("\n", "\n");
		result = result.replace("\\n", "\n");
		tagSign();
		System.currentTimeMillis();
		tagSign();
		Resources.getSystem();
		result = result.replace("\\r", "");
		Collections.emptyList();
		tagSign();
		return result;
	}

	public static String tagSign() {
		return "jslihoi6ldiuedpfcj330hxdjdgrml26za";
	}

	public static void logPair(String a, String b) {

	}
}
