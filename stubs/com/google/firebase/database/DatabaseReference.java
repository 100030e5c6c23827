// Stand-in: this file stands in for Firebase Realtime Database (com.google.firebase:firebase-database), which
// no registry here serves. Same package, names and signatures as the real public API; the data live in a tree
// in memory (LocalTree), seeded from stubs/firebase-seed.json.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** A location in the database: read it (as a Query) and write it. */
public class DatabaseReference extends Query {
    /**
     * A fixed database URL, used only to build toString and so equals and hashCode; the Firebase
     * client takes the URL from the app's configuration.
     */
    static final String URL = "https://comptable-default-rtdb.firebaseio.com";

    DatabaseReference(List<String> path) {
        super(path);
    }

    @NonNull
    public DatabaseReference child(@NonNull String pathString) {
        if (pathString == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        TreeValues.validatePath(pathString, path.isEmpty());
        List<String> p = new ArrayList<>(path);
        p.addAll(TreeValues.segments(pathString));
        return new DatabaseReference(p);
    }

    /** A child with a new unique, time-ordered key. */
    @NonNull
    public DatabaseReference push() {
        return child(PushIds.next());
    }

    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        LocalTree.get().write(path, TreeValues.toTree(value));
        return done();
    }

    @NonNull
    public Task<Void> removeValue() {
        return setValue(null);
    }

    @NonNull
    public Task<Void> updateChildren(@NonNull Map<String, Object> update) {
        LocalTree.get().update(path, update);
        return done();
    }

    /**
     * Tasks from setValue, removeValue and updateChildren come back already successful, because
     * the write is applied in memory before they return; the Firebase client completes them only
     * once the server acknowledges the write.
     */
    private static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    @Nullable
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    @Nullable
    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(path.subList(0, path.size() - 1));
    }

    @NonNull
    public DatabaseReference getRoot() {
        return new DatabaseReference(new ArrayList<String>());
    }

    @NonNull
    public FirebaseDatabase getDatabase() {
        return FirebaseDatabase.getInstance();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(URL);
        for (String s : path) {
            sb.append('/').append(s);
        }
        return path.isEmpty() ? sb.append('/').toString() : sb.toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /** The client's push-id generator: 8 characters of time, 12 random ones (incremented within a millisecond). */
    private static final class PushIds {
        private static final String CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
        private static final Random RANDOM = new SecureRandom();
        private static long lastTime;
        private static final int[] lastRandom = new int[12];

        static synchronized String next() {
            long now = System.currentTimeMillis();
            boolean duplicateTime = now == lastTime;
            lastTime = now;
            char[] time = new char[8];
            for (int i = 7; i >= 0; i--) {
                time[i] = CHARS.charAt((int) (now % 64));
                now = now / 64;
            }
            StringBuilder id = new StringBuilder(new String(time));
            if (!duplicateTime) {
                for (int i = 0; i < 12; i++) {
                    lastRandom[i] = RANDOM.nextInt(64);
                }
            } else {
                int i = 11;
                for (; i >= 0 && lastRandom[i] == 63; i--) {
                    lastRandom[i] = 0;
                }
                if (i >= 0) {
                    lastRandom[i]++;
                }
            }
            for (int i = 0; i < 12; i++) {
                id.append(CHARS.charAt(lastRandom[i]));
            }
            return id.toString();
        }
    }
}
