/*
 * Processes a remote update-info snapshot in three steps. First it offers an app update when the
 * remote version number is newer than the installed one and has not been declined. Then it counts
 * this install once in a remote per-version download counter. Finally it keeps a remote
 * per-version expired-license counter in step with the local license state. Local preference flags
 * record what has already been counted, so each counter moves at most once per state change.
 * Failures are printed and skipped, and a cancelled read does nothing.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.gerant_main;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Handles the result of checking for application updates and license status.
 */
public class UpdateCheckCallback implements ValueEventListener {

    public final gerant_main gerant;

    // --------------------------------------------------------------------------------------------
    // Constructor
    // --------------------------------------------------------------------------------------------

    public UpdateCheckCallback(gerant_main gerant) {
        this.gerant = gerant;
    }

    // --------------------------------------------------------------------------------------------
    // Listener callbacks
    // --------------------------------------------------------------------------------------------

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        String versionNote;
        // If parsing fails, the timestamp keeps its previous value and the note becomes empty.
        try {
            // Parse remote version number
            gerant.timestamp = Long.parseLong(
                    String.valueOf(dataSnapshot.child("version").getValue()));

            // Get the update description
            versionNote = String.valueOf(dataSnapshot.child("fonction").getValue());
        } catch (Exception e) {
            e.printStackTrace();
            versionNote = "";
        }

        try {
            // Prompt user to update if a newer version is available
            String lastSeenVersion = gerant_main.appPrefs.getString("maj_version", "");
            // A stored value of 1 under this per-version key means this install was already
            // counted. The default of 0 means it was not.
            String dateNow = gerant_main.appPrefs.getString("user_" + gerant_main.versionCode, "0");
            // The prompt shows only when the remote version differs from the last declined one and
            // exceeds the installed code. For example, remote 42 with installed 40 and nothing
            // declined shows it.
            if (!lastSeenVersion.equals(gerant.timestamp + "") && gerant.timestamp > gerant_main.versionCode) {
                new AlertDialog.Builder(gerant)
                        .setMessage(
                                "Nouvelle mise à jour disponible. Souhaitez vous appliquer la mise à jour ?\n"
                                        + versionNote)
                        .setNegativeButton("non", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining records this version, so the prompt stays hidden until
                                // a newer version is published.
                                gerant_main.appPrefs.edit().putString("maj_version", gerant.timestamp + "").apply();
                            }
                        })
                        .setPositiveButton("oui", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse("market://details?id=" + gerant.getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    gerant.startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(gerant.getApplication(),
                                            "Impossible de trouver playstore  ",
                                            Toast.LENGTH_LONG).show();
                                }
                                // This stores the button's which value, -1 for the positive
                                // button. That never equals a version, so accepting does not
                                // suppress later prompts.
                                gerant_main.appPrefs.edit().putString("maj_version", which + "").apply();
                            }
                        }).show();
            }

            // Count this install once in the remote download counter
            if (!dateNow.equals("1")) {
                long dowload = 0;
                try {
                    // A missing or non-numeric remote count is read as 0, so the first counted
                    // install writes 1.
                    dowload = Long.parseLong(
                            String.valueOf(dataSnapshot.child("user_" + gerant_main.versionCode + "/dowload").getValue()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dowload = dowload + 1;
                // The new count is written remotely and the local flag is set to 1, so later
                // checks skip this block.
                gerant_main.database.child("MAJ/user_" + gerant_main.versionCode + "/dowload").setValue(dowload);
                gerant_main.appPrefs.edit().putString("user_" + gerant_main.versionCode, "1").apply();
            }

            // Increment or decrement the expiration counter depending on license status
            if (gerant_main.periodEnd.equals("licence_expire")) {
                // For an expired license the install is counted once. If the flag is already 1 the
                // method returns; otherwise the remote count rises by one and the flag is set.
                String ex = gerant_main.appPrefs.getString("expire_user_" + gerant_main.versionCode, "");
                if (ex.equals("1")) {
                    return;
                }
                long expire = 0;
                try {
                    expire = Long.parseLong(
                            String.valueOf(dataSnapshot.child("user_" + gerant_main.versionCode + "/expire").getValue()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                expire = expire + 1;
                gerant_main.database.child("MAJ/user_" + gerant_main.versionCode + "/expire").setValue(expire);
                gerant_main.appPrefs.edit().putString("expire_user_" + gerant_main.versionCode, "1").apply();
            } else {
                // For a valid license, only an install previously counted as expired is uncounted.
                // The flag must be 1; then the remote count drops by one, for example from 5 to 4,
                // and the flag is cleared.
                String ex = gerant_main.appPrefs.getString("expire_user_" + gerant_main.versionCode, "");
                if (!ex.equals("1")) {
                    return;
                }
                long expire = 0;
                try {
                    expire = Long.parseLong(
                            String.valueOf(dataSnapshot.child("user_" + gerant_main.versionCode + "/expire").getValue()));
                } catch (Exception e) {
                    // As above, an unreadable remote count is read as 0 before the change.
                    e.printStackTrace();
                }

                expire = expire - 1;
                gerant_main.database.child("MAJ/user_" + gerant_main.versionCode + "/expire").setValue(expire);
                gerant_main.appPrefs.edit().putString("expire_user_" + gerant_main.versionCode, "").apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
