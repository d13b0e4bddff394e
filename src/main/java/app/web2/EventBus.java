/*
 * Tasks run one at a time, in the order they are posted, on the single worker thread owned by the
 * shared instance.
 */
package app.web2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs posted work on a background thread. */
public final class EventBus {
    public static final EventBus INSTANCE = new EventBus();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /**
     * A task that throws does not block later ones, because the executor replaces the dead worker
     * thread.
     */
    public final void post(Runnable runnable) {
        executor.execute(runnable);
    }
}
