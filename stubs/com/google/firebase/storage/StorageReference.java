// Stand-in: this file stands in for Cloud Storage for Firebase (com.google.firebase:firebase-storage), which no
// registry here serves. Same package, names and signatures as the real public API; objects are files under a
// local folder (system property firebase.storage.dir, else java.io.tmpdir/firebase-storage).
package com.google.firebase.storage;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** An object (or folder) path in the bucket. */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    @NonNull
    public StorageReference child(@NonNull String pathString) {
        if (pathString == null || pathString.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        List<String> parts = new ArrayList<>();
        for (String s : (path + "/" + pathString).split("/")) {
            if (s.equals("..") || s.equals(".")) {
                throw new IllegalArgumentException("Invalid path: " + pathString);
            }
            if (!s.isEmpty()) {
                parts.add(s);
            }
        }
        return new StorageReference(storage, String.join("/", parts));
    }

    /** The path from the bucket's root, with a leading "/". */
    @NonNull
    public String getPath() {
        return "/" + path;
    }

    @NonNull
    public String getName() {
        int i = path.lastIndexOf('/');
        return i < 0 ? path : path.substring(i + 1);
    }

    @Nullable
    public StorageReference getParent() {
        if (path.isEmpty()) {
            return null;
        }
        int i = path.lastIndexOf('/');
        return new StorageReference(storage, i < 0 ? "" : path.substring(0, i));
    }

    @NonNull
    public StorageReference getRoot() {
        return new StorageReference(storage, "");
    }

    @NonNull
    public FirebaseStorage getStorage() {
        return storage;
    }

    @NonNull
    public FileDownloadTask getFile(@NonNull Uri destinationUri) {
        String local = destinationUri.getPath();
        if (local == null) {
            throw new IllegalArgumentException("destinationUri must be a file Uri: " + destinationUri);
        }
        return new FileDownloadTask(this, new File(local));
    }

    @NonNull
    public FileDownloadTask getFile(@NonNull File destinationFile) {
        return new FileDownloadTask(this, destinationFile);
    }

    @NonNull
    public UploadTask putBytes(@NonNull byte[] bytes) {
        return new UploadTask(this, new ByteArrayInputStream(bytes));
    }

    @NonNull
    public UploadTask putStream(@NonNull InputStream stream) {
        return new UploadTask(this, stream);
    }

    @NonNull
    public UploadTask putFile(@NonNull Uri uri) {
        try {
            return new UploadTask(this, new FileInputStream(uri.getPath()));
        } catch (FileNotFoundException e) {
            final InputStream failing = new InputStream() {
                @Override
                public int read() throws java.io.IOException {
                    throw new java.io.IOException("cannot read " + uri, e);
                }
            };
            return new UploadTask(this, failing);
        }
    }

    /** A URL to read the object: here the file's own file:// Uri. */
    @NonNull
    public Task<Uri> getDownloadUrl() {
        // The task is already complete when it is returned, because the lookup is only a local
        // file check; the real class completes it later, after a request to the storage service.
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        File f = localFile();
        if (f.isFile()) {
            source.setResult(Uri.fromFile(f));
        } else {
            source.setException(StorageException.notFound());
        }
        return source.getTask();
    }

    @NonNull
    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        File f = localFile();
        if (f.isFile() && f.delete()) {
            source.setResult(null);
        } else {
            source.setException(StorageException.notFound());
        }
        return source.getTask();
    }

    File localFile() {
        return new File(storage.localRoot(), path);
    }

    @Override
    public String toString() {
        return "gs://comptable.appspot.com/" + path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && other.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
