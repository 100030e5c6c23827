// Stand-in: this file stands in for Firebase Authentication (com.google.firebase:firebase-auth), which no
// registry here serves. Same package, names and signatures as the real public API; accounts are kept in memory
// by LocalAccounts, SMS codes are not sent but kept (PhoneAuthProvider.getLastSentCode).
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;

/**
 * Phone-number sign-in. Here no SMS leaves the machine: verifyPhoneNumber keeps a 6-digit code for the
 * number and calls onCodeSent(verificationId, token) on the main looper; the user (or a test, through
 * {@link #getLastSentCode(String)}) types that code, and getCredential + FirebaseAuth.signInWithCredential
 * sign in with it.
 */
public class PhoneAuthProvider {
    public static final String PROVIDER_ID = "phone";
    public static final String PHONE_SIGN_IN_METHOD = "phone";

    private final FirebaseAuth auth;

    private PhoneAuthProvider(FirebaseAuth auth) {
        this.auth = auth;
    }

    @NonNull
    public static PhoneAuthProvider getInstance() {
        return new PhoneAuthProvider(FirebaseAuth.getInstance());
    }

    @NonNull
    public static PhoneAuthProvider getInstance(@NonNull FirebaseAuth auth) {
        return new PhoneAuthProvider(auth);
    }

    public static void verifyPhoneNumber(@NonNull final PhoneAuthOptions options) {
        final OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        final String number = options.phoneNumber.replaceAll("[\\s-]", "");
        Handler main = new Handler(Looper.getMainLooper());
        if (!number.matches("\\+[1-9][0-9]{6,14}")) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
                            "The format of the phone number provided is incorrect. Please enter the phone number in a format that can be parsed into E.164 format. E.164 phone numbers are written in the format [+][country code][subscriber number including area code]."));
                }
            });
            return;
        }
        final String verificationId = LocalAccounts.sendCode(number);
        main.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    /** The older form of {@link #verifyPhoneNumber(PhoneAuthOptions)}. */
    @Deprecated
    public void verifyPhoneNumber(@NonNull String phoneNumber, long timeout, @NonNull TimeUnit unit,
                                  @NonNull Activity activity, @NonNull OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(PhoneAuthOptions.newBuilder(auth).setPhoneNumber(phoneNumber).setTimeout(timeout, unit)
                .setActivity(activity).setCallbacks(callbacks).build());
    }

    @NonNull
    public static PhoneAuthCredential getCredential(@NonNull String verificationId, @NonNull String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * Stand-in only, for tests: the last code "sent" by SMS to this number (E.164, e.g. "+22990000000"), or to
     * any number when phoneNumber is null; null when none was sent.
     */
    @Nullable
    public static String getLastSentCode(@Nullable String phoneNumber) {
        return LocalAccounts.lastCode(phoneNumber == null ? null : phoneNumber.replaceAll("[\\s-]", ""));
    }

    /** Token that onCodeSent gives, to send the code again. */
    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    /** What verifyPhoneNumber reports. */
    public abstract static class OnVerificationStateChangedCallbacks {
        public OnVerificationStateChangedCallbacks() {
        }

        public abstract void onVerificationCompleted(@NonNull PhoneAuthCredential credential);

        public abstract void onVerificationFailed(@NonNull FirebaseException e);

        public void onCodeSent(@NonNull String verificationId, @NonNull ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(@NonNull String verificationId) {
        }
    }
}
