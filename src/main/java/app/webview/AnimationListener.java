/*
 * Hides a progress bar when its animation ends. The owner is read as a WebViewConfigurator for
 * kind 0 and as a WebViewController for any other kind.
 */
package app.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Hides the bar at the end of an animation to 100. */
public final class AnimationListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object owner;

    public AnimationListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (kind == 0) {
            WebViewConfigurator configurator = (WebViewConfigurator) owner;
            // The test uses the value stored by the update listener, so an animation cancelled at
            // 60 leaves the bar visible.
            if (configurator.progress >= 100) {
                configurator.progressBar.setVisibility(View.GONE);
            }
        } else {
            // Any nonzero kind reaches this branch, not only 1.
            WebViewController controller = (WebViewController) owner;
            if (controller.loadState >= 100) {
                controller.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
