// Stand-in: this file stands in for Firebase Authentication (com.google.firebase:firebase-auth), which no
// registry here serves. Same package, names and signatures as the real public API; accounts are kept in memory
// by LocalAccounts, SMS codes are not sent but kept (PhoneAuthProvider.getLastSentCode).
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The sign-in service: accounts (e-mail + salted password hash, or phone number) kept in memory for the
 * process, the signed-in account, and the SMS codes "sent" for phone verification.
 */
final class LocalAccounts {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    static final class Account extends FirebaseUser {
        final String uid;
        final String email;
        final String phoneNumber;
        final String salt;
        final String passwordHash;

        Account(String uid, String email, String phoneNumber, String salt, String passwordHash) {
            this.uid = uid;
            this.email = email;
            this.phoneNumber = phoneNumber;
            this.salt = salt;
            this.passwordHash = passwordHash;
        }

        @Override
        public String getUid() {
            return uid;
        }

        @Override
        public String getEmail() {
            return email;
        }

        @Override
        public String getPhoneNumber() {
            return phoneNumber;
        }

        @Override
        public String toString() {
            return "FirebaseUser{uid=" + uid + ", email=" + email + ", phone=" + phoneNumber + "}";
        }
    }

    /** A code sent by SMS for one verification id. */
    static final class Verification {
        final String phoneNumber;
        final String code;

        Verification(String phoneNumber, String code) {
            this.phoneNumber = phoneNumber;
            this.code = code;
        }
    }

    private static final Map<String, Account> byEmail = new HashMap<>();
    private static final Map<String, Account> byPhone = new HashMap<>();
    private static final Map<String, Verification> verifications = new HashMap<>();
    private static final Map<String, String> lastCodeByPhone = new HashMap<>();
    private static String lastCode;
    /**
     * The signed-in account lives only in this field, so it is lost when the process ends, whereas
     * the library keeps the signed-in user across app restarts.
     */
    private static Account current;

    private LocalAccounts() {
    }

    /** Stand-in only (FirebaseApp.clearInstancesForTest): no account, nobody signed in, no code. */
    static synchronized void resetStandIn() {
        byEmail.clear();
        byPhone.clear();
        verifications.clear();
        lastCodeByPhone.clear();
        lastCode = null;
        current = null;
    }

    static synchronized Account current() {
        return current;
    }

    static synchronized void signOut() {
        current = null;
    }

    static synchronized Account create(String email, String password) throws FirebaseAuthException {
        String key = checkEmail(email);
        if (password.length() < 6) {
            throw new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD",
                    "The given password is invalid. [ Password should be at least 6 characters ]",
                    "Password should be at least 6 characters");
        }
        if (byEmail.containsKey(key)) {
            throw new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account.");
        }
        String salt = randomId(16);
        Account account = new Account(randomId(28), email.trim(), null, salt, hash(salt, password));
        byEmail.put(key, account);
        current = account;
        return account;
    }

    static synchronized Account signIn(String email, String password) throws FirebaseAuthException {
        Account account = byEmail.get(checkEmail(email));
        if (account == null) {
            throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted.");
        }
        if (!account.passwordHash.equals(hash(account.salt, password))) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password.");
        }
        current = account;
        return account;
    }

    /** Keeps a new code for the number (the SMS is not sent) and returns its verification id. */
    static synchronized String sendCode(String phoneNumber) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(RANDOM.nextInt(10));
        }
        String verificationId = randomId(40);
        verifications.put(verificationId, new Verification(phoneNumber, code.toString()));
        lastCodeByPhone.put(phoneNumber, code.toString());
        lastCode = code.toString();
        return verificationId;
    }

    static synchronized String lastCode(String phoneNumber) {
        return phoneNumber == null ? lastCode : lastCodeByPhone.get(phoneNumber);
    }

    static synchronized Account signInWithPhone(PhoneAuthCredential credential) throws FirebaseAuthException {
        Verification v = credential.verificationId == null ? null : verifications.get(credential.verificationId);
        if (v == null) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_ID",
                    "The verification ID used to create the phone auth credential is invalid.");
        }
        if (!v.code.equals(credential.getSmsCode())) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid. Please resend the verification code sms and be sure to use the verification code provided by the user.");
        }
        verifications.remove(credential.verificationId);
        Account account = byPhone.get(v.phoneNumber);
        if (account == null) {
            account = new Account(randomId(28), null, v.phoneNumber, null, null);
            byPhone.put(v.phoneNumber, account);
        }
        current = account;
        return account;
    }

    private static String checkEmail(String email) throws FirebaseAuthException {
        String e = email.trim();
        if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        }
        return e.toLowerCase(java.util.Locale.ROOT);
    }

    static String randomId(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return sb.toString();
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
