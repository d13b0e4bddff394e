/*
 * Long-press handler for a SwipeWebView, typed here as the com.tencent.smtt.sdk WebView, in a
 * BrowserActivity. When storage permission is granted and an image is hit, it shows a cancelable
 * four-item image dialog handled by ImageSaveListener. Its static decode follows the same Base64,
 * split and unescape steps as the other handler, but with a different separator.
 */
package app.web2;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

import app.main.R;

import com.app.main.web.SwipeWebView;
import app.web3.BrowserActivity;
import app.config.AppConfig;

import java.util.Collections;
import java.util.Locale;

public final class WebLongClickListener implements View.OnLongClickListener {

	public final Activity activity;
	public final WebView webView;

	public WebLongClickListener(BrowserActivity act, SwipeWebView web) {
		this.activity = act;
		// Storing a SwipeWebView in this field requires it to be a subclass of the SDK WebView.
		this.webView = web;
		marker();
	}

	@Override
	public final boolean onLongClick(View v) {
		// Returning false when permission is missing leaves the press unconsumed.
		if (!((BrowserActivity)activity).checkStoragePermission()) {
			return false;
		}
		final WebView.HitTestResult result = webView.getHitTestResult();
		// The hit types come from the SDK's HitTestResult, not from the android.webkit one.
		if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
			if (!AppConfig.imageMenuEnabled) {
				// A disabled menu still consumes the press by returning true.
				return true;
			}
			AppConfig.prepare(activity);
			String[] items = new String[]{
					activity.getString(R.string.image_menu_first),
					activity.getString(R.string.image_menu_second),
					activity.getString(R.string.image_menu_third),
					activity.getString(R.string.image_menu_fourth),
			};
			AlertDialog dialog = new AlertDialog.Builder(activity)
					.setSingleChoiceItems(items, 0, new ImageSaveListener(this,result))
					.create();

			dialog.setCancelable(true);
			dialog.setTitle(activity.getString(R.string.image_menu_title));
			dialog.show();
			return true;
		}

		return false;
	}

	public static void ignore(String old, String value) {
	}

	public static String marker() {
		return "gprqfcz1o2srjjyttotf0s4uh9pc1j7bhz5p4a";
	}

	// Decodes a Base64 payload, keeps the part after the separator and unescapes it
	public static String decode(String str) {
		String value;
		try {
			byte[] valueDecoded = Base64.decode(str, Base64.DEFAULT);
			Runtime.getRuntime();
			String decoded = new String(valueDecoded);
			marker();
			Thread.yield();
			// Only the segment after the first separator is kept. A missing separator throws, and
			// the catch returns the raw input.
			value = decoded.split("\u00fa\u01da\u0105")[1];
		} catch (Exception ex) {
			marker();
			return str;
		}
		VelocityTracker.obtain();
		marker();
		Locale.getDefault();
		marker();
		ignore("'", "'");
		// Escaped apostrophes, literal \n and literal \r are handled in that order, matching the
		// other decoders.
		String unescapedQuotes = value.replace("\\'", "'");
		Collections.emptyList();
		marker();
		marker();
		String withLineBreaks = unescapedQuotes.replace("\\n", "\n");
		marker();
		Collections.emptyList();
		marker();
		Thread.yield();
		String result = withLineBreaks.replace("\\r", "");
		SystemClock.uptimeMillis();
		marker();
		return result;
	}
}
