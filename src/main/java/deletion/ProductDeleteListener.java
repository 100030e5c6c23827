/*
 * Positive-button handler that deletes one product, by name, through the owning screen's database
 * helper and then reloads that screen's product list.
 */
package deletion;

import android.content.DialogInterface;
import android.widget.Toast;

import app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.ajout_produits.sm_produits;
import app.norvilia.com.comptable.GERANT.gerant_main;

/**
 * Last confirmation of a product deletion (sm_produits, after the code "2135"):
 * deletes the product and refreshes the list.
 */
public class ProductDeleteListener implements DialogInterface.OnClickListener {
    public final sm_produits owner;
    public final String productName;

    public ProductDeleteListener(sm_produits owner, String productName) {
        this.owner = owner;
        this.productName = productName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.dbHelper.openWritableDatabase();
        owner.dbHelper.deleteProduct(productName);
        // Sets the static gerant_main.dialogShown flag, as the client delete and rename handlers
        // also do after a change.
        gerant_main.dialogShown = true;
        Toast.makeText(owner.getApplicationContext(), "Produit supprimé", Toast.LENGTH_LONG).show();
        // refreshList is static and takes the screen, so the list is rebuilt after the row has
        // been removed.
        sm_produits.refreshList(owner);
    }
}
