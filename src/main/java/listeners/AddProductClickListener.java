/*
 * Dialog button handler that picks a product-entry screen from two default-preference values and
 * starts it from the held activity. It keeps no state beyond that activity.
 */
package listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.norvilia.com.comptable.GERANT.BOUTIQUE.stock.ajout_produits.produits;
import app.norvilia.com.comptable.GERANT.RESTAURATION.MENU;
import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.ajout_produits.sm_produits;
import app.norvilia.com.comptable.R;

/**
 * configuration_online: the online shop needs at least one product; "Ajouter un produit" opens the product
 * screen of the business (the MENU for a restaurant, else the one of the price mode), as
 * initialisation_stock_caisse.stock does.
 */
public class AddProductClickListener implements DialogInterface.OnClickListener {

    /**
     * Used both to read the price-mode strings from resources and to launch the chosen screen.
     */
    public final Activity activity;

    public AddProductClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // The defaults "none" and "" match no branch below.
        String prix_mode = defaultPrefs.getString("prix_mode", "none");
        String type_entreprise = defaultPrefs.getString("type_entreprise", "");

        // Stays null when no branch matches, for example a business that is not a restaurant and
        // whose prix_mode is still "none"; the click then does nothing.
        Intent open = null;
        // The business type is tested first, so a restaurant goes to MENU whatever its price mode.
        if (type_entreprise.equals("Restauration")) {
            open = new Intent(activity.getApplicationContext(), MENU.class);
        } else if (prix_mode.equals(activity.getString(R.string.prixdeventenegociable))) {
            open = new Intent(activity.getApplicationContext(), produits.class);
        } else if (prix_mode.equals(activity.getString(R.string.fixes_non_n_gociable))) {
            open = new Intent(activity.getApplicationContext(), sm_produits.class);
        }
        if (open != null) {
            activity.startActivity(open);
        }
    }
}
