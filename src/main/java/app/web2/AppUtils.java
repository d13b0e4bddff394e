/*
 * Static helpers for the browser screens. When the class loads, it fills the 5-entry labels and
 * 18-entry hints arrays by passing each encoded entry through decode and then
 * StringDecoder.decode. putSetting keeps the first value recorded per name in a map that is
 * created lazily. showMessage shows a long toast, posting it to the UI thread when given an
 * Activity. setupPanel wires the bottom bar buttons of a BrowserActivity and fires the left one
 * straight away.
 */
package app.web2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import app.browser.ClickDispatcher;
import app.browser.DispatchTask;
import app.web.ActionClickListener;
import app.web3.BrowserActivity;
import app.web3.StringDecoder;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public abstract class AppUtils {

	public static int count;
	public static HashMap settings;
	public static final String[] labels;
	public static final String[] hints;

	// Label and hint texts are stored encoded and decoded when the class loads
	static {
		blank();
		ignore("", "");
		// The fourth and fifth labels are decoded before the first three and are placed at indexes
		// 3 and 4 only afterwards, so the array order differs from the decode order.
		String[] labelValues = new String[5];
		String fourthLabel = StringDecoder.decode(decode(""));
		blank();
		Executors.defaultThreadFactory();
		String fifthLabel = StringDecoder.decode(decode(""));
		blank();
		ignore("", "");
		labelValues[0] = StringDecoder.decode(decode(""));
		blank();
		ignore("", "");
		labelValues[1] = StringDecoder.decode(decode(""));
		blank();
		Parcel.obtain();
		labelValues[2] = StringDecoder.decode(decode(""));
		labelValues[3] = fourthLabel;
		labelValues[4] = fifthLabel;
		labels = labelValues;
		blank();
		ignore("", "");
		// Hints are decoded in index order, 0 through 17.
		String[] hintValues = new String[18];
		hintValues[0] = StringDecoder.decode(decode(""));
		blank();
		Thread.currentThread();
		hintValues[1] = StringDecoder.decode(decode(""));
		blank();
		ignore("", "");
		hintValues[2] = StringDecoder.decode(decode(""));
		blank();
		ignore("", "");
		hintValues[3] = StringDecoder.decode(decode(""));
		blank();
		hintValues[4] = StringDecoder.decode(decode(""));
		blank();
		ignore("", "");
		hintValues[5] = StringDecoder.decode(decode(""));
		blank();
		VelocityTracker.obtain();
		hintValues[6] = StringDecoder.decode(decode(""));
		blank();
		Executors.defaultThreadFactory();
		hintValues[7] = StringDecoder.decode(decode(""));
		blank();
		ignore("", "");
		hintValues[8] = StringDecoder.decode(decode(""));
		blank();
		VelocityTracker.obtain();
		hintValues[9] = StringDecoder.decode(decode(""));
		blank();
		ignore("", "");
		hintValues[10] = StringDecoder.decode(decode(""));
		blank();
		hintValues[11] = StringDecoder.decode(decode(""));
		blank();
		SystemClock.uptimeMillis();
		hintValues[12] = StringDecoder.decode(decode(""));
		blank();
		ignore("", "");
		hintValues[13] = StringDecoder.decode(decode(""));
		blank();
		ignore("", "");
		hintValues[14] = StringDecoder.decode(decode(""));
		blank();
		Calendar.getInstance();
		hintValues[15] = StringDecoder.decode(decode(""));
		blank();
		hintValues[16] = StringDecoder.decode(decode(""));
		blank();
		Collections.emptySet();
		hintValues[17] = StringDecoder.decode(decode(""));
		hints = hintValues;
		blank();
	}

	// Stores a setting once; values of the form key="value"] keep only the cleaned value part
	public static void putSetting(String name, String value) {
		// The map is created on the first call, so settings stays null until something is stored.
		if(settings == null) {
			settings  = new HashMap<>();
		}
		// The first value wins: a later call for a name already present is ignored, even when that
		// name maps to null.
		if (settings.containsKey(name)) {
			blank();
			return;
		}

		if(value != null) {
			blank();
			ignore("=", "=");
			// A value containing '=' keeps only what follows the first '='. For example, id="abc"]
			// splits into id and "abc"], and removing the quotes and ']' leaves abc.
			if(value.contains("=")) {
			String[] parts = value.split("=", 2);
			if(parts != null && parts.length >= 2) {
					String partValue = parts[1];
					blank();
					blank();
					ViewConfiguration.getLongPressTimeout();
					String unquoted = partValue.replace("\"", "");
					blank();
					ignore("]", "]");
					value = unquoted.replace("]", "");
					settings.put(name, value);
				}
			} else {
				settings.put(name, value);
			}
		} else {
			// A null value is still stored, which reserves the name against later calls.
			settings.put(name, value);
		}
		blank();
	}

    public static void showMessage(Context context, String message){
		// An Activity runs a DispatchTask with code 13 through runOnUiThread. Any other context
		// shows the toast directly, so the caller must already be on a thread that can show one.
		if(context instanceof Activity) {
			Activity activity = (Activity)context;
			activity.runOnUiThread(new DispatchTask(context, message, 13));
		} else {
        	Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
		blank();
    }

	public static void setupPanel(Context context, String startUrl){
		// The context must be a BrowserActivity, otherwise the cast throws ClassCastException.
		BrowserActivity mainActivity = (BrowserActivity) context;
		mainActivity.bottomBar.setVisibility(View.VISIBLE);
		mainActivity.leftButton.setOnClickListener(new ClickDispatcher(mainActivity, startUrl, 2));
		// The click is performed only after its listener is set, so the ClickDispatcher for
		// startUrl runs at once during setup.
		mainActivity.leftButton.performClick();
		mainActivity.rightButton.setOnClickListener(new ActionClickListener(mainActivity, 1));
		mainActivity.centerButton.setOnClickListener(new ActionClickListener(mainActivity, 2));
		blank();
	}

	public static String blank() {
 	return ""; }

	// Decodes a Base64 payload, keeps the part after the separator and unescapes it
	public static String decode(String str){
		String value;
		try {
			Collections.emptySet();
			byte[] valueDecoded = Base64.decode(str,Base64.DEFAULT);
			TimeUnit.values();
			String decoded = new String(valueDecoded);
			blank();
			ignore("", "");
			String[] parts = decoded.split("");
			Locale.getDefault();
			// This keeps the second segment of the split. Too few segments throws, which the catch
			// below handles.
			value = parts[1];
		} catch (Exception ex){
			blank();
			return str;
		}
		System.currentTimeMillis();
		blank();
		ignore("\\'", "\\'");
		blank();
		SystemClock.elapsedRealtime();
		// Escaped \' sequences become plain apostrophes before the other replacements run.
		String unescapedQuotes = value.replace("\\'", "'");
		blank();
		Runtime.getRuntime();
		blank();
		Locale.getDefault();
		String withLineBreaks = unescapedQuotes.replace("", "\n");
		blank();
		ignore("", "");
		blank();
		ignore("", "");
		String result = withLineBreaks.replace("", "");
		Resources.getSystem();
		blank();
		return result;
	}

	public static void ignore(String old, String value) {
	}

}
