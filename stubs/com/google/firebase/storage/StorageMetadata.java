// Stand-in: this file stands in for Cloud Storage for Firebase (com.google.firebase:firebase-storage), which no
// registry here serves. Same package, names and signatures as the real public API; objects are files under a
// local folder (system property firebase.storage.dir, else java.io.tmpdir/firebase-storage).
package com.google.firebase.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** What is known of a stored object. */
public class StorageMetadata {
    private final StorageReference reference;
    private final long size;

    StorageMetadata(StorageReference reference, long size) {
        this.reference = reference;
        this.size = size;
    }

    @Nullable
    public String getName() {
        return reference.getName();
    }

    @NonNull
    public String getPath() {
        return reference.getPath();
    }

    public long getSizeBytes() {
        return size;
    }

    @Nullable
    public StorageReference getReference() {
        return reference;
    }
}
