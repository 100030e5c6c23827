// Stand-in: this file stands in for Cloud Storage for Firebase (com.google.firebase:firebase-storage), which no
// registry here serves. Same package, names and signatures as the real public API; objects are files under a
// local folder (system property firebase.storage.dir, else java.io.tmpdir/firebase-storage).
package com.google.firebase.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Stores bytes, a stream or a local file as an object (StorageReference.putBytes / putStream / putFile). */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private final StorageReference reference;

    /** The progress (here: the end) of an upload. */
    public class TaskSnapshot extends StorageTask<UploadTask.TaskSnapshot>.SnapshotBase {
        private final long bytes;
        private final StorageMetadata metadata;

        TaskSnapshot(Exception error, long bytes, StorageMetadata metadata) {
            super(error);
            this.bytes = bytes;
            this.metadata = metadata;
        }

        public long getTotalByteCount() {
            return bytes;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        @Nullable
        public StorageMetadata getMetadata() {
            return metadata;
        }
    }

    UploadTask(StorageReference reference, InputStream data) {
        this.reference = reference;
        File target = reference.localFile();
        try {
            target.getParentFile().mkdirs();
            File part = new File(target.getPath() + ".part");
            long n = 0;
            try (InputStream in = data; OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                for (int r; (r = in.read(buf)) > 0; ) {
                    out.write(buf, 0, r);
                    n += r;
                }
            }
            if (target.exists() && !target.delete() || !part.renameTo(target)) {
                throw new IOException("cannot store " + target);
            }
            succeed(new TaskSnapshot(null, n, new StorageMetadata(reference, n)));
        } catch (IOException e) {
            fail(StorageException.unknown(e));
        }
    }

    @NonNull
    @Override
    StorageReference getStorageReference() {
        return reference;
    }
}
