/*
 * Opens a product screen from a dialog click, chosen by the "prix_mode" value in the default
 * shared preferences. The negotiable-price value opens produits and the fixed-price value opens
 * sm_produits. Any other value, including the "none" default, opens nothing.
 */
package app.invoice.pdf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.stock.ajout_produits.produits;
import app.norvilia.com.comptable.GERANT.BOUTIQUE.vente.facture.facture;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.ajout_produits.sm_produits;
import app.norvilia.com.comptable.R;

public class ProductChooserListener implements DialogInterface.OnClickListener{

    public final facture facture;
    
    public ProductChooserListener(facture facture) {
        this.facture = facture;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent backToList;
        String prix_text;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(facture.getApplicationContext());
        prix_text = prefs.getString("prix_mode", "none");

        // The stored value is compared with the resource text for the current locale, so it must
        // match that text exactly.
        if (prix_text.equals(facture.getString(R.string.prixdeventenegociable))){

            backToList = new Intent(facture.getApplicationContext(), produits.class);
            facture.startActivity(backToList);

        }

        // This is a separate check rather than an else branch, so the two comparisons run one
        // after the other.
        if (prix_text.equals(facture.getString(R.string.fixes_non_n_gociable))){

            backToList = new Intent(facture.getApplicationContext(), sm_produits.class);
            facture.startActivity(backToList);
        }

    }
}
