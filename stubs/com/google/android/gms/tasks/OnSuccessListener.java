// Stand-in: this file stands in for Google Play services Tasks (com.google.android.gms:play-services-tasks),
// which no registry here serves. Same package, names and signatures as the real public API; listeners run on
// the main looper unless an Executor is given.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
