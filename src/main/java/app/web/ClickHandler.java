/*
 * Click listener that hides a BrowserActivity's overlay and loads its home page, unless AppConfig
 * marks the overlay as locked and the handler was built without force. Both index branches run the
 * same steps, so index does not change the outcome.
 */
package app.web;

import android.util.Base64;
import android.view.View;

import app.web3.BrowserActivity;
import app.config.AppConfig;

public final class ClickHandler implements View.OnClickListener {
	public final BrowserActivity activity;
	public final int index;
	public final boolean force;

	public ClickHandler(BrowserActivity activity, boolean force, int index) {
		this.index = index;
		this.activity = activity;
		this.force = force;

		getTag();
	}

	//Decodes a Base64 payload, keeps the part after the separator and unescapes it
	public static String decode(String encoded) {
		String payload;
		try {
			byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
			String decoded = new String(bytes);
			String[] parts = decoded.split("ca\u0109");
			payload = parts[1];
		} catch (Exception e) {
			// Invalid Base64 or a decoded text with no second part makes the input come back
			// unchanged.
			return encoded;
		}
		return payload.replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
	}

	public static void consume(String first, String second) {}

	public static String getTag() {
		return "jhqoqmylairvx4su7z5a3yb6kknnqgyyx5bairi6";
	}

	@Override
	public final void onClick(View v) {
		switch (index) {
			case 0:
				// Setting force lets the click dismiss the overlay even while it is locked.
				if (!AppConfig.overlayLocked || force) {
					activity.overlayLayout.setVisibility(View.GONE);
					activity.loadHomePage();
				}
				break;
			default:
				if (!AppConfig.overlayLocked || force) {
					activity.overlayLayout.setVisibility(View.GONE);
					activity.loadHomePage();
				}
		}
		getTag();
	}
}
