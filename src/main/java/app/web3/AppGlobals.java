/*
 * Holds static flags and the application context shared across the app. portrait starts true.
 */
package app.web3;

import android.content.Context;

public final class AppGlobals {
    public static Context appContext;
    public static boolean debugEnabled;
    public static boolean initialized;
    public static boolean portrait = true;
}
