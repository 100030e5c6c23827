// Stand-in: this file stands in for Google Play services Tasks (com.google.android.gms:play-services-tasks),
// which no registry here serves. Same package, names and signatures as the real public API; listeners run on
// the main looper unless an Executor is given.
package com.google.android.gms.tasks;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/** The Task that a TaskCompletionSource hands out (the real library's internal implementation). */
final class CompletableTask<TResult> extends Task<TResult> {
    private final Object lock = new Object();
    private boolean complete;
    private boolean canceled;
    private TResult result;
    private Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && !canceled && exception == null;
        }
    }

    @Override
    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    @Override
    public TResult getResult() {
        synchronized (lock) {
            checkComplete();
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }
    }

    @Override
    public <X extends Throwable> TResult getResult(@NonNull Class<X> exceptionType) throws X {
        synchronized (lock) {
            checkComplete();
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }
    }

    private void checkComplete() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (canceled) {
            throw new CancellationException("Task is already canceled.");
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @NonNull
    @Override
    public Task<TResult> addOnSuccessListener(@NonNull OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
    }

    @NonNull
    @Override
    public Task<TResult> addOnSuccessListener(@NonNull Executor executor, @NonNull final OnSuccessListener<? super TResult> listener) {
        whenComplete(executor, new Runnable() {
            @Override
            public void run() {
                if (isSuccessful()) {
                    listener.onSuccess(result);
                }
            }
        });
        return this;
    }

    @NonNull
    @Override
    public Task<TResult> addOnSuccessListener(@NonNull Activity activity, @NonNull OnSuccessListener<? super TResult> listener) {
        // The activity is ignored here, so the listener stays registered for the task's whole
        // life, whereas the library removes an activity-scoped listener when that activity stops.
        return addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
    }

    @NonNull
    @Override
    public Task<TResult> addOnFailureListener(@NonNull OnFailureListener listener) {
        return addOnFailureListener(TaskExecutors.MAIN_THREAD, listener);
    }

    @NonNull
    @Override
    public Task<TResult> addOnFailureListener(@NonNull Executor executor, @NonNull final OnFailureListener listener) {
        whenComplete(executor, new Runnable() {
            @Override
            public void run() {
                Exception e = getException();
                if (e != null && !isCanceled()) {
                    listener.onFailure(e);
                }
            }
        });
        return this;
    }

    @NonNull
    @Override
    public Task<TResult> addOnFailureListener(@NonNull Activity activity, @NonNull OnFailureListener listener) {
        // As with the success listener, the activity is ignored here, while the library drops this
        // listener once the activity stops.
        return addOnFailureListener(TaskExecutors.MAIN_THREAD, listener);
    }

    @NonNull
    @Override
    public Task<TResult> addOnCompleteListener(@NonNull OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
    }

    @NonNull
    @Override
    public Task<TResult> addOnCompleteListener(@NonNull Executor executor, @NonNull final OnCompleteListener<TResult> listener) {
        whenComplete(executor, new Runnable() {
            @Override
            public void run() {
                listener.onComplete(CompletableTask.this);
            }
        });
        return this;
    }

    @NonNull
    @Override
    public Task<TResult> addOnCompleteListener(@NonNull Activity activity, @NonNull OnCompleteListener<TResult> listener) {
        // The activity is ignored here too, unlike the library, where the listener is removed when
        // the activity stops.
        return addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
    }

    /** Runs the action through the executor once the task is complete (now if it already is). */
    private void whenComplete(final Executor executor, final Runnable action) {
        Runnable dispatch = new Runnable() {
            @Override
            public void run() {
                executor.execute(action);
            }
        };
        synchronized (lock) {
            if (!complete) {
                waiting.add(dispatch);
                return;
            }
        }
        dispatch.run();
    }

    boolean trySetResult(TResult value) {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            result = value;
        }
        flush();
        return true;
    }

    /**
     * A null exception is accepted here and leaves the task counted as successful with a null
     * result, whereas the library rejects a null exception with a NullPointerException.
     */
    boolean trySetException(Exception e) {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            exception = e;
        }
        flush();
        return true;
    }

    boolean trySetCanceled() {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            canceled = true;
        }
        flush();
        return true;
    }

    private void flush() {
        List<Runnable> toRun;
        synchronized (lock) {
            toRun = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable r : toRun) {
            r.run();
        }
    }
}
