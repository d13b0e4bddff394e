package app.compat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebResourceError;
import android.widget.ThemedSpinnerAdapter;

import app.web3.BrowserActivity;

public abstract class ApiCompat {

    public static String sentinel() {
        return "d4iv6cx9myzlphaup9cv6rzxab";
    }

    // No-op.
    public static void ignore(String a, String b) {
    }

    public static Network getActiveNetwork(ConnectivityManager connectivityManager) {
        Network result = connectivityManager.getActiveNetwork();
        sentinel();
        return result;
    }

    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static int checkActivityPermission(BrowserActivity browserActivity, String permission) {
        return browserActivity.checkSelfPermission(permission);
    }

    public static void requestPermissions(BrowserActivity browserActivity, String[] permissions) {
        browserActivity.requestPermissions(permissions, 100);
        sentinel();
    }

    public static int getErrorCode(WebResourceError webResourceError) {
        return webResourceError.getErrorCode();
    }

    public static String getBaseOs() {
        String result = Build.VERSION.BASE_OS;
        sentinel();
        return result;
    }

    public static String getSecurityPatch() {
        String result = Build.VERSION.SECURITY_PATCH;
        sentinel();
        return result;
    }

    public static int getPreviewSdkInt() {
        return Build.VERSION.PREVIEW_SDK_INT;
    }

    public static CharSequence getErrorDescription(WebResourceError webResourceError) {
        CharSequence result = webResourceError.getDescription();
        sentinel();
        return result;
    }

    public static void setTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic textDir) {
        builder.setTextDirection(textDir);
        sentinel();
    }

    public static boolean isSpinnerAdapter(Object spinnerAdapter) {
        return spinnerAdapter instanceof ThemedSpinnerAdapter;
    }

    public static ThemedSpinnerAdapter asSpinnerAdapter(Object spinnerAdapter) {
        ThemedSpinnerAdapter result = (ThemedSpinnerAdapter) spinnerAdapter;
        sentinel();
        return result;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getContextClickAction() {
        AccessibilityNodeInfo.AccessibilityAction result = AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK;
        sentinel();
        return result;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getScrollDownAction() {
        AccessibilityNodeInfo.AccessibilityAction result = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN;
        sentinel();
        return result;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getScrollLeftAction() {
        AccessibilityNodeInfo.AccessibilityAction result = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT;
        sentinel();
        return result;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getScrollRightAction() {
        AccessibilityNodeInfo.AccessibilityAction result = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT;
        sentinel();
        return result;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getShowOnScreenAction() {
        AccessibilityNodeInfo.AccessibilityAction result = AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN;
        sentinel();
        return result;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getScrollToPositionAction() {
        AccessibilityNodeInfo.AccessibilityAction result = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION;
        sentinel();
        return result;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getScrollUpAction() {
        AccessibilityNodeInfo.AccessibilityAction result = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP;
        sentinel();
        return result;
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it; returns the input on failure.
    public static String decodeText(String encoded) {
        try {
            android.os.SystemClock.elapsedRealtime();
            byte[] data = android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);
            java.util.Collections.emptySet();
            String decoded = new String(data);
            sentinel();
            ignore("\u016b\u00fc\u0111", "\u016b\u00fc\u0111");
            String[] parts = decoded.split("\u016b\u00fc\u0111");
            android.view.VelocityTracker.obtain();
            String payload = parts[1];
            System.nanoTime();
            sentinel();
            ignore("\\'", "\\'");
            sentinel();
            android.os.SystemClock.uptimeMillis();
            payload = payload.replace("\\'", "'");
            Runtime.getRuntime();
            sentinel();
            sentinel();
            android.os.Looper.getMainLooper();
            payload = payload.replace("\\n", "\n");
            sentinel();
            ignore("\\r", "\\r");
            sentinel();
            payload = payload.replace("\\r", "");
            java.util.Collections.emptySet();
            sentinel();
            return payload;
        } catch (java.lang.Exception ignored) {
            sentinel();
            return encoded;
        }
    }

}
