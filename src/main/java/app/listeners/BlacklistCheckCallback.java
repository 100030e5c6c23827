/*
 * Reads a remote list of values. For every child whose value equals the current user id, it marks
 * the stored license period as expired and rewrites that child to the user id with a lock suffix.
 * Errors are printed and otherwise ignored, and a cancelled read does nothing.
 */
package app.listeners;

import app.norvilia.com.comptable.GERANT.gerant_main;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Handles the result of checking whether the current user is blacklisted.
 */
public class BlacklistCheckCallback implements ValueEventListener {

    public final gerant_main gerant;

    // --------------------------------------------------------------------------------------------
    // Constructor
    // --------------------------------------------------------------------------------------------

    public BlacklistCheckCallback(gerant_main gerant) {
        this.gerant = gerant;
    }

    // --------------------------------------------------------------------------------------------
    // Listener callbacks
    // --------------------------------------------------------------------------------------------

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        try {
            for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                dataSnapshot1.getValue();
                // A null child value or user id throws here, and the outer catch then ends the
                // scan of the remaining children.
                if (gerant.userId.equals(dataSnapshot1.getValue().toString())) {
                    gerant_main.appPrefs.edit().putString("periode_end", "licence_expire").apply();
                    try {
                        String key = dataSnapshot1.getKey();
                        // After this write the child no longer equals the bare user id, so a later
                        // check does not match it again.
                        gerant_main.database.child("Black_list/" + key).setValue(gerant.userId + "_lock");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
