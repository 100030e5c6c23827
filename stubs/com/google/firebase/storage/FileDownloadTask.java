// Stand-in: this file stands in for Cloud Storage for Firebase (com.google.firebase:firebase-storage), which no
// registry here serves. Same package, names and signatures as the real public API; objects are files under a
// local folder (system property firebase.storage.dir, else java.io.tmpdir/firebase-storage).
package com.google.firebase.storage;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies a stored object into a local file (StorageReference.getFile). */
public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    private final StorageReference reference;

    /** The progress (here: the end) of a download. */
    public class TaskSnapshot extends StorageTask<FileDownloadTask.TaskSnapshot>.SnapshotBase {
        private final long bytes;

        TaskSnapshot(Exception error, long bytes) {
            super(error);
            this.bytes = bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }

        public long getBytesTransferred() {
            return bytes;
        }
    }

    FileDownloadTask(StorageReference reference, File destination) {
        this.reference = reference;
        File source = reference.localFile();
        if (!source.isFile()) {
            fail(StorageException.notFound());
            return;
        }
        try {
            File parent = destination.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            long n = 0;
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
                byte[] buf = new byte[8192];
                for (int r; (r = in.read(buf)) > 0; ) {
                    out.write(buf, 0, r);
                    n += r;
                }
            }
            succeed(new TaskSnapshot(null, n));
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
