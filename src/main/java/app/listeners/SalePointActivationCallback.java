/*
 * Scans the activation-code entries of a remote snapshot for one whose value equals the target
 * string. A match raises the stored sale-point limit by the integer in the entry's key, replaces
 * the used code remotely with a fresh random one, shows a success toast and opens the activation
 * dialog. Once the enabled flag is set, later entries are skipped silently.
 */
package app.listeners;

import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.multi_boutique;

import java.security.SecureRandom;
import java.util.Random;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

/**
 * Handles the result of activating additional sale points with an activation code.
 */
public class SalePointActivationCallback implements ValueEventListener {

    public final multi_boutique multiBoutique;
    public final String targetName;

    // --------------------------------------------------------------------------------------------
    // Constructor
    // --------------------------------------------------------------------------------------------

    public SalePointActivationCallback(multi_boutique multiBoutique, String targetName) {
        this.multiBoutique = multiBoutique;
        this.targetName = targetName;
    }

    // --------------------------------------------------------------------------------------------
    // Listener callbacks
    // --------------------------------------------------------------------------------------------

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        for (DataSnapshot dataSnapshot1 : dataSnapshot.child("point_de_vente").getChildren()) {
            String key = dataSnapshot1.getKey();
            // Each key must parse as an integer. Before a match, every non-matching child shows
            // its own toast, so three entries with no match show "incorrect" three times.
            if (dataSnapshot1.getValue().toString().equals(targetName)
                    && !multiBoutique.enabled) {
                // Example: with 2 shops stored and a key of 3, the new limit is 5.
                int max_num_pv = multiBoutique.database.countBoutiques() + Integer.parseInt(key);
                multiBoutique.database.updateLicence(max_num_pv + "");
                DatabaseReference node = multiBoutique.requestExecutor
                        .child("point_de_vente/" + key);
                // Replaces the used code with a new random one
                Random i = new SecureRandom();
                final String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
                chars.charAt(i.nextInt(chars.length()));
                // The new code is a 5 followed by five random lowercase letters or digits, six
                // characters in all.
                final StringBuilder sb = new StringBuilder("5");
                for (int j = 0; j < 5; j++) {
                    sb.append(chars.charAt(i.nextInt(chars.length())));
                }
                node.setValue(sb.toString());
                Toast.makeText(multiBoutique.getApplicationContext(),
                        key + " nouveau point de vente activé avec succès",
                        Toast.LENGTH_LONG).show();
                // Setting enabled stops later children from matching or showing the incorrect
                // toast.
                multiBoutique.enabled = true;
                multiBoutique.licenceLimit = max_num_pv;
                multiBoutique.showActivationDialog();
            } else if (!multiBoutique.enabled) {
                Toast.makeText(multiBoutique.getApplicationContext(), "incorrect",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
