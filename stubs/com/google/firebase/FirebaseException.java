// Stand-in: this file stands in for Firebase (com.google.firebase:firebase-common), which no registry here
// serves. Same package, name and signature as the real public API.
package com.google.firebase;

import androidx.annotation.NonNull;

/** Base class of the exceptions Firebase reports. */
public class FirebaseException extends Exception {
    public FirebaseException(@NonNull String message) {
        super(message);
    }

    public FirebaseException(@NonNull String message, @NonNull Throwable cause) {
        super(message, cause);
    }
}
