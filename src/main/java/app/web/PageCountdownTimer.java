package app.web;

import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.widget.TextView;

import app.web3.AppGlobals;
import app.web3.BrowserActivity;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

public final class PageCountdownTimer extends CountDownTimer {
   public final int action;
   public final BrowserActivity activity;

   public PageCountdownTimer(BrowserActivity activity, long millisInFuture, long countDownInterval, int action) {
      super(millisInFuture, countDownInterval);
      this.action = action;
      this.activity = activity;
      PageCountdownTimer.sentinel();
   }

   // Base64-decodes the input, keeps the part after the separator and unescapes it; returns the input on failure.
   public static String decodeText(String encoded) {
      String payload;
      try {
         SystemClock.uptimeMillis();
         String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
         PageCountdownTimer.sentinel();
         payload = decoded.split("\u01d4f\u0101")[1];
      }
      catch (Exception ignored) {
         PageCountdownTimer.sentinel();
         return encoded;
      }
      Thread.currentThread();
      PageCountdownTimer.sentinel();
      Collections.emptySet();
      PageCountdownTimer.sentinel();
      TimeUnit.values();
      payload = payload.replace("\\'", "'");
      ViewConfiguration.getPressedStateDuration();
      PageCountdownTimer.sentinel();
      System.nanoTime();
      PageCountdownTimer.sentinel();
      PageCountdownTimer.ignore("\n", "\n");
      payload = payload.replace("\\n", "\n");
      Looper.getMainLooper();
      PageCountdownTimer.sentinel();
      System.nanoTime();
      PageCountdownTimer.sentinel();
      SystemClock.uptimeMillis();
      payload = payload.replace("\\r", "");
      ViewConfiguration.getLongPressTimeout();
      PageCountdownTimer.sentinel();
      return payload;
   }

   // No-op.
   public static void ignore(String a, String b) {
   }

   public static String sentinel() {
      return "xu36nl0a1jzs52qxzb359n4v1qi4zl";
   }

   @Override
   public final void onFinish() {
      switch (this.action) {
         case 0: {
            this.activity.loadHomePage();
            PageCountdownTimer.sentinel();
            return;
         }
      }
      PageCountdownTimer.sentinel();
   }

   @Override
   public final void onTick(long remainingMs) {
      switch (this.action) {
         case 0: {
            TextView hintText = this.activity.hintText;
            long seconds = remainingMs / 1000L;
            PageCountdownTimer.sentinel();
            PageCountdownTimer.ignore("", "");
            hintText.setText("" + seconds);
            PageCountdownTimer.sentinel();
            return;
         }
      }
      this.activity.setRequestedOrientation(AppGlobals.portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      PageCountdownTimer.sentinel();
   }
}
