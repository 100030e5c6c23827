// Stand-in: this file stands in for Firebase Realtime Database (com.google.firebase:firebase-database), which
// no registry here serves. Same package, names and signatures as the real public API; the data live in a tree
// in memory (LocalTree), seeded from stubs/firebase-seed.json.
package com.google.firebase.database;

import androidx.annotation.NonNull;

/** Why an operation or a listener was refused. */
public class DatabaseError {
    /**
     * Only three codes get their own message in this stub; every other code, including defined
     * ones such as DATA_STALE or NETWORK_ERROR, gets the generic text, whereas the Firebase client
     * keeps a message for each defined code.
     */
    public static final int DATA_STALE = -1;
    public static final int OPERATION_FAILED = -2;
    public static final int PERMISSION_DENIED = -3;
    public static final int DISCONNECTED = -4;
    public static final int EXPIRED_TOKEN = -6;
    public static final int INVALID_TOKEN = -7;
    public static final int MAX_RETRIES = -8;
    public static final int OVERRIDDEN_BY_SET = -9;
    public static final int UNAVAILABLE = -10;
    public static final int USER_CODE_EXCEPTION = -11;
    public static final int NETWORK_ERROR = -24;
    public static final int WRITE_CANCELED = -25;
    public static final int UNKNOWN_ERROR = -999;

    private final int code;
    private final String message;
    private final String details;

    private DatabaseError(int code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details == null ? "" : details;
    }

    @NonNull
    public static DatabaseError fromException(@NonNull Throwable e) {
        return new DatabaseError(USER_CODE_EXCEPTION, "User code called from the Firebase Database runloop threw an exception:\n" + e, null);
    }

    @NonNull
    public static DatabaseError fromCode(int code) {
        String message;
        switch (code) {
            case PERMISSION_DENIED:
                message = "Client doesn't have permission to access the desired data.";
                break;
            case DISCONNECTED:
                message = "The operation had to be aborted due to a network disconnect.";
                break;
            case WRITE_CANCELED:
                message = "The write was canceled by the user.";
                break;
            default:
                message = "An unknown error occurred";
        }
        return new DatabaseError(code, message, null);
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @NonNull
    public String getDetails() {
        return details;
    }

    @NonNull
    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
