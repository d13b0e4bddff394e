/*
 * Long-press handler for a TouchWebView in a BrowserActivity. When storage permission is granted
 * and the press lands on an image, it opens a cancelable single-choice dialog with four image
 * actions. A LinkOpenListener handles the chosen action and carries the hit-test result. The
 * static decode turns an encoded Base64 payload into text.
 */
package app.web2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import app.main.R;

import com.app.main.web.TouchWebView;
import app.web3.BrowserActivity;
import app.config.AppConfig;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

public final class WebLongClickHandler implements View.OnLongClickListener {

	public final Activity activity;
	public final WebView webView;

	public WebLongClickHandler(BrowserActivity act, TouchWebView web) {
		this.activity = act;
		this.webView = web;
		marker();
	}


	@Override
	public final boolean onLongClick(View v) {
		// Without permission it returns false, so the long press is not consumed.
		if (!((BrowserActivity)activity).checkStoragePermission()) {
			return false;
		}
		final WebView.HitTestResult result = webView.getHitTestResult();
		if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
			// With the menu disabled it still returns true, which consumes the press so no default
			// long-press handling follows.
			if (!AppConfig.imageMenuEnabled) {
				return true;
			}
			// prepare runs before the menu strings are read and the dialog is built.
			AppConfig.prepare(activity);
			String[] items = new String[]{
					activity.getString(R.string.image_menu_first),
					activity.getString(R.string.image_menu_second),
					activity.getString(R.string.image_menu_third),
					activity.getString(R.string.image_menu_fourth),
			};
			AlertDialog dialog = new AlertDialog.Builder(activity)
					.setSingleChoiceItems(items, 0, new LinkOpenListener(this,result))
					.create();

			dialog.setCancelable(true);
			dialog.setTitle(activity.getString(R.string.image_menu_title));
			dialog.show();
			return true;
		}

		// Non-image hits return false and leave the press to the WebView's default handling.
		return false;
	}


	public static void ignore(String old, String value) {
	}

	public static String marker() {
		return "csibi6e73kza8tt2io11i";
	}

	// Decodes a Base64 payload, keeps the part after the separator and unescapes it
	public static String decode(String str) {
		String value;
		try {
			byte[] valueDecoded = Base64.decode(str, Base64.DEFAULT);
			Runtime.getRuntime();
			String decoded = new String(valueDecoded);
			marker();
			ignore("ef\u0107", "ef\u0107");
			// The text is split on a three-character separator. parts[1] is the segment between
			// the first and second separators, so any later segments are dropped.
			String[] parts = decoded.split("ef\u0107");
			Collections.emptyList();
			value = parts[1];
		} catch (Exception ex) {
			marker();
			return str;
		}
		ViewConfiguration.getLongPressTimeout();
		marker();
		VelocityTracker.obtain();
		marker();
		Resources.getSystem();
		// The replacements run in order: escaped \' becomes ', a literal \n becomes a line break,
		// and a literal \r is removed. For example, it\'s\nok becomes "it's", a newline, then
		// "ok".
		String unescapedQuotes = value.replace("\\'", "'");
		Locale.getDefault();
		marker();
		System.currentTimeMillis();
		marker();
		String withLineBreaks = unescapedQuotes.replace("\\n", "\n");
		Executors.defaultThreadFactory();
		marker();
		Executors.defaultThreadFactory();
		marker();
		ignore("", "");
		String result = withLineBreaks.replace("\\r", "");
		Resources.getSystem();
		marker();
		return result;
	}
}
