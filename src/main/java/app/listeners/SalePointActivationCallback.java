package app.listeners;

import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.multi_boutique;

import java.security.SecureRandom;
import java.util.Random;

import s7.a_2;
import s7.b_2;
import s7.e_2;
import s7.o_2;

/**
 * Handles the result of activating additional sale points with an activation code.
 */
public class SalePointActivationCallback implements o_2 {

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
    public void a(a_2 dataSnapshot) {
        for (a_2 dataSnapshot1 : dataSnapshot.a("point_de_vente").b()) {
            String key = dataSnapshot1.c();
            if (dataSnapshot1.d().toString().equals(targetName)
                    && !multiBoutique.enabled) {
                int max_num_pv = multiBoutique.database.countBoutiques() + Integer.parseInt(key);
                multiBoutique.database.updateLicence(max_num_pv + "");
                e_2 node = multiBoutique.requestExecutor
                        .d("point_de_vente/" + key);
                // Replaces the used code with a new random one
                Random i = new SecureRandom();
                final String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
                chars.charAt(i.nextInt(chars.length()));
                final StringBuilder sb = new StringBuilder("5");
                for (int j = 0; j < 5; j++) {
                    sb.append(chars.charAt(i.nextInt(chars.length())));
                }
                node.f(sb.toString());
                Toast.makeText(multiBoutique.getApplicationContext(),
                        key + " nouveau point de vente activé avec succès",
                        Toast.LENGTH_LONG).show();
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
    public void b(b_2 databaseError) {
    }
}
