/*
 * Click listener that finishes its activity when kind is 2 and does nothing for any other kind.
 */
package listener;

import android.app.Activity;
import android.view.View;

public final class ActivityClickListener implements View.OnClickListener {

    public Activity activity;
    public int kind;

    public ActivityClickListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 2) {
            activity.finish();
        }
    }
}
