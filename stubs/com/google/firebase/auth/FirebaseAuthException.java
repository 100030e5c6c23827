// Stand-in: this file stands in for Firebase Authentication (com.google.firebase:firebase-auth), which no
// registry here serves. Same package, names and signatures as the real public API; accounts are kept in memory
// by LocalAccounts, SMS codes are not sent but kept (PhoneAuthProvider.getLastSentCode).
package com.google.firebase.auth;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

/** An authentication failure with its error code (ERROR_WRONG_PASSWORD, ERROR_USER_NOT_FOUND ...). */
public class FirebaseAuthException extends FirebaseException {
    private final String errorCode;

    public FirebaseAuthException(@NonNull String code, @NonNull String message) {
        super(message);
        this.errorCode = code;
    }

    @NonNull
    public String getErrorCode() {
        return errorCode;
    }
}
