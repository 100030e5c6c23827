/*
 * Exposes a task-thread cleanup setting as a boolean flag. The flag is built once at class load,
 * defaults to false and is read again on every isEnabled call.
 */
package app.wire;

import android.net.Uri;

public final class SchedulerCleanupFlag implements SchedulerCleanup {

    public static final Flag cleanupOnExit;

    @Override
    public final boolean isEnabled() {
        return (Boolean)cleanupOnExit.get();
    }

    static {
        Uri uri = FlagUris.forPackage("com.google.android.gms.measurement");
        cleanupOnExit = new FlagFactory(null, uri, false, true)
                .createBoolean("measurement.scheduler.task_thread.cleanup_on_exit", false);
    }
}
