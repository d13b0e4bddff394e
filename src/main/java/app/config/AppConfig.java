/*
 * Holds process-wide settings as mutable static fields with defaults, plus three helpers. prepare
 * opens the shared preferences lazily, saveDataUrl writes base64 data to a file, and
 * hasPermissions checks that every listed permission is granted. prefs stays null until prepare
 * has run.
 */
package app.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

public final class AppConfig {
    public static String themeColor = "";
    public static String userAgent = "";
    public static String internalUrlPatterns = "";
    public static String pageScript = "";
    public static boolean skipDefaultScript;
    public static boolean appendExtraScript;
    public static boolean nativeVideoMode;
    public static String orientationSetting = "";
    public static boolean fullscreenOnHide;
    public static boolean popupEnabled;
    public static boolean useDefaultCache = true;
    public static boolean imageMenuEnabled = true;
    public static boolean overlayLocked;
    public static SharedPreferences prefs;

    public static void prepare(Activity activity) {
        // The store is opened only once. Later calls from other activities keep the first store.
        if (prefs == null) {
            prefs = activity.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
    }

    public static void saveDataUrl(String base64, String path) throws IOException {
        // The file is created or emptied before decoding, so malformed base64 leaves an empty file
        // there. Either way, try-with-resources closes the stream.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
        }
    }

    public static boolean hasPermissions(Activity activity, String[] permissions) {
        // Stops at the first permission that is not granted. An empty array returns true.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
