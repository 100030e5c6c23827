// Stand-in: this file stands in for Google Play services Tasks (com.google.android.gms:play-services-tasks),
// which no registry here serves. Same package, names and signatures as the real public API; listeners run on
// the main looper unless an Executor is given.
package com.google.android.gms.tasks;

/** Thrown by {@link Task#getResult()} when the task failed; the cause is the task's exception. */
public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
