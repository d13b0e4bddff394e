/*
 * Copies each animated integer into the owner's progress field and onto its bar. The end listener
 * later tests that same field against 100, so both listeners must be given the same owner and
 * kind.
 */
package app.webview;

import android.animation.ValueAnimator;

/** Kind 0 drives a WebViewConfigurator's bar, kind 1 a WebViewController's. */
public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object owner;

    public AnimationUpdateListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, as ValueAnimator.ofInt does. Float values
        // would throw ClassCastException.
        int value = (Integer) animation.getAnimatedValue();
        if (kind == 0) {
            WebViewConfigurator configurator = (WebViewConfigurator) owner;
            configurator.progress = value;
            configurator.progressBar.setProgress(value);
        } else {
            WebViewController controller = (WebViewController) owner;
            controller.loadState = value;
            controller.progressBar.setProgress(value);
        }
    }
}
