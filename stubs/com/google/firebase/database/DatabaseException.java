// Stand-in: this file stands in for Firebase Realtime Database (com.google.firebase:firebase-database), which
// no registry here serves. Same package, names and signatures as the real public API; the data live in a tree
// in memory (LocalTree), seeded from stubs/firebase-seed.json.
package com.google.firebase.database;

/** Thrown on an invalid path, a value that cannot be stored or read as the class asked for. */
public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
