/*
 * Holds the FlashlightActivity passed to its constructor and has no behaviour of its own.
 */
package support;

import hy1c.q4qe.xmmp.camera.activity.FlashlightActivity;

public final class ActivityHandler {

    public FlashlightActivity activity;

    public ActivityHandler(FlashlightActivity activity) {
        this.activity = activity;
    }
}
