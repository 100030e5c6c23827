// Stand-in: this file stands in for Firebase Realtime Database (com.google.firebase:firebase-database), which
// no registry here serves. Same package, names and signatures as the real public API; the data live in a tree
// in memory (LocalTree), seeded from stubs/firebase-seed.json.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;

/** Entry point: the database of the default app. */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final FirebaseApp app;
    private boolean persistenceEnabled;

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    @NonNull
    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    @NonNull
    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<String>());
    }

    @NonNull
    public DatabaseReference getReference(@NonNull String path) {
        return getReference().child(path);
    }

    /** Disk persistence: the stand-in keeps everything in memory for the process either way. */
    public synchronized void setPersistenceEnabled(boolean isEnabled) {
        persistenceEnabled = isEnabled;
    }

    @NonNull
    public FirebaseApp getApp() {
        return app;
    }
}
