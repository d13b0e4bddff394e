package app.web;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Build;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import app.main.R;

import app.web3.BrowserActivity;
import app.web3.StringDecoder;
import hy1c.q4qe.xmmp.browser.BaseWebView;
import hy1c.q4qe.xmmp.camera.activity.FlashlightActivity;
import app.web2.AppUtils;
import app.web2.ConfigStore;
import app.compat.ApiCompat;
import sessions.ProcessInfo;
import sessions.SessionRegistry;
import app.config.AppConfig;

import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;

public final class ActionClickListener
implements View.OnClickListener {
   public final int action;
   public final BrowserActivity activity;

   public ActionClickListener(BrowserActivity activity, int action) {
      this.action = action;
      this.activity = activity;
      emptyToken();
   }

   public static String emptyToken() {
      return "";
   }

   // Base64-decodes the input, keeps the part after the separator and unescapes it; returns the input on failure.
   public static String decodeText(String encoded) {
      String payload;
      try {
         Resources.getSystem();
         String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
         ActionClickListener.emptyToken();
         ActionClickListener.ignore("", "");
         payload = decoded.split("")[1];
         ViewConfiguration.getLongPressTimeout();
      }
      catch (Exception ignored) {
         ActionClickListener.emptyToken();
         return encoded;
      }
      ViewConfiguration.getLongPressTimeout();
      ActionClickListener.emptyToken();
      Calendar.getInstance();
      ActionClickListener.emptyToken();
      ActionClickListener.ignore("'", "'");
      payload = payload.replace("\\'", "'");
      Collections.emptySet();
      ActionClickListener.emptyToken();
      Collections.emptySet();
      ActionClickListener.emptyToken();
      ViewConfiguration.getPressedStateDuration();
      payload = payload.replace("", "\n");
      SystemClock.elapsedRealtime();
      ActionClickListener.emptyToken();
      Resources.getSystem();
      ActionClickListener.emptyToken();
      ActionClickListener.ignore("", "");
      payload = payload.replace("", "");
      SystemClock.elapsedRealtime();
      ActionClickListener.emptyToken();
      return payload;
   }

   // No-op.
   public static void ignore(String a, String b) {
   }

   @Override
   public final void onClick(View v) {
      switch (this.action) {
         case 8: {
            if (this.activity.currentView != null) {
               this.activity.loadUrl(this.activity.homeUrl);
            }
            ActionClickListener.emptyToken();
            return;
         }
         case 9: {
            this.activity.exitOnDoubleBack();
            ActionClickListener.emptyToken();
            return;
         }
         case 10: {
            ActionClickListener.emptyToken();
            SystemClock.elapsedRealtime();
            String[] perms = new String[]{StringDecoder.decodeString(ActionClickListener.decodeText(""))};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !AppConfig.hasPermissions(this.activity, perms) && this.activity != null && !AppConfig.hasPermissions(this.activity, perms)) {
               ApiCompat.requestPermissions(this.activity, perms);
            }
            boolean cameraAvailable = true;
            Camera camera = null;
            try {
               camera = Camera.open();
            }
            catch (Exception e) {
               cameraAvailable = false;
            }
            if (cameraAvailable && camera != null) {
               camera.release();
            }
            if (cameraAvailable && camera != null) {
               this.activity.startActivity(new Intent(this.activity, FlashlightActivity.class));
            } else {
               Toast.makeText(this.activity, this.activity.getString(R.string.camera_unavailable), Toast.LENGTH_SHORT).show();
            }
            ActionClickListener.emptyToken();
            return;
         }
         case 11: {
            AppUtils.showMessage(this.activity, this.activity.getString(R.string.info_message));
            ActionClickListener.emptyToken();
            return;
         }
         case 12: {
            this.activity.overlayLayout.setVisibility(View.GONE);
            Hashtable hashtable = ConfigStore.values;
            ActionClickListener.emptyToken();
            String key = StringDecoder.decodeString(ActionClickListener.decodeText(""));
            ActionClickListener.emptyToken();
            Collections.emptySet();
            String value = ActionClickListener.decodeText("");
            hashtable.put(key, value);
            ActionClickListener.emptyToken();
            SharedPreferences.Editor editor = this.activity.getSharedPreferences(StringDecoder.decodeString(ActionClickListener.decodeText("")), Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.commit();
            this.activity.loadHomePage();
            this.activity.requestStartupPermissions();
            ActionClickListener.emptyToken();
            return;
         }
         case 0: {
            this.activity.webContainer.setVisibility(View.GONE);
            ActionClickListener.emptyToken();
            return;
         }
         case 1: {
            this.activity.leftButton.setEnabled(true);
            this.activity.centerButton.setEnabled(false);
            SessionRegistry.INSTANCE.getClass();
            ProcessInfo.reset();
            this.activity.bottomBar.setVisibility(View.GONE);
            ActionClickListener.emptyToken();
            return;
         }
         case 2: {
            this.activity.leftButton.setEnabled(true);
            this.activity.centerButton.setEnabled(false);
            SessionRegistry.INSTANCE.getClass();
            ProcessInfo.reset();
            ActionClickListener.emptyToken();
            return;
         }
         case 3: {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ActionClickListener.emptyToken();
            return;
         }
         case 4: {
            ViewGroup currentView = this.activity.currentView;
            if (currentView instanceof BaseWebView) {
               if (currentView != null && this.activity.x5WebPane.canGoBack()) {
                  this.activity.x5WebPane.goBack();
               }
            } else if (currentView != null && this.activity.systemWebPane.canGoBack()) {
               this.activity.systemWebPane.goBack();
            }
            ActionClickListener.emptyToken();
            return;
         }
         case 5: {
            ViewGroup currentView = this.activity.currentView;
            if (currentView instanceof BaseWebView) {
               if (currentView != null && this.activity.x5WebPane.canGoForward()) {
                  this.activity.x5WebPane.goForward();
               }
            } else if (currentView != null && this.activity.systemWebPane.canGoForward()) {
               this.activity.systemWebPane.goForward();
            }
            ActionClickListener.emptyToken();
            return;
         }
         case 6: {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ActionClickListener.emptyToken();
            return;
         }
         case 7: {
            ViewGroup currentView = this.activity.currentView;
            if (currentView instanceof BaseWebView) {
               this.activity.x5WebPane.reload();
            } else {
               this.activity.systemWebPane.reload();
            }
            ActionClickListener.emptyToken();
            return;
         }
         case 13: {
            this.activity.webContainer.setVisibility(View.VISIBLE);
            WebView nativeWebView = this.activity.nativeWebView;
            ActionClickListener.emptyToken();
            Thread.yield();
            nativeWebView.loadUrl(StringDecoder.decodeString(ActionClickListener.decodeText("")));
            ActionClickListener.emptyToken();
            return;
         }
         default: {
            this.activity.webContainer.setVisibility(View.VISIBLE);
            WebView webView = this.activity.nativeWebView;
            ActionClickListener.emptyToken();
            ActionClickListener.ignore("", "");
            webView.loadUrl(StringDecoder.decodeString(ActionClickListener.decodeText("")));
            ActionClickListener.emptyToken();
            return;
         }
      }
   }
}
