// Stand-in: this file stands in for Cloud Storage for Firebase (com.google.firebase:firebase-storage), which no
// registry here serves. Same package, names and signatures as the real public API; objects are files under a
// local folder (system property firebase.storage.dir, else java.io.tmpdir/firebase-storage).
package com.google.firebase.storage;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.concurrent.Executor;

/** An upload or a download; its listeners get the task's snapshot. */
public abstract class StorageTask<ResultT extends StorageTask.ProvideError> extends Task<ResultT> {

    /** A snapshot that tells the failure, if any. */
    public interface ProvideError {
        Exception getError();
    }

    /** What a snapshot of any storage task holds. */
    public class SnapshotBase implements ProvideError {
        private final Exception error;

        public SnapshotBase(Exception error) {
            this.error = error;
        }

        @NonNull
        public StorageTask<ResultT> getTask() {
            return StorageTask.this;
        }

        @NonNull
        public StorageReference getStorage() {
            return getStorageReference();
        }

        @Override
        public Exception getError() {
            return error;
        }
    }

    private final TaskCompletionSource<ResultT> source = new TaskCompletionSource<>();
    private final Task<ResultT> inner = source.getTask();

    protected StorageTask() {
    }

    abstract StorageReference getStorageReference();

    void succeed(ResultT snapshot) {
        source.setResult(snapshot);
    }

    void fail(Exception e) {
        source.setException(e);
    }

    @Override
    public boolean isComplete() {
        return inner.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return inner.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        // The source is private and set only by succeed or fail, so this is never true in this
        // stub, unlike Firebase, where cancel() ends the task as canceled.
        return inner.isCanceled();
    }

    @Override
    public ResultT getResult() {
        return inner.getResult();
    }

    @Override
    public <X extends Throwable> ResultT getResult(@NonNull Class<X> exceptionType) throws X {
        return inner.getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return inner.getException();
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnSuccessListener(@NonNull OnSuccessListener<? super ResultT> listener) {
        inner.addOnSuccessListener(listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnSuccessListener(@NonNull Executor executor, @NonNull OnSuccessListener<? super ResultT> listener) {
        inner.addOnSuccessListener(executor, listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnSuccessListener(@NonNull Activity activity, @NonNull OnSuccessListener<? super ResultT> listener) {
        inner.addOnSuccessListener(activity, listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnFailureListener(@NonNull OnFailureListener listener) {
        inner.addOnFailureListener(listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnFailureListener(@NonNull Executor executor, @NonNull OnFailureListener listener) {
        inner.addOnFailureListener(executor, listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnFailureListener(@NonNull Activity activity, @NonNull OnFailureListener listener) {
        inner.addOnFailureListener(activity, listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnCompleteListener(@NonNull OnCompleteListener<ResultT> listener) {
        return addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnCompleteListener(@NonNull Executor executor, @NonNull final OnCompleteListener<ResultT> listener) {
        inner.addOnCompleteListener(executor, new OnCompleteListener<ResultT>() {
            @Override
            public void onComplete(@NonNull Task<ResultT> task) {
                listener.onComplete(StorageTask.this);
            }
        });
        return this;
    }

    @NonNull
    @Override
    public StorageTask<ResultT> addOnCompleteListener(@NonNull Activity activity, @NonNull OnCompleteListener<ResultT> listener) {
        // This stub ignores the activity, so the listener stays registered and runs on the main
        // thread even after the activity stops, unlike Firebase, which removes an activity-scoped
        // listener in Activity.onStop().
        return addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
    }
}
