// Stand-in: this file stands in for Firebase Realtime Database (com.google.firebase:firebase-database), which
// no registry here serves. Same package, names and signatures as the real public API; the data live in a tree
// in memory (LocalTree), seeded from stubs/firebase-seed.json.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {
    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
