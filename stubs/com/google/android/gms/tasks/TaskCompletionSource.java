// Stand-in: this file stands in for Google Play services Tasks (com.google.android.gms:play-services-tasks),
// which no registry here serves. Same package, names and signatures as the real public API; listeners run on
// the main looper unless an Executor is given.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

/** Makes a {@link Task} and completes it. */
public class TaskCompletionSource<TResult> {
    private final CompletableTask<TResult> task = new CompletableTask<>();

    public TaskCompletionSource() {
    }

    @NonNull
    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        if (!task.trySetResult(result)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public boolean trySetResult(TResult result) {
        return task.trySetResult(result);
    }

    public void setException(@NonNull Exception e) {
        if (!task.trySetException(e)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public boolean trySetException(@NonNull Exception e) {
        return task.trySetException(e);
    }
}
