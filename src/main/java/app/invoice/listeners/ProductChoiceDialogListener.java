/*
 * Opens a product list chosen by the stored "prix_mode" preference when a dialog button is
 * pressed. The negotiable-price setting leads to one product screen, and the fixed non-negotiable
 * setting leads to another.
 */
package app.invoice.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.stock.ajout_produits.produits;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.ventes;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.ajout_produits.sm_produits;
import app.norvilia.com.comptable.R;

public class ProductChoiceDialogListener implements DialogInterface.OnClickListener {

    public final ventes salesActivity;

    public ProductChoiceDialogListener(ventes salesActivity) {
        this.salesActivity = salesActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        SharedPreferences sharedPref_prix_mode = PreferenceManager
                .getDefaultSharedPreferences(salesActivity.getApplicationContext());
        // Compared against string resources, so the stored value must equal the text of one of
        // them; "none" or any other value starts nothing.
        String prix_mode = sharedPref_prix_mode.getString("prix_mode", "none");

        if (prix_mode.equals(salesActivity.getString(R.string.prixdeventenegociable))) {
            Intent startVenteActivity = new Intent(salesActivity.getApplicationContext(), produits.class);
            salesActivity.startActivity(startVenteActivity);
        }

        // The checks are independent, and the pressed button's index is ignored.
        if (prix_mode.equals(salesActivity.getString(R.string.fixes_non_n_gociable))) {
            Intent startVenteActivity2 = new Intent(salesActivity.getApplicationContext(), sm_produits.class);
            salesActivity.startActivity(startVenteActivity2);
        }
    }
}
