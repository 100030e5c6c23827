package app.listeners;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.gerant_main;

import s7.a_2;
import s7.b_2;
import s7.o_2;

/**
 * Handles the result of checking for application updates and license status.
 */
public class UpdateCheckCallback implements o_2 {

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
    public void a(a_2 dataSnapshot) {
        String versionNote;
        try {
            // Parse remote version number
            gerant.timestamp = Long.parseLong(
                    String.valueOf(dataSnapshot.a("version").d()));

            // Get the update description
            versionNote = String.valueOf(dataSnapshot.a("fonction").d());
        } catch (Exception e) {
            e.printStackTrace();
            versionNote = "";
        }

        try {
            // Prompt user to update if a newer version is available
            String lastSeenVersion = gerant_main.appPrefs.getString("maj_version", "");
            String dateNow = gerant_main.appPrefs.getString("user_" + gerant_main.versionCode, "0");
            if (!lastSeenVersion.equals(gerant.timestamp + "") && gerant.timestamp > gerant_main.versionCode) {
                new AlertDialog.Builder(gerant)
                        .setMessage(
                                "Nouvelle mise à jour disponible. Souhaitez vous appliquer la mise à jour ?\n"
                                        + versionNote)
                        .setNegativeButton("non", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
                                gerant_main.appPrefs.edit().putString("maj_version", which + "").apply();
                            }
                        }).show();
            }

            // Count this install once in the remote download counter
            if (!dateNow.equals("1")) {
                long dowload = 0;
                try {
                    dowload = Long.parseLong(
                            String.valueOf(dataSnapshot.a("user_" + gerant_main.versionCode + "/dowload").d()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dowload = dowload + 1;
                gerant_main.database.d("MAJ/user_" + gerant_main.versionCode + "/dowload").f(dowload);
                gerant_main.appPrefs.edit().putString("user_" + gerant_main.versionCode, "1").apply();
            }

            // Increment or decrement the expiration counter depending on license status
            if (gerant_main.periodEnd.equals("licence_expire")) {
                String ex = gerant_main.appPrefs.getString("expire_user_" + gerant_main.versionCode, "");
                if (ex.equals("1")) {
                    return;
                }
                long expire = 0;
                try {
                    expire = Long.parseLong(
                            String.valueOf(dataSnapshot.a("user_" + gerant_main.versionCode + "/expire").d()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                expire = expire + 1;
                gerant_main.database.d("MAJ/user_" + gerant_main.versionCode + "/expire").f(expire);
                gerant_main.appPrefs.edit().putString("expire_user_" + gerant_main.versionCode, "1").apply();
            } else {
                String ex = gerant_main.appPrefs.getString("expire_user_" + gerant_main.versionCode, "");
                if (!ex.equals("1")) {
                    return;
                }
                long expire = 0;
                try {
                    expire = Long.parseLong(
                            String.valueOf(dataSnapshot.a("user_" + gerant_main.versionCode + "/expire").d()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                expire = expire - 1;
                gerant_main.database.d("MAJ/user_" + gerant_main.versionCode + "/expire").f(expire);
                gerant_main.appPrefs.edit().putString("expire_user_" + gerant_main.versionCode, "").apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void b(b_2 databaseError) {
    }
}
