// Stand-in: this file stands in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which no
// registry here serves. Same package, names and signatures as the real public API: no message reaches this
// machine; the registration token is made here, once per process (a new one after deleteToken).
package com.google.firebase.messaging;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;

public class FirebaseMessaging {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static FirebaseMessaging instance;

    private String token;

    private FirebaseMessaging() {
    }

    @NonNull
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** This install's registration token. */
    @NonNull
    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        synchronized (this) {
            if (token == null) {
                token = random(11) + ":APA91b" + random(134);
            }
            source.setResult(token);
        }
        return source.getTask();
    }

    @NonNull
    public Task<Void> deleteToken() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        synchronized (this) {
            token = null;
        }
        source.setResult(null);
        return source.getTask();
    }

    private static String random(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** Stand-in only (FirebaseApp.clearInstancesForTest): the next getToken makes a new token. */
    static synchronized void resetStandIn() {
        instance = null;
    }
}
