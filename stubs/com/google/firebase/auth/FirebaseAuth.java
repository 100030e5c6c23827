// Stand-in: this file stands in for Firebase Authentication (com.google.firebase:firebase-auth), which no
// registry here serves. Same package, names and signatures as the real public API; accounts are kept in memory
// by LocalAccounts, SMS codes are not sent but kept (PhoneAuthProvider.getLastSentCode).
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

/** Entry point of the sign-in service for the default app. */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final FirebaseApp app;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    @NonNull
    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    @NonNull
    public static FirebaseAuth getInstance(@NonNull FirebaseApp app) {
        // The app argument is ignored and the default app's instance is returned, where the
        // library gives the instance bound to the app passed in.
        return getInstance();
    }

    @NonNull
    public FirebaseApp getApp() {
        return app;
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        return LocalAccounts.current();
    }

    public void signOut() {
        LocalAccounts.signOut();
    }

    @NonNull
    public Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        checkNotEmpty(email);
        checkNotEmpty(password);
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        try {
            source.setResult(result(LocalAccounts.create(email, password)));
        } catch (FirebaseAuthException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    @NonNull
    public Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        checkNotEmpty(email);
        checkNotEmpty(password);
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        try {
            source.setResult(result(LocalAccounts.signIn(email, password)));
        } catch (FirebaseAuthException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    @NonNull
    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        if (credential == null) {
            throw new NullPointerException("null reference");
        }
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        // Only phone credentials are accepted here and any other kind fails with an
        // invalid-credential error, while the library also signs in with e-mail and provider
        // credentials.
        if (!(credential instanceof PhoneAuthCredential)) {
            source.setException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired."));
            return source.getTask();
        }
        try {
            source.setResult(result(LocalAccounts.signInWithPhone((PhoneAuthCredential) credential)));
        } catch (FirebaseAuthException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    private static void checkNotEmpty(String s) {
        if (s == null || s.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }

    private static AuthResult result(final FirebaseUser user) {
        return new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        };
    }
}
