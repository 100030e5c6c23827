// Stand-in: this file stands in for Cloud Storage for Firebase (com.google.firebase:firebase-storage), which no
// registry here serves. Same package, names and signatures as the real public API; objects are files under a
// local folder (system property firebase.storage.dir, else java.io.tmpdir/firebase-storage).
package com.google.firebase.storage;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

/** A failed storage operation, with its error code. */
public class StorageException extends FirebaseException {
    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;
    public static final int ERROR_BUCKET_NOT_FOUND = -13011;
    public static final int ERROR_PROJECT_NOT_FOUND = -13012;
    public static final int ERROR_QUOTA_EXCEEDED = -13013;
    public static final int ERROR_NOT_AUTHENTICATED = -13020;
    public static final int ERROR_NOT_AUTHORIZED = -13021;
    public static final int ERROR_RETRY_LIMIT_EXCEEDED = -13030;
    public static final int ERROR_INVALID_CHECKSUM = -13031;
    public static final int ERROR_CANCELED = -13040;

    private final int errorCode;
    private final int httpResultCode;

    StorageException(int errorCode, Throwable inner, int httpResultCode) {
        super(messageFor(errorCode), inner == null ? new Exception(messageFor(errorCode)) : inner);
        this.errorCode = errorCode;
        this.httpResultCode = httpResultCode;
    }

    private static String messageFor(int errorCode) {
        switch (errorCode) {
            case ERROR_OBJECT_NOT_FOUND:
                return "Object does not exist at location.";
            case ERROR_CANCELED:
                return "The operation was cancelled.";
            default:
                return "An unknown error occurred, please check the HTTP result code and inner exception for server response.";
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getHttpResultCode() {
        return httpResultCode;
    }

    @NonNull
    static StorageException notFound() {
        return new StorageException(ERROR_OBJECT_NOT_FOUND, null, 404);
    }

    @NonNull
    static StorageException unknown(Throwable inner) {
        return new StorageException(ERROR_UNKNOWN, inner, 0);
    }
}
