/*
 * Activity subclass that adds nothing to the platform Activity.
 */
package support;

import android.app.Activity;

public class ImageSaveListener extends Activity {
}
