// Stand-in: this file stands in for Google Play services Tasks (com.google.android.gms:play-services-tasks),
// which no registry here serves. Same package, names and signatures as the real public API; listeners run on
// the main looper unless an Executor is given.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class TaskExecutors {
    /** Runs each command on the main looper (posted, never inline). */
    public static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    private TaskExecutors() {
    }
}
