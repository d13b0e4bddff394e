package app.web;

import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import app.web3.BrowserActivity;

//Catches when User Presses Enter Key inside URL bar
public final class KeyEnterListener implements View.OnKeyListener {
	public final BrowserActivity activity;

	public KeyEnterListener(BrowserActivity activity) {
		this.activity = activity;

		getTag();
	}

	public static void consume(String first, String second) {}

	//Decodes a Base64 payload, keeps the part after the separator and unescapes it
	public static String decode(String encoded) {
		String payload;
		try {
			byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
			String decoded = new String(bytes);
			String[] parts = decoded.split("\u016bb\u0109");
			payload = parts[1];
		} catch (Exception e) {
			return encoded;
		}
		return payload.replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
	}

	public static String getTag() {
		return "j4gslipmgfhp4oj5rzw67cwqis4l5sjgn";
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			activity.loadUrl(activity.addressBar.getText().toString());
		}
		// Returning false make sure system will execute default behavior as well.
		return false;
	}
}
