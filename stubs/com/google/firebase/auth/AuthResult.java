// Stand-in: this file stands in for Firebase Authentication (com.google.firebase:firebase-auth), which no
// registry here serves. Same package, names and signatures as the real public API; accounts are kept in memory
// by LocalAccounts, SMS codes are not sent but kept (PhoneAuthProvider.getLastSentCode).
package com.google.firebase.auth;

import androidx.annotation.Nullable;

/** The result of a sign-in or an account creation. */
public interface AuthResult {
    @Nullable
    FirebaseUser getUser();
}
