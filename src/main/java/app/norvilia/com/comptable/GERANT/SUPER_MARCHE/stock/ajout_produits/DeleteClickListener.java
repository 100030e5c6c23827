/*
 * Handles the delete button of the animal edit dialog: it opens a yes/no alert whose yes button
 * passes this listener to ConfirmDeleteListener, which reads the owner and product name from it.
 */
package app.norvilia.com.comptable.GERANT.SUPER_MARCHE.stock.ajout_produits;

import android.app.AlertDialog;
import android.view.View;

/**
 * First confirmation dialog – asks the user if they really want to delete.
 */
public class DeleteClickListener implements View.OnClickListener {
    public final sm_produits owner;
    public final String productName;

    public DeleteClickListener(sm_produits sm_produits, String selectedProduct) {
        this.owner=sm_produits;
        this.productName = selectedProduct;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(owner.hostActivity)
                .setTitle("SUPPRIMER")
                .setMessage("Souhaitez vous procéder à la suppression ?")
                .setPositiveButton("oui", new ConfirmDeleteListener(this))
                .setNegativeButton("non", (dialog, which) -> { /* nothing */ })
                .show();
        // The edit dialog closes right away while the alert stays open; nothing is deleted unless
        // yes is pressed.
        owner.dialog.dismiss();
    }
}
