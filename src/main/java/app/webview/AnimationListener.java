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
        int progress = kind == 0 ? ((WebViewConfigurator) owner).progress : ((WebViewController) owner).loadState;
        if (progress >= 100) {
            (kind == 0 ? ((WebViewConfigurator) owner).progressBar : ((WebViewController) owner).progressBar).setVisibility(View.GONE);
        }
    }
}
